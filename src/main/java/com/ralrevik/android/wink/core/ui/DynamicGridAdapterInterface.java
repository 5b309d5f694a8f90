/*
 * Adapter contract for a reorderable grid: move an item between positions and report the column
 * count.
 */
package com.ralrevik.android.wink.core.ui;

public interface DynamicGridAdapterInterface {
    void reorderItems(int originalPosition, int newPosition);

    int getColumnCount();
}
