/*
 * Lays out a horizontal row of equal-width GridIconView cells, two by default, which are addressed
 * by index through getView. setColumnsAndSpacing rebuilds the row. The click listener overrides
 * forward only to the cells present at that moment, so listeners set before a rebuild are not on
 * the new cells.
 */
package com.ralrevik.android.wink.core.listviewitem.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.view.GridIconView;

public class GridViewListViewItem extends LinearLayout {

    public int mColumns = 2;
    public Integer mSpacing;

    public GridViewListViewItem(Context context) {
        super(context);
        createView();
    }

    public GridViewListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }


    public void createView() {
        int spacingDimen;

        // mSpacing is still null while the constructors run, so the first build uses
        // spacing_xlarge.
        if (mSpacing != null) {
            spacingDimen = mSpacing;
        } else {
            spacingDimen = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);
        }
        // Width 0 with weight 1 splits the free width evenly between cells. The first cell gets
        // margins on both sides and each later cell only on its right. With three columns and
        // spacing s, the row reads s, cell, s, cell, s, cell, s.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        layoutParams.setMargins(spacingDimen, 0, spacingDimen, 0);
        GridIconView child = new GridIconView(getContext());

        addView(child, layoutParams);

        layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(0, 0, spacingDimen, 0);

        for (int i = 1; i < mColumns; i++) {
            addView(new GridIconView(getContext()), layoutParams);
        }
    }

    public GridIconView getView(int index) {
        return (GridIconView) getChildAt(index);
    }

    public void setColumnsAndSpacing(int columns, int spacingDimen) {
        mSpacing = getResources().getDimensionPixelSize(spacingDimen);
        mColumns = columns;

        removeAllViews();
        createView();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(l);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }
}
