/*
 * SeekBar that also watches for a long press and, when one occurs, asks a registered listener to
 * show a color picker for the bulb registered with it. Every touch event goes first to a
 * GestureDetector and then to the normal SeekBar handling, so dragging still works. Each setThumb
 * remembers the drawable so getSeekBarThumb can return it.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ralrevik.android.wink.api.lightbulb.LightBulb;

public class ColorSeekBar extends SeekBar {

    /**
     * Receives the long-press event together with the bulb given to setColorPickerListener.
     */
    public interface ColorPickerListener {
        public void showColorPicker(MotionEvent touchEvent, LightBulb light);
    }

    public Context mContext;
    public Drawable mThumb;
    public GestureDetector mGestureDetector;
    public ColorPickerListener mColorPickerListener;
    public LightBulb mLight;

    public ColorSeekBar(Context context) {
        super(context);
        init(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    public final void init(Context context) {
        mContext = context;
        // Long press is the only gesture the detector acts on, and with no listener set it does
        // nothing.
        mGestureDetector = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent motionEvent) {
                        if (mColorPickerListener != null) {
                            mColorPickerListener.showColorPicker(motionEvent, mLight);
                        }
                    }
                });
    }

    /**
     * The listener and the bulb are stored as a pair; passing a null listener stops long presses
     * from opening anything.
     */
    public void setColorPickerListener(ColorPickerListener colorPickerListener, LightBulb light) {
        mColorPickerListener = colorPickerListener;
        mLight = light;
    }

    @Override
    public void setThumb(Drawable d) {
        super.setThumb(d);
        mThumb = d;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so the SeekBar's return value decides whether the
        // event is consumed.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
