/*
 * A round light control that turns touch gestures into light state changes. A tap toggles the
 * power, and a horizontal drag previews a new brightness by redrawing. When the finger lifts, the
 * finished drag is committed through onBrightnessChanged. Every change is written into the device
 * with setState and passed to the update-state listener, so taps and drags have an effect only
 * once setUpdateStateListener has been called and a device is present.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.ralrevik.android.wink.api.CacheableApiElement;

public class LightCircleView extends BaseLightCircleView {
    public CacheableApiElement.UpdateStateListener mUpdateStateListener;


    public LightCircleView(final Context context) {
        super(context);
    }

    public LightCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureDetectorCompat mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != mWinkDevice) {
                if (null != mUpdateStateListener) {
                    boolean powered = mWinkDevice.getDisplayBooleanValue("powered");
                    // When a dimmable light is switched on while its brightness is 0, brightness
                    // is first raised to 1 so the light does not come on dark.
                    if (!powered && mSupportsBrightness) {
                        double br = mWinkDevice.getDisplayDoubleValue("brightness");
                        if (br == 0)
                            br = 1;
                        mWinkDevice.setState("brightness", br);
                    }
                    mWinkDevice.setState("powered", !powered);
                    mUpdateStateListener.onStateChanged(mWinkDevice);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            viewTouchEvent(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (null != mWinkDevice) {
                if (null != mUpdateStateListener) {
                    if (mSupportsBrightness && getWidth()!=0) {
                        // Stops the enclosing list from taking over the drag while brightness is
                        // being adjusted.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Dragging across half the view's width changes brightness by 1. For a
                        // 200-pixel view, a 50-pixel drag to the right adds 0.5 to the starting
                        // brightness, and the result is clamped below to 0.01 and above to 1.
                        float turn = (e2.getX() - e1.getX()) / (getWidth() * 0.5f);
                        mBrightness = mOriBrightness + turn;
                        if (mBrightness < 0.01) {
                            mBrightness = 0.01;
                        } else if (mBrightness > 1) {
                            mBrightness = 1;
                        }
                        invalidate();
                        return true;
                    }
                }
            }
            return true;
        }


    });

    public final void viewTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    public final void onBrightnessChanged(double brightness) {
        if (brightness == 0) {
            brightness = 0.01;  // keep a minimal brightness instead of zero
        }
        mWinkDevice.setState("brightness", brightness);
        mWinkDevice.setState("powered", true);
        mUpdateStateListener.onStateChanged(mWinkDevice);
        configure(mWinkDevice, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag is committed here on finger-up, before the event reaches the gesture detector,
        // and only if the brightness moved from its starting value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mOriBrightness != mBrightness) {
                onBrightnessChanged(mBrightness);
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        if (null != mGestureDetectorCompat) {
            return mGestureDetectorCompat.onTouchEvent(event);
        }
        return false;
    }

    public void setUpdateStateListener(CacheableApiElement.UpdateStateListener listener) {
        mUpdateStateListener = listener;
    }

}
