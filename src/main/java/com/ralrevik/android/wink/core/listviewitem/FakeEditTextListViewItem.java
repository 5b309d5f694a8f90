/*
 * Shows text in a TextView with an optional icon in one list row. configureStyle clears the
 * content padding and background after the parent's styling, the same way EditTextListViewItem
 * does. The fields are looked up by the ids edit_text and icon in the layout that getLayoutRes
 * returns.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class FakeEditTextListViewItem extends SectionedListViewItem {

    public TextView mText;
    public ColorableImageView mIcon;

    public FakeEditTextListViewItem(Context context) {
        super(context);
        createView();
    }

    @Override
    public void configureStyle(Style style, SectionedBaseAdapter.SectionRowIndex position, SectionedBaseAdapter adapter) {
        super.configureStyle(style, position, adapter);
        mContentLayout.setPadding(0, 0, 0, 0);
        setBackgroundColorRes(R.color.transparent);
    }

    public int getLayoutRes() {
        return R.layout.listview_item_fake_edit_text;
    }

    public void createView() {
        createView(getLayoutRes());
        mText = (TextView) findViewById(R.id.edit_text);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
    }

    /**
     * Zero hides the icon with GONE; any other value shows the icon with that image.
     */
    public void setIconRes(int iconRes) {
        if(iconRes == 0) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(iconRes);
        }
    }

    /**
     * Only toggles single-line mode; the line count and gravity stay as the layout sets them.
     */
    public void setSingleLine(boolean single) {
        mText.setSingleLine(single);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
