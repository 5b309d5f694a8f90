/*
 * Shows a release version row with a title, a description and a what's-new link, each cached by
 * createView from every constructor. Null text hides its view, while the link's visibility and
 * click handler are set separately.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class VersionListViewItem extends SectionedListViewItem {

    public TextView mTitle;

    public TextView mDescription;

    public TextView mWhatsNew;

    public VersionListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public VersionListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public VersionListViewItem(Context context) {
        super(context);
        createView();
    }

    /**
     * Calls the parent's createView with the release-version layout before finding the three text
     * views that the setters rely on.
     */
    public void createView() {
        super.createView(R.layout.listview_release_version);
        mTitle = (TextView) findViewById(R.id.title);
        mDescription = (TextView) findViewById(R.id.description);
        mWhatsNew = (TextView) findViewById(R.id.whats_new);
    }

    /**
     * Visibility is set before the text; on null the old text stays but the view is gone.
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setDescription(CharSequence description) {
        if (description != null) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(description);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    public void setWhatsNewClickListener(OnClickListener onClickListener) {
        mWhatsNew.setOnClickListener(onClickListener);
    }

    public void showWhatsNews(boolean showWhatsNews) {
        mWhatsNew.setVisibility(showWhatsNews ? VISIBLE : GONE);
    }

    /**
     * Returns true unconditionally, so this row always asks for its separator to be hidden.
     */
    @Override
    public boolean shouldHideSeparator() {
        return true;
    }
}
