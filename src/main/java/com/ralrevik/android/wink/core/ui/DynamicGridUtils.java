package com.ralrevik.android.wink.core.ui;

import java.util.List;

/**
 * List helpers for the rearrangeable grid.
 */
public final class DynamicGridUtils {

    private DynamicGridUtils() {
    }

    /**
     * Moves the item at indexFrom to indexTo, shifting the items between them by one.
     */
    @SuppressWarnings("unchecked")
    public static void reorder(List list, int indexFrom, int indexTo) {
        Object item = list.remove(indexFrom);
        list.add(indexTo, item);
    }
}
