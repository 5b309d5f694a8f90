/*
 * A FrameLayout container that keeps its context and an anchor value given through setAnchor. Its
 * only behaviour change is in touch handling, where it returns the FrameLayout's intercept
 * decision for the event instead of running the normal touch handling.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple wrapper view for drawers.
 */
public class SlidingDrawer extends FrameLayout {

    public static final Logger log = LoggerFactory.getLogger(SlidingDrawer.class);

    public Context mContext;
    public int mAnchor;

    public SlidingDrawer(Context context) {
        super(context);
        mContext = context;
    }

    public SlidingDrawer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public SlidingDrawer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
    }

    public void setAnchor(int anchor){
        mAnchor = anchor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return value, which tells the framework whether this view consumed the event, is
        // whatever FrameLayout's onInterceptTouchEvent gives for this event.
        return super.onInterceptTouchEvent(event);
    }

}
