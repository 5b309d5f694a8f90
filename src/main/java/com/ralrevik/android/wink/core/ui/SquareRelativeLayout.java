/*
 * Forces the layout into a square as tall as it is wide, whatever height its parent offers.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set the height and width to be the same as the measured width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int measuredWidth = this.getMeasuredWidth();

        this.setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
