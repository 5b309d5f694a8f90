/*
 * Holds a grid's items in its own list and answers count, item and column queries for
 * AbstractDynamicGridAdapter from that list. The constructor sends the items through init, which
 * hands them to addAllStableId and then copies them into mItems. reorderItems moves an entry
 * within mItems and then notifies observers.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseDynamicGridAdapter extends AbstractDynamicGridAdapter {
    public Context mContext;
    public ArrayList<Object> mItems = new ArrayList<Object>();
    public int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        init(items);
    }

    public final void init(List<?> items) {
        this.addAllStableId(items);
        mItems.addAll(items);
    }

    public List<Object> getItems() {
        return mItems;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Moves whose target is at or past the item count are ignored, with no notification;
        // originalPosition is not checked here.
        if (newPosition < getCount()) {
            DynamicGridUtils.reorder(mItems, originalPosition, newPosition);
            notifyDataSetChanged();
        }
    }
}
