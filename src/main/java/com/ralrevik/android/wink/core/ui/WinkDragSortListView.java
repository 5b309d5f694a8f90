/*
 * Tracks in the public mDragging flag whether a drag is in progress, setting it only when the
 * library's startDrag reports a drag began and clearing it only when stopDrag reports success.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

public class WinkDragSortListView extends DragSortListView {
    public boolean mDragging;

    public WinkDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean startDrag(int position, View view, int dragFlags, int deltaX, int deltaY) {
        boolean dragging = super.startDrag(position, view, dragFlags, deltaX, deltaY);
        if (dragging) {
            mDragging = true;
        }
        return dragging;
    }

    @Override
    public boolean stopDrag(boolean remove, float velocityX) {
        boolean dragging = super.stopDrag(remove, velocityX);
        // A failed stop leaves the flag set.
        if (dragging) {
            mDragging = false;
        }
        return dragging;
    }
}
