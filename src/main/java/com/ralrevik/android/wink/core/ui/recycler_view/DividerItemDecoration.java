/*
 * Reserves space under list rows and paints the divider drawable into it. getItemOffsets and
 * onDraw both ask hasDivider, so a row gets space exactly when it gets a divider, whose height the
 * drawable reports. The drawable comes from the theme, a resource or setDrawable; with none set,
 * no space is reserved and nothing is drawn.
 */
package com.ralrevik.android.wink.core.ui.recycler_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal divider under each row of a vertical list, inset on the left by the
 * additional padding. The divider under the last row is drawn only while belowLastItem is set.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable mDivider;
    /**
     * True with the theme constructor; the resource constructor takes it as an argument, and
     * setBelowLastItem changes it later.
     */
    public boolean mBelowLastItem = true;
    /**
     * Left inset in pixels, added to the list's own left padding; the right edge uses only the
     * list's padding.
     */
    public int mPaddingLeft;

    /**
     * Uses the theme's list divider.
     */
    public DividerItemDecoration(Context context) {
        // Reads the listDivider attribute of the context's theme; the TypedArray is recycled as
        // soon as the drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Context context, boolean belowLastItem, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        mBelowLastItem = belowLastItem;
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    public void setAdditionalPadding(Context context, int dimenRes) {
        mPaddingLeft = context.getResources().getDimensionPixelSize(dimenRes);
    }

    public void setBelowLastItem(boolean belowLastItem) {
        mBelowLastItem = belowLastItem;
    }

    /**
     * position < count - 1 holds for every row but the last. When the adapter is missing or empty,
     * count - 1 is -1, so only mBelowLastItem can give a divider. A view already removed from the
     * adapter reports -1 and so keeps its divider in any non-empty list.
     */
    public final boolean hasDivider(View view, RecyclerView parent) {
        if (mDivider == null) {
            return false;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        return mBelowLastItem || position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset. A drawable reporting -1 as intrinsic height, as a colour
        // drawable does, reserves nothing.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? Math.max(mDivider.getIntrinsicHeight(), 0) : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // These edges are the same for every row; mPaddingLeft moves only the left one.
        int left = parent.getPaddingLeft() + mPaddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and follows its translation, so dividers move
            // with rows during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // At least 1px, so a drawable with no intrinsic height is still drawn 1px tall, over
            // whatever lies below the row, since getItemOffsets reserved no space for it.
            int height = Math.max(mDivider.getIntrinsicHeight(), 1);
            mDivider.setBounds(left, top, right, top + height);
            mDivider.draw(canvas);
        }
    }
}
