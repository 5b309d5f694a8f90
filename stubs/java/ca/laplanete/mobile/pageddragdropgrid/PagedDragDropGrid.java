/*
 * Stand-in for PagedDragDropGrid (ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid): a
 * horizontally scrolling view holding one DragDropGrid with the adapter's pages.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PagedDragDropGrid extends HorizontalScrollView {
    protected DragDropGrid grid;
    protected PagedDragDropGridAdapter adapter;

    public PagedDragDropGrid(Context context) {
        super(context);
        init();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        grid = new DragDropGrid(getContext());
        addView(grid);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        grid.setAdapter(adapter);
    }

    public void setClickListener(OnClickListener listener) {
        grid.setClickListener(listener);
    }
}
