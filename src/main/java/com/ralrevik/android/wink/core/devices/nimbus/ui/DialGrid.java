/*
 * Draws the paged grid as usual, then draws the child at mFocusedIndex of the first child group a
 * second time, on top of its neighbours; an index of -1 turns this extra pass off.
 */
package com.ralrevik.android.wink.core.devices.nimbus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.ui.WinkPagedDragDropGrid;

public class DialGrid extends WinkPagedDragDropGrid {
	public int mFocusedIndex = -1;

	public DialGrid (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public void dispatchDraw (Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFocusedIndex >= 0) {
			canvas.translate(getPaddingLeft(), 0);
			ViewGroup vg = (ViewGroup) getChildAt(0);
			if (vg != null) {
				drawChild(canvas, vg.getChildAt(mFocusedIndex), getDrawingTime());
			}
		}
	}

	/**
	 * invalidate() schedules a redraw so the new index takes effect; pass -1 to stop redrawing a
	 * focused child.
	 */
	public void setFocusedIndex (int index) {
		mFocusedIndex = index;
		invalidate();
	}
}
