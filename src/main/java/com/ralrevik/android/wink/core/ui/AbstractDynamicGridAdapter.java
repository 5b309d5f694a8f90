package com.ralrevik.android.wink.core.ui;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for DynamicGridView. Each item keeps the same id wherever it moves, so the grid can
 * follow the dragged item across reorders.
 */
public abstract class AbstractDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    public int mNextStableId = 0;
    public HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    public void addStableId(Object item) {
        mIdMap.put(item, mNextStableId++);
    }

    public void addAllStableId(List<?> items) {
        for (Object item : items) {
            addStableId(item);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        Integer id = mIdMap.get(getItem(position));
        return id != null ? id : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
