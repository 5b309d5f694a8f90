/*
 * Shows an event row with a title, an optional subtitle and a detail slot that holds either detail
 * text or a tinted icon. setIcon decides which of the two is visible, so what the slot shows
 * depends on the order in which setDetailText and setIcon are called.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class EventListViewItem extends SectionedListViewItem {

    public ColorableImageView mEventIcon;
    public TextView mTitle;
    public TextView mSubTitle;
    public TextView mTempText;

    public EventListViewItem(Context context) {
        super(context);
        createView();
    }

    public void createView() {
        createView(R.layout.listview_item_event);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mTempText = (TextView) findViewById(R.id.detail_text);
        mEventIcon = (ColorableImageView) findViewById(R.id.detail_icon);
    }

    /**
     * Null hides the text with INVISIBLE, which keeps its space in the layout, and leaves any old
     * text in place.
     */
    public void setDetailText(String text) {
        if(text != null) {
            mTempText.setText(text);
        } else {
            mTempText.setVisibility(INVISIBLE);
        }
    }

    public void setIcon(int iconRes, int colorRes) {
        // A zero icon or color means no icon, and the detail text is made visible again even if
        // setDetailText hid it. Otherwise the icon is tinted with the color resolved from colorRes
        // and the text is hidden.
        if(iconRes == 0 || colorRes == 0) {
            mTempText.setVisibility(VISIBLE);
            mEventIcon.setVisibility(INVISIBLE);
        } else {
            Drawable drawable = getResources().getDrawable(iconRes);
            mEventIcon.setImageDrawable(drawable);
            mEventIcon.setColor(getContext().getResources().getColor(colorRes));
            mTempText.setVisibility(INVISIBLE);
            mEventIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Null uses GONE, so the subtitle takes no space at all.
     */
    public void setSubtitle(String text) {
        if(text != null) {
            mSubTitle.setText(text);
            mSubTitle.setVisibility(VISIBLE);
        } else {
            mSubTitle.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(@ColorRes int colorRes) {
        mTitle.setTextColor(getResources().getColor(colorRes));
    }

    public EventListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }
}
