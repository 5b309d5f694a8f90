/* Stand-in for PagedDragDropGrid's adapter interface (ca.laplanete.mobile.pageddragdropgrid): pages of items laid out rows x columns, and the moves a drag makes. */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {
    int pageCount();

    int itemCountInPage(int page);

    View view(int page, int index);

    Object getItemAt(int page, int index);

    /** The width of a page in pixels; 0 takes the grid's own width. */
    int getPageWidth(int page);

    int rowCount();

    int columnCount();

    void swapItems(int page, int itemA, int itemB);

    void moveItemToPreviousPage(int page, int itemIndex);

    void moveItemToNextPage(int page, int itemIndex);

    void deleteItem(int page, int itemIndex);

    boolean showRemoveDropZone();

    int deleteDropZoneLocation();

    boolean disableZoomAnimationsOnChangePage();

    void draggingStarted();

    void swapItemsCompleted(int fromIndex, int toIndex);
}
