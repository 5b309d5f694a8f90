package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * WinkViewPager extends the default view pager view and blocks left/right motion events.
 * Use setAllowedSwipeDirection() to block out the views motion events.
 * To put this in xml: <com.ralrevik.android.wink.core.ui.WinkViewPager android:id="whatever"...></com.ralrevik.android.wink.core.ui.WinkViewPager>
 */
public class WinkViewPager extends ViewPager {

    public enum SwipeDirection
    {
        ALL, LEFT, RIGHT, NONE;

        /**
         * Adding NONE changes nothing. Adding a different single direction gives ALL:
         * LEFT.addDirection(RIGHT) is ALL, LEFT.addDirection(LEFT) stays LEFT.
         */
        public SwipeDirection addDirection(SwipeDirection direction){
            if(direction==NONE)
                return this;

            switch(this){
                case NONE:
                    return direction;
                case ALL:
                default:
                    if(direction==ALL || this!=direction)
                        return ALL;
                    else
                        return direction;
            }

        }

        /**
         * Removing ALL gives NONE. Removing one side from ALL leaves the other, so
         * ALL.removeDirection(LEFT) is RIGHT. Removing the current direction gives NONE, and
         * anything else leaves it unchanged.
         */
        public SwipeDirection removeDirection(SwipeDirection direction){
            if(direction==ALL)
                return NONE;
            else if(this==ALL && direction!=NONE)
                return (direction==LEFT)? RIGHT:LEFT;
            else
                return (this==direction)? NONE:this;
        }
    }

    public float mInitialXValue;

    public SwipeDirection mAllowedSwipeDirection = SwipeDirection.ALL ;

    public WinkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set which direction swipes should be allowed. All by default.
     */
    public void setAllowedSwipeDirection(SwipeDirection direction) {
        mAllowedSwipeDirection = direction;
    }

    /**
     * Returns true if swipe is in the allowed direction, false if the touch is in the wrong direction.
     * Updates its internal state if we are initializing a new touch.
     */
    public final boolean isSwipeAllowed(MotionEvent ev) {
        // ACTION_DOWN is always let through so the pager sees the start of each gesture. Its x is
        // the reference for the events that follow.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialXValue = ev.getX();
            return true;
        }

        switch (mAllowedSwipeDirection) {
            case ALL:
                return true;
            // LEFT accepts only events whose x is greater than at ACTION_DOWN. Equal x is refused,
            // and RIGHT is the mirror image.
            case LEFT:
                if (ev.getX() - mInitialXValue > 0) {
                    return true;
                } else {
                    return false;
                }
            case RIGHT:
                if (ev.getX() - mInitialXValue < 0) {
                    return true;
                } else {
                    return false;
                }
            case NONE :
            default:
                return false;
        }
    }

    /**
     * Both touch paths share the same check, so a blocked direction neither starts an intercept
     * nor drags the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipeAllowed(ev)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }
}
