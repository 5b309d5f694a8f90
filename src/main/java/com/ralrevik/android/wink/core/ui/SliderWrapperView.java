/*
 * Pairs a title text view with a SliderView, both taken from an inflated layout. It sets the
 * slider up in a fixed pill style and exposes the slider to callers through getSliderView. Callers
 * give only option texts; the pill drawables and the selected-text colour are fixed here.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class SliderWrapperView extends RelativeLayout {


    public Context mContext;

    public SliderView mSliderView;
    public TextView mTitle;

    public SliderWrapperView(Context context) {
        super(context);
        init(context);
    }

    public SliderWrapperView(Context context , AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderWrapperView(Context context , AttributeSet attrs , int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context){
        mContext = context;


        LayoutInflater inflater = (LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the wrapper layout into this view; the title and slider lookups below depend on
        // ids in that layout.
        inflater.inflate(R.layout.slider_wrapper, this, true);

        mTitle = (TextView) findViewById(R.id.title);
        mSliderView = (SliderView) findViewById(R.id.slider_view);

    }

    public SliderView getSliderView() {
        return mSliderView;
    }

    public void setOptions(int[] optionTextResources){


       // The same pill drawable and blue selected-text colour are supplied for indices 0 to 2. The
       // slider crossfades between identical drawables with duration 0, so the pill image never
       // visibly changes.
       int[] pillResources = {R.drawable.pill_selector, R.drawable.pill_selector, R.drawable.pill_selector};

        int[] colorResources = {R.color.wink_blue,R.color.wink_blue,R.color.wink_blue};
        mSliderView.setOptions(optionTextResources, pillResources, colorResources, SliderView.Style.HORIZ_PILL);

    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setTitle(int titleResource){
        mTitle.setText(titleResource);
    }
}
