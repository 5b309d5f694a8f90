/*
 * Builds a list row with a title, a subtitle, a colorable toggle image and two divider lines,
 * which createView caches from both constructors. The setters hide the title or subtitle on null
 * and the toggle on a zero drawable id.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class ToggleButtonListViewItem extends SectionedListViewItem {

    public TextView mTitle;

    public TextView mSubTitle;

    public ColorableImageView mToggle;

    public View mUpperLine;

    public View mLowerLine;

    public ToggleButtonListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public ToggleButtonListViewItem(Context context) {
        super(context);
        createView();
    }

    /**
     * Caches the child views after the parent's createView gets the toggle-switch layout; every
     * setter dereferences these fields, so both constructors call this first.
     */
    public void createView() {
        createView(R.layout.listview_item_toggle_switch);
        mUpperLine = findViewById(R.id.upperLine);
        mLowerLine = findViewById(R.id.lowerLine);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mToggle = (ColorableImageView) findViewById(R.id.toggle_button);
    }

    public void setTitle(String title) {
        if (title != null) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setSubTitle(String subTitle) {
        if (subTitle != null) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is a color resource id resolved through getColor, not an ARGB value; zero falls
     * back to the clear color resource.
     */
    public void setToggleColor(int color) {
        if (color == 0) {
            color = R.color.clear_color;
        }
        mToggle.setColor(getContext().getResources().getColor(color));
    }

    public void setToggle(int drawableId) {
        if (drawableId == 0) {
            mToggle.setVisibility(View.GONE);
        } else {
            mToggle.setVisibility(View.VISIBLE);
            mToggle.setImageDrawable(getResources().getDrawable(drawableId));
        }
    }

    /**
     * Hands the listener to the toggle image, so taps elsewhere on the row do not fire it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mToggle.setOnClickListener(listener);
    }

    /**
     * A zero id keeps the current subtitle color.
     */
    public void setSubtitleColor(int resourceId) {
        if (resourceId != 0) {
            mSubTitle.setTextColor(getContext().getResources().getColor(resourceId));
        }
    }
}
