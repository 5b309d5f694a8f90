package com.ralrevik.android.wink.core.ui;

import android.view.View;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import java.util.HashMap;

/**
 * Adapter for a {@link ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid}.
 *
 * Use {@link #getView(View, int, int)} in place of the default so that the adapter can manage
 * the reuseable view objects.
 */
public abstract class WinkPagedDragDropGridAdapter implements PagedDragDropGridAdapter {

    /**
     * Keyed by "page:position". Entries are never removed, and moving items does not re-key them.
     */
    public HashMap<String, View> mReuseableViews = new HashMap<>();

    /**
     * Moves, deletes and drop zones do nothing by default. Subclasses override them to change
     * their data.
     */
    @Override
    public void swapItems(int page, int position1, int position2) {

    }

    @Override
    public void moveItemToPreviousPage(int page, int position) {

    }

    @Override
    public void moveItemToNextPage(int page, int position) {

    }

    @Override
    public void deleteItem(int page, int position) {

    }

    @Override
    public boolean showRemoveDropZone() {
        return false;
    }

    @Override
    public int deleteDropZoneLocation() {
        return 0;
    }

    /**
     * reuseableView is null the first time a slot is requested. Otherwise it is the view returned
     * for that slot last time.
     */
    public abstract View getView(View reuseableView, int page, int position);

    @Override
    public View view(int page, int position) {
        // Cache views per page and position.
        String posKey = String.format("%d:%d", page, position);
        View view;
        View reuseableView = mReuseableViews.get(posKey);
        view = getView(reuseableView, page, position);
        mReuseableViews.put(posKey, view);
        return view;
    }
}
