/*
 * List row with a title, a subtitle, a side text and a WinkToggleButton, all looked up by
 * createView after inflation. The three text setters hide their view when given null and show it
 * otherwise. setEnabled grays the text and enables or disables the toggle together, while
 * setSwitchEnabled changes only the toggle.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;

public class SwitchListViewItem extends SectionedListViewItem {
    public TextView mTitle;
    public TextView mSubTitle;
    public TextView mToggleText;
    public WinkToggleButton mToggleButton;

    public SwitchListViewItem(Context context) {
        super(context);
        createView();
    }

    public SwitchListViewItem(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        createView();
    }

    public void createView(){
        createView(R.layout.listview_item_switch);
        mTitle = (TextView)findViewById(R.id.title);
        mSubTitle = (TextView)findViewById(R.id.subtitle);
        mToggleText = (TextView)findViewById(R.id.toggle_text);
        mToggleButton = (WinkToggleButton)findViewById(R.id.toggle_button);
    }

    public TextView getTitleTextView() {
            return mTitle;
                }


    public void setChecked(boolean checked){
        mToggleButton.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unlike setSwitchEnabled, this also updates the row's own enabled state.
        super.setEnabled(enabled);
        mToggleButton.setEnabled(enabled);

        // Enabled text uses the dark slate color and disabled text uses its 40 variant.
        int colorId = enabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40;
        int textColor = getContext().getResources().getColor(colorId);
        // Text views that are still null are skipped.
        if(mTitle != null) {
            mTitle.setTextColor(textColor);
        }
        if(mSubTitle != null) {
            mSubTitle.setTextColor(textColor);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        // The listener is set directly on the toggle button, so it sees the button's checked
        // changes.
        mToggleButton.setOnCheckedChangeListener(listener);
    }

    public void setSubTitle(String subtitle){
        // Null sets GONE, so the subtitle takes no space; any non-null text, even empty, makes it
        // visible.
        if(subtitle != null) {
            mSubTitle.setVisibility(VISIBLE);
            mSubTitle.setText(subtitle);
        }else{
            mSubTitle.setVisibility(GONE);
        }
    }

    public void setSwitchEnabled(boolean enabled){
        // The text colors and the row itself are left alone. Clickable and focusable follow the
        // same flag, so a disabled toggle takes neither touches nor focus.
        mToggleButton.setEnabled(enabled);
        mToggleButton.setClickable(enabled);
        mToggleButton.setFocusable(enabled);
    }

    public void setTitle(String title){
        if(title != null) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }else{
            mTitle.setVisibility(GONE);
        }
    }

    public void setToggleText(String text){
        if(text != null) {
            mToggleText.setVisibility(VISIBLE);
            mToggleText.setText(text);
        }else{
            mToggleText.setVisibility(GONE);
        }
    }


}
