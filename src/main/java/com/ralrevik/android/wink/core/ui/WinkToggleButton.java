/*
 * Draws a toggle without text as a tinted track behind a thumb drawable. Each call to setChecked,
 * including the one made on every layout pass, rebuilds both drawables from the checked state and
 * the current size. The track colours live in mCustomBackgroundColors, with index 0 for on and 1
 * for off, and get default values on first use.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ralrevik.android.wink.core.R;

public class WinkToggleButton extends ToggleButton {
    public int[] mCustomBackgroundColors;

    public WinkToggleButton(Context context) {
        super(context);
        init(context);
    }

    public WinkToggleButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WinkToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(final Context context) {
        setText("");
        setTextOn("");
        setTextOff("");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout the width and height are 0, so the state is applied again here
        // to place the thumb using the real size.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setBackground(checked);
        setThumbSwitch(checked);
    }

    private void setBackground(boolean checked) {
        if(null == mCustomBackgroundColors) {
            mCustomBackgroundColors = new int[]{
                    getResources().getColor(R.color.wink_blue),
                    getResources().getColor(R.color.dark_gray)
            };
        }

        Drawable wrapDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ui_toggle_track));
        DrawableCompat.setTint(wrapDrawable, ((checked)? mCustomBackgroundColors[0]: mCustomBackgroundColors[1]));
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.DST_ATOP);

        this.setBackgroundDrawable(wrapDrawable);
    }

    private void setThumbSwitch(final boolean checked) {
        int width = 0;
        if (checked) {
            // When checked, the thumb is inset from the left by width minus height, which puts a
            // square thumb at the right end: a 100x40 button gives an inset of 60.
            width = this.getWidth() - this.getHeight();
        }

        final InsetDrawable drawable = new InsetDrawable(getResources().getDrawable(R.drawable.ui_toggle_thumb), width, 0, 0, 0) {
            @Override
            public int getIntrinsicWidth() {
                // Unchecked, the thumb is reported as a square the size of the height; checked, it
                // reports the full width, which covers the inset plus the thumb.
                if (checked) {
                    return WinkToggleButton.this.getWidth();
                } else {
                    return WinkToggleButton.this.getHeight();
                }
            }

            @Override
            public int getIntrinsicHeight() {
                return WinkToggleButton.this.getHeight();
            }
        };

        WinkToggleButton.this.setButtonDrawable(drawable);
    }

    /**
     * Needs setChecked to have run at least once, since the array is created there; the new colour
     * only appears on the next setChecked or layout.
     */
    public void setCustomBackgroundColor(State state, int color) {
        if(State.ON == state) {
            mCustomBackgroundColors[0] = color;
        }
        else {
            mCustomBackgroundColors[1] = color;
        }
    }

    public enum State { ON, OFF };
}
