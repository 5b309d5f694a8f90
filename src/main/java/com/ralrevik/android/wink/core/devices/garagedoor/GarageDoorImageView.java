/*
 * Shows the door panel as an image the user drags up and down between two offsets. Those offsets
 * are 0 and -136, each passed through Utils.scale. Each touch first goes through onTouchEvent,
 * which on release snaps the image to the nearer end. The touch then goes to a GestureDetector,
 * whose listener moves the image while scrolling and reports taps. mTranslationY holds the last
 * settled offset, while the live translation changes during a drag. The toggle listener fires on a
 * single tap, or when a release settles at the other end. setOpen sets the offset from a door
 * position.
 */
package com.ralrevik.android.wink.core.devices.garagedoor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.util.Utils;

/**
 * GarageDoorImageView allows vertical translation of the imageview when touch scroll gets relayed
 */
public class GarageDoorImageView extends ImageView {
    public Context mContext;
    public int mTranslationY = 0;
    /**
     * These are the bounds of the translation. The lower one is negative, so a smaller value moves
     * the image up.
     */
    public int minScaledY;
    public int maxScaledY;
    public GestureDetector mDetector;
    public OnToggleListener mListener;
    /**
     * While false, onTouchEvent returns false without handling the event, so no drag, snap or
     * toggle happens.
     */
    public boolean mEnabled = true;

    public interface OnToggleListener {
        void onToggle();
    }

    public GarageDoorImageView(Context context) {
        super(context);
        init(context);
    }

    public GarageDoorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GarageDoorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        mDetector = new GestureDetector(mContext, new GestureListener());
        minScaledY = Utils.scale(mContext, -136);
        maxScaledY = Utils.scale(mContext, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // snap to the nearer end and report a toggle when the end changes
            int mid = (minScaledY+maxScaledY)/2;
            int newTranslationY = ((getTranslationY() > mid) ? maxScaledY: minScaledY);
            if (newTranslationY != mTranslationY) {
                mTranslationY = newTranslationY;
                if (mListener != null) {
                    mListener.onToggle();
                }
            }
            setTranslationY(mTranslationY);
        }
        // Every event still reaches the detector, including up and cancel, so taps are still
        // recognized after the snap.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {}

        @Override
        public boolean onDown(final MotionEvent event) {
            // Returning true from onDown makes the detector keep tracking the gesture. Without it,
            // no scroll or tap callbacks would follow.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
            // The new offset is the settled offset plus the total raw finger travel since the down
            // event. It is not built from the step-by-step distanceY. Raw screen coordinates stay
            // steady even though the view itself is moving.
            float newY = mTranslationY + event2.getRawY() - event1.getRawY();
            newY = saturate(newY, minScaledY, maxScaledY);
            setTranslationY(newY);
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mListener != null) {
                mListener.onToggle();
            }
            return false;
        }

        /**
         * Clamps val into [min, max]. With bounds -136 and 0, an input of 20 gives 0 and an input
         * of -200 gives -136.
         */
        public final float saturate(float val, float min, float max) {
            val = val < max ? val : max;
            val = val > min ? val : min;
            return val;
        }
    }

    public void setOpen(double position) {
        int y;
        // A position of exactly 1 moves the image to minScaledY. Any other value above 0 puts it
        // halfway, so 0.5 with min -136 gives -68. A value of 0 or below puts it at maxScaledY.
        // The settled offset is updated too, so the next drag starts from here.
        if (position == 1) {
            y = minScaledY;
        }
        else if (position > 0) {
            y = minScaledY/2;
        }
        else {
            y = maxScaledY;
        }
        mTranslationY = y;
        setTranslationY(mTranslationY);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mListener = listener;
    }
}
