/*
 * Lets the user drag this view left to reveal a strip along its right edge, and reports single
 * taps. Touch events pass through a GestureDetector, and its scroll callback turns drag distance
 * into a right margin between 0 and Utils.scale(mCtx, 48). On release or cancel, onTouchEvent
 * snaps the margin to one of those two ends. Every margin change goes through setRightMargin.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.util.Utils;

public class SlidingLayout extends RelativeLayout {

    public Context mCtx;
    public GestureDetector mDetector;
    public OnSingleTapListener mListener;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes the detector keep delivering the rest of the gesture
            // to onScroll and onSingleTapUp.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Measured from the gesture's first down point, so the margin tracks the finger.
            // Dragging right gives a negative value, which the clamp turns into 0.
            float distance = e1.getX() - e2.getX();
            int maxDistance = Utils.scale(mCtx, 48);
            distance = Math.min(Math.max((int)distance, 0), maxDistance);

            setRightMargin((int)distance);

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // setSingleTapListener must have been called before the first tap.
            mListener.onSingleTap();
            return false;
        }
    }

    public SlidingLayout(Context context) {
        super(context);

        init(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public final void init(Context context) {
        mCtx = context;
        mDetector = new GestureDetector(mCtx, new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // With a maximum of 96 px, a margin of 50 at release is above 48 and snaps to 96,
            // while 40 snaps back to 0.
            int padding = Utils.scale(mCtx, 48);

            // Snap fully open or fully closed depending on how far it was dragged
            if (layoutParams.rightMargin > (padding / 2)) {
                setRightMargin(padding);
            }
            else {
                setRightMargin(0);
            }
        }
        // The snap runs before the detector sees the up event.
        return mDetector.onTouchEvent(motionEvent);
    }

    public void setRightMargin(int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // The cast above needs the parent to supply RelativeLayout params. Top, left and bottom
        // margins are reset to 0 on every call.
        layoutParams.setMargins(0, 0, rightMargin, 0);
        setLayoutParams(layoutParams);
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        mListener = listener;
    }

    public static interface OnSingleTapListener {
        public void onSingleTap();
    }
}
