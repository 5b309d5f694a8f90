package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

/**
 * {@link PagedDragDropGrid} that can re-bind its adapter on demand through
 * {@link #notifyDataSetChanged()} and drops the long-click listener when disabled.
 */
public class WinkPagedDragDropGrid extends PagedDragDropGrid {

    public boolean mEnabled = true;

    public WinkPagedDragDropGrid(Context context) {
        super(context);
    }

    public WinkPagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WinkPagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting the same adapter again makes the inner grid rebuild its views from the current data.
     */
    public void notifyDataSetChanged() {
        grid.setAdapter(adapter);
    }

    /**
     * Disabling removes the long-click listener on the grid. Enabling again only records the flag
     * and does not restore the listener.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if(!enabled) {
            grid.setOnLongClickListener(null);
        }
    }
}
