/*
 * Draws thin dividers of a single colour between the cells of the product grid. getItemOffsets
 * leaves gaps around each cell, and onDraw paints strips into those gaps; both use the layout
 * manager's span lookup to find which column and row each item occupies. The owning screen calls
 * setDecoratorOnBottomItems when it switches between grid and list, to choose whether the last row
 * gets a bottom divider.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.core.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration
{

    /**
     * Divider thickness in pixels; the screen passes 1dp converted to pixels.
     */
    public int mSizeGridSpacingPx;
    public boolean mDecoratorOnBottomItems = false;

    public GridItemDecoration(int gridSpacingPx)
    {
        mSizeGridSpacingPx = gridSpacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();

        int adapterPosition = parent.getChildAdapterPosition(view);

        // x is the first column the item covers and y is the last, so a full-width item in a
        // two-column grid has x=0 and y=1.
        int x = lookup.getSpanIndex(adapterPosition, spanCount);
        int y = x+lookup.getSpanSize(adapterPosition)-1;

        int size = state.getItemCount();
        int spanSize = lookup.getSpanSize(size-1);

        // Neighbouring cells each give half the spacing. For example, with 2 columns and 2px
        // spacing, the left cell gets right=1 and the right cell gets left=1, which makes a 2px
        // gap; a full-width item gets neither.
        if(x % spanCount != 0)
        {
            outRect.left = mSizeGridSpacingPx/2;
        }

        if((y+1) % (spanCount) != 0)
        {
            outRect.right = mSizeGridSpacingPx/2;
        }

        // The bottom gap goes to every item in list mode; otherwise it goes to items whose row
        // group differs from the group computed for the last adapter item.
        if(mDecoratorOnBottomItems == true ||
                lookup.getSpanGroupIndex(adapterPosition, spanCount) !=
                        lookup.getSpanGroupIndex(size-1, spanSize))
        {
            outRect.bottom = mSizeGridSpacingPx;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();

        int spanCount = layoutManager.getSpanCount();

        int childCount = parent.getChildCount();

        int lastItemPosition = childCount-1;
        int lastSpanSize = lookup.getSpanSize(lastItemPosition);

        for(int i = 0;i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);

            if(child != null)
            {
                int x = lookup.getSpanIndex(adapterPosition, spanCount);
                int y = x + lookup.getSpanSize(adapterPosition) -1;

                // The strips are painted in the wink_light_slate colour.
                Drawable colorDrawable = new ColorDrawable(parent.getResources().getColor(R.color.wink_light_slate));

                if(x % (spanCount) != 0)
                {
                    // Side strips are the full spacing wide and extend half the spacing above and
                    // below the child, so they meet the horizontal strips at the corners.
                    colorDrawable.setBounds(child.getLeft() - mSizeGridSpacingPx,
                            child.getTop()-mSizeGridSpacingPx/2,
                            child.getLeft(),
                            child.getBottom()+mSizeGridSpacingPx/2);
                    colorDrawable.draw(c);
                }

                //check right side
                if((y + 1) % (spanCount) != 0)
                {
                    colorDrawable.setBounds(
                            child.getRight(),
                            child.getTop()-mSizeGridSpacingPx/2,
                            child.getRight() + mSizeGridSpacingPx,
                            child.getBottom()+mSizeGridSpacingPx/2);
                    colorDrawable.draw(c);
                }

                // Every row after the first gets a strip above it, which fills the gap left by the
                // previous row's bottom offset.
                if(lookup.getSpanGroupIndex(adapterPosition, spanCount) != 0)
                {
                    colorDrawable.setBounds(
                            child.getLeft(),
                            child.getTop()-mSizeGridSpacingPx,
                            child.getRight(),
                            child.getTop());
                    colorDrawable.draw(c);
                }

                if(mDecoratorOnBottomItems == true ||
                        lookup.getSpanGroupIndex(adapterPosition, spanCount) !=
                                lookup.getSpanGroupIndex(lastItemPosition, lastSpanSize))
                {
                    colorDrawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSizeGridSpacingPx);
                    colorDrawable.draw(c);
                }
            }
        }
    }

    /**
     * Called by configureGrid and configureList; the new value only takes effect on the next
     * layout and draw pass.
     */
    public void setDecoratorOnBottomItems(boolean decoratorOnBottomItems)
    {
        mDecoratorOnBottomItems = decoratorOnBottomItems;
    }
}
