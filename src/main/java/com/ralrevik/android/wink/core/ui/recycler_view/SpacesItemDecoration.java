/*
 * Spaces the items of a RecyclerView grid so every gap is the same size: items in the first column
 * get the full horizontal gap on the left, items in the last column get it on the right, and inner
 * edges get half each so two neighbours add up to one full gap. Every item gets the vertical gap
 * below it, and only items in the first row also get it above.
 */
package com.ralrevik.android.wink.core.ui.recycler_view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public int mVertical;
    public int mHorizontal;
    public int mSpanCount;

    public SpacesItemDecoration(int vertical, int horizontal, int spanCount) {
        mSpanCount = spanCount;
        mVertical = vertical;
        mHorizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Example with mSpanCount 3 and mHorizontal 16: position 0 gets left 16 and right 8,
        // position 1 gets 8 and 8, and position 2 gets 8 and 16. mSpanCount must not be zero,
        // because the modulo would throw.
        if (position % mSpanCount == 0) {
            outRect.left = mHorizontal;
        }
        else {
            outRect.left = mHorizontal / 2;
        }

        if ((position + 1) % mSpanCount == 0) {
            outRect.right = mHorizontal;
        }
        else {
            outRect.right = mHorizontal / 2;
        }

        outRect.bottom = mVertical;

        // Add top margin only for the first row to avoid double space between items
        if (position < mSpanCount) {
            outRect.top = mVertical;
        } else {
            outRect.top = 0;
        }
    }
}
