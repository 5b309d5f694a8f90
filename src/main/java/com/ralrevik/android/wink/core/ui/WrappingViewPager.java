/*
 * ViewPager whose height follows its first child unless the parent fixes it, and which ignores all
 * touch paging while mPagingEnabled is false.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrappingViewPager extends ViewPager {

    public boolean mPagingEnabled = true;

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingViewPager(Context context) {
        super(context);
    }

    public final int measureHeight(int heightSpec, View view){
        int result = 0;
        int specMode = MeasureSpec.getMode(heightSpec);
        int specSize = MeasureSpec.getSize(heightSpec);

        // EXACTLY keeps the given size; otherwise the child's measured height is used, capped
        // under AT_MOST: a 450 px child gives 300 under AT_MOST 300 and stays 450 under
        // UNSPECIFIED.
        if (specMode == MeasureSpec.EXACTLY) {
                result = specSize;
        } else {
            result = (view != null)? view.getMeasuredHeight():0;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View view = getChildAt(0);
        if(view != null) {
            // The child is measured with the pager's own specs so that its measured height is
            // current when measureHeight reads it.
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int height = measureHeight(heightMeasureSpec, view);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, no events are intercepted or consumed, and an exception from the base
        // handling counts as not handled.
        try {
            return this.mPagingEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return this.mPagingEnabled && super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;
    }
}
