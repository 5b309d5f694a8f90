/*
 * List row that wraps a SliderView inflated from its own layout. Every constructor calls
 * createView, so mSliderView is set before any setter runs. Options are installed once through
 * setSliderViewOptions, and option selection waits for them.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SliderView;

import java.util.Arrays;

public class SliderViewListViewItem extends SectionedListViewItem {

    public SliderView mSliderView;

    public final void createView(){
        createView(R.layout.listview_item_slider_view);

        mSliderView = (SliderView) this.findViewById(R.id.slider_view);
    }

    public SliderViewListViewItem(Context context){
        super(context);
        createView();
    }

    public SliderViewListViewItem(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        createView();
    }

    public SliderViewListViewItem(Context context, AttributeSet attributeSet, int styleId){
        super(context, attributeSet, styleId);
        createView();
    }

    public void setSelectedOption(int index){
        // Calls made before any options exist are ignored.
        if(mSliderView.hasOptions()) {
            mSliderView.selectOption(index);
        }
    }

    public void setSliderViewListener(SliderView.OptionClickListener listener) {
        mSliderView.setOptionClickListener(listener);
    }

    public void setSliderViewOptions(int[] drawableRes, SliderView.Style style) {
        // Only the first call takes effect; once options exist, later calls keep them unchanged.
        if(!mSliderView.hasOptions()){

            // Every option gets the same rounded blue background and white text. For example,
            // three drawables give three of each, and each array is the same length as
            // drawableRes.
            int[] backgroundRes = new int[drawableRes.length];
            Arrays.fill(backgroundRes, R.drawable.blue_rounded_rect);

            int[] textColorRes = new int[drawableRes.length];
            Arrays.fill(textColorRes, R.color.white);

            mSliderView.setOptions(drawableRes, backgroundRes, textColorRes, style);
        }
    }
}
