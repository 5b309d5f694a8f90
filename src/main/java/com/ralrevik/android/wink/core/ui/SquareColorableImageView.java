/*
 * Forces this image view into a square whose side is the smaller of its normally measured width
 * and height. For example, a measure of 200 by 150 becomes 150 by 150.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SquareColorableImageView extends ColorableImageView {
    public static final Logger log = LoggerFactory.getLogger(SquareColorableImageView.class);

    public SquareColorableImageView(Context context) {
        super(context);
    }
    public SquareColorableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareColorableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass has to measure first so the measured width and height can be read back
        // here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Make the width and height the same (the smaller of the two).
        int measuredHeight = this.getMeasuredHeight();
        int measuredWidth = this.getMeasuredWidth();
        int length = Math.min(measuredWidth,measuredHeight);
        // Logged on every measure pass.
        log.debug("setMeasuredDimension " + length);

        this.setMeasuredDimension(length, length);
    }
}
