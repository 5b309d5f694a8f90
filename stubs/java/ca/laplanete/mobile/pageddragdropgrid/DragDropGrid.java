/*
 * Stand-in for PagedDragDropGrid's inner grid (ca.laplanete.mobile.pageddragdropgrid): lays the
 * adapter's pages side by side, each split into rows x columns cells. A long press (while the
 * grid has its long-click listener) picks up the item under the finger; dropping it on another
 * cell of the same page swaps the two through the adapter.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class DragDropGrid extends ViewGroup implements View.OnLongClickListener {
    private PagedDragDropGridAdapter adapter;
    private OnClickListener clickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int draggedPage = -1;
    private int draggedIndex = -1;
    private View draggedView;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };

    public DragDropGrid(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnLongClickListener(this);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int page = 0; page < adapter.pageCount(); page++) {
            for (int i = 0; i < adapter.itemCountInPage(page); i++) {
                View item = adapter.view(page, i);
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                item.setOnClickListener(clickListener);
                addView(item);
            }
        }
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    private int pageWidth(int page) {
        int width = adapter.getPageWidth(page);
        return width > 0 ? width : ((View) getParent()).getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        if (adapter != null) {
            for (int page = 0; page < adapter.pageCount(); page++) {
                int pageWidth = pageWidth(page);
                int cellWidth = pageWidth / adapter.columnCount();
                int cellHeight = height / adapter.rowCount();
                for (int i = 0; i < adapter.itemCountInPage(page); i++) {
                    View child = getChildAt(childIndex(page, i));
                    if (child == null) {
                        break;
                    }
                    child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
                }
                width += pageWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        int pageLeft = 0;
        for (int page = 0; page < adapter.pageCount(); page++) {
            int cellWidth = pageWidth(page) / adapter.columnCount();
            int cellHeight = (b - t) / adapter.rowCount();
            for (int i = 0; i < adapter.itemCountInPage(page); i++) {
                int left = pageLeft + (i % adapter.columnCount()) * cellWidth;
                int top = (i / adapter.columnCount()) * cellHeight;
                View child = getChildAt(childIndex(page, i));
                if (child == null) {
                    break;
                }
                child.layout(left, top, left + cellWidth, top + cellHeight);
            }
            pageLeft += pageWidth(page);
        }
    }

    private int childIndex(int page, int index) {
        int offset = 0;
        for (int p = 0; p < page; p++) {
            offset += adapter.itemCountInPage(p);
        }
        return offset + index;
    }

    /** Page and index of the cell under a point, or null. */
    private int[] cellAt(float x, float y) {
        int pageLeft = 0;
        for (int page = 0; page < adapter.pageCount(); page++) {
            int pageWidth = pageWidth(page);
            if (x >= pageLeft && x < pageLeft + pageWidth && y >= 0 && y < getHeight()) {
                int column = (int) ((x - pageLeft) / (pageWidth / adapter.columnCount()));
                int row = (int) (y / (getHeight() / adapter.rowCount()));
                int index = row * adapter.columnCount() + Math.min(column, adapter.columnCount() - 1);
                return index < adapter.itemCountInPage(page) ? new int[] {page, index} : null;
            }
            pageLeft += pageWidth;
        }
        return null;
    }

    @Override
    public boolean onLongClick(View v) {
        int[] cell = adapter == null ? null : cellAt(downX, downY);
        if (cell == null) {
            return false;
        }
        draggedPage = cell[0];
        draggedIndex = cell[1];
        draggedView = getChildAt(childIndex(cell[0], cell[1]));
        draggedView.setPressed(false);
        draggedView.bringToFront();
        getParent().requestDisallowInterceptTouchEvent(true);
        adapter.draggingStarted();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(longPress);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        return draggedView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationX(event.getX() - downX);
                draggedView.setTranslationY(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int[] target = event.getActionMasked() == MotionEvent.ACTION_UP ? cellAt(event.getX(), event.getY()) : null;
                draggedView.setTranslationX(0);
                draggedView.setTranslationY(0);
                draggedView = null;
                int from = draggedIndex;
                int to = target != null && target[0] == draggedPage ? target[1] : from;
                if (to != from) {
                    adapter.swapItems(draggedPage, from, to);
                    setAdapter(adapter);
                }
                adapter.swapItemsCompleted(from, to);
                break;
        }
        return true;
    }
}
