/*
 * Shows a single image in a sectioned list row: init, called by every constructor, inflates the
 * logo layout and caches its ImageView, and setLogoRes swaps the image by resource id.
 */
package com.ralrevik.android.wink.core.devices.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;

public class LogoListViewItem extends SectionedListViewItem {
    public ImageView mLogoImageView;

    public LogoListViewItem(Context context) {
        super(context);
        init();
    }

    public LogoListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        createView(R.layout.list_view_item_logo);

        mLogoImageView = (ImageView) findViewById(R.id.logo);
    }

    /**
     * Requires init to have run, which every constructor does.
     */
    public void setLogoRes(int res) {
        mLogoImageView.setImageResource(res);
    }
}
