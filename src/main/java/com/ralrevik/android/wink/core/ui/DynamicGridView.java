package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose cells can be dragged to new positions. startEditMode lifts the cell at a
 * position under the finger; as it is dragged over another cell the adapter (a
 * DynamicGridAdapterInterface) moves the item there, and lifting the finger drops it and calls
 * the drop listener.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public OnDragListener mDragListener;
    public OnDropListener mDropListener;
    public boolean mWobbleInEditMode = true;
    public boolean mIsEditMode;
    /**
     * Position of the lifted cell, or -1 while nothing is dragged.
     */
    public int mDragPosition = -1;
    public BitmapDrawable mHoverCell;
    public Rect mHoverCellOriginalBounds;
    public Rect mHoverCellCurrentBounds;
    public int mDownX = -1;
    public int mDownY = -1;
    public int mLastX;
    public int mLastY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Lifts the cell at position so it follows the finger until it is dropped.
     */
    public void startEditMode(int position) {
        mIsEditMode = true;
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) {
            mDragPosition = position;
            mHoverCell = createHoverCell(cell);
            cell.setVisibility(View.INVISIBLE);
            if (mDragListener != null) {
                mDragListener.onDragStarted(position);
            }
        }
        updateWobble();
        invalidate();
    }

    public void stopEditMode() {
        mIsEditMode = false;
        mDragPosition = -1;
        mHoverCell = null;
        mDownX = -1;
        mDownY = -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        updateWobble();
        invalidate();
    }

    /**
     * In edit mode with wobble on, cells lean slightly in alternating directions.
     */
    public final void updateWobble() {
        for (int i = 0; i < getChildCount(); i++) {
            float rotation = mIsEditMode && mWobbleInEditMode ? ((getFirstVisiblePosition() + i) % 2 == 0 ? 2f : -2f) : 0f;
            getChildAt(i).setRotation(rotation);
        }
    }

    public final BitmapDrawable createHoverCell(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        mHoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
        drawable.setBounds(mHoverCellCurrentBounds);
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHoverCell == null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
            }
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownX == -1) {
                    // The long press that started the drag began this gesture.
                    mDownX = mLastX;
                    mDownY = mLastY;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left + x - mDownX, mHoverCellOriginalBounds.top + y - mDownY);
                mHoverCell.setBounds(mHoverCellCurrentBounds);
                invalidate();
                moveDraggedItem(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHoverCell = null;
                mDownX = -1;
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setVisibility(View.VISIBLE);
                }
                invalidate();
                return true;
        }
        return true;
    }

    /**
     * Moves the dragged item to the cell under (x, y), if that is another cell.
     */
    public final void moveDraggedItem(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == mDragPosition || !(getAdapter() instanceof DynamicGridAdapterInterface)) {
            return;
        }
        int oldPosition = mDragPosition;
        ((DynamicGridAdapterInterface) getAdapter()).reorderItems(oldPosition, target);
        mDragPosition = target;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(oldPosition, target);
        }
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // After a reorder the lifted item sits in a new cell, which stays hidden under the hover
        // image.
        for (int i = 0; i < getChildCount(); i++) {
            boolean lifted = mHoverCell != null && getFirstVisiblePosition() + i == mDragPosition;
            getChildAt(i).setVisibility(lifted ? View.INVISIBLE : View.VISIBLE);
        }
        updateWobble();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
