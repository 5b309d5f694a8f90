/*
 * Shows a title between two optional icons in a sectioned list row, with one color shared by the
 * text and both icons. The constructors inflate the layout through createView. It must run before
 * any setter, because the setters use the view fields it fills. After that, callers set the title,
 * icons and color independently.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class MultiIconTextListViewItem extends SectionedListViewItem {

    public ColorableImageView mStartIcon;
    public ColorableImageView mEndIcon;
    public TextView mTitle;

    public MultiIconTextListViewItem(Context context) {
        super(context);
        createView();
    }

    public MultiIconTextListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Inflates the row layout through the base class, then looks up the three views.
     */
    public void createView() {
        createView(R.layout.listview_item_multi_icon_text);
        mStartIcon = (ColorableImageView) findViewById(R.id.start_icon);
        mEndIcon = (ColorableImageView) findViewById(R.id.end_icon);
        mTitle = (TextView) findViewById(R.id.title);
    }

    /**
     * A color resource id of 0 is ignored and the current colors stay. Any other id is resolved
     * once and applied to the text and both icons.
     */
    public void setColor(int colorRes) {
        if (colorRes != 0) {
            int color = getContext().getResources().getColor(colorRes);
            mTitle.setTextColor(color);
            mStartIcon.setColor(color);
            mEndIcon.setColor(color);
        }
    }

    /**
     * Zero hides the icon. A nonzero id only swaps the drawable, because visibility is changed
     * here only to GONE.
     */
    public void setEndIcon(int iconRes) {
        if (iconRes != 0) {
            mEndIcon.setImageDrawable(getResources().getDrawable(iconRes));
        } else {
            mEndIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rule as setEndIcon: zero hides the icon, and any other id only swaps the
     * drawable.
     */
    public void setStartIcon(int iconRes) {
        if (iconRes != 0) {
            mStartIcon.setImageDrawable(getResources().getDrawable(iconRes));
        } else {
            mStartIcon.setVisibility(View.GONE);
        }
    }

    public void setTitle(String s) {
        mTitle.setText(s);
    }
}
