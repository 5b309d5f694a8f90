/*
 * Stand-in for EcoGallery (us.feras.ecogallery.EcoGallery): a horizontal row of the adapter's
 * views, spaced apart and scrolled so the selected one is centred; the others are drawn with the
 * unselected alpha. A tap on an item selects it and reports the click; a horizontal swipe, or the
 * left/right d-pad keys, move the selection.
 */
package us.feras.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SpinnerAdapter;

/**
 * Builds one child per adapter item whenever the adapter or its data changes, and keeps every
 * child laid out in one row. Taps, swipes and d-pad keys all end in setSelection, which clamps the
 * index, reapplies the alpha and requests layout; onLayout then shifts the whole row to centre the
 * selected child.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {
    private SpinnerAdapter adapter;
    private int selectedPosition;
    private int spacing;
    private float unselectedAlpha = 0.5f;
    private float downX;
    private float downY;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public EcoGallery(Context context) {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusable(true);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selectedPosition = 0;
        populate();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        applyAlpha();
    }

    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        selectedPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
        applyAlpha();
        requestLayout();
        invalidate();
    }

    private void populate() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                View child = adapter.getView(i, null, this);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelection(position);
                        performItemClick(v, position, adapter.getItemId(position));
                    }
                });
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
            if (selectedPosition >= adapter.getCount()) {
                selectedPosition = Math.max(0, adapter.getCount() - 1);
            }
        }
        applyAlpha();
        requestLayout();
        invalidate();
    }

    private void applyAlpha() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == selectedPosition ? 1f : unselectedAlpha);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        // x of each child's left edge in an unscrolled row, then shifted to centre the selection.
        int[] lefts = new int[getChildCount()];
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            lefts[i] = x;
            x += getChildAt(i).getMeasuredWidth() + spacing;
        }
        View selected = getChildAt(Math.min(selectedPosition, getChildCount() - 1));
        int shift = (r - l) / 2 - (lefts[Math.min(selectedPosition, getChildCount() - 1)] + selected.getMeasuredWidth() / 2);
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(lefts[i] + shift, top, lefts[i] + shift + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectedPosition > 0) {
            setSelection(selectedPosition - 1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && adapter != null && selectedPosition < adapter.getCount() - 1) {
            setSelection(selectedPosition + 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
    }

    /** A swipe moves the selection by the number of items it crossed, at least one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                int itemWidth = Math.max(1, getChildAt(0).getWidth() + spacing);
                int steps = Math.max(1, Math.round(Math.abs(dx) / itemWidth));
                // Jumps straight to the new item when the finger lifts, with no fling or scroll
                // animation, unlike the library's gallery, which scrolls its items during and
                // after a swipe.
                setSelection(selectedPosition + (dx < 0 ? steps : -steps));
            }
        }
        return true;
    }
}
