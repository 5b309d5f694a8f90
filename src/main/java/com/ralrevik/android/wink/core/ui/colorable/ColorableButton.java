/*
 * Tints a button's compound drawables and its text with one color when unselected and, if one was
 * given, a second color when selected. Every constructor passes its XML attributes to init, which
 * reads both colors into the fields and applies the current one. setSelected re-applies the tint
 * through setColor(), which picks between the two fields and then delegates to setColor(int).
 */
package com.ralrevik.android.wink.core.ui.colorable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class ColorableButton extends Button {
    public int setColor;
    public int focusedColor;

    public ColorableButton(Context context) {
        super(context);
        init(context, null);
    }

    public ColorableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null){
            final int defaultValue = context.getResources().getColor(R.color.white);
            TypedArray a;
            // Reads the ColorableImageView attributes. An absent icon color falls back to white
            // and an absent focus icon color to 0, so it falls back to setColor when selected.
            a = context.obtainStyledAttributes(attrs, R.styleable.ColorableImageView, 0, 0);
            if (a != null) {
                setColor = a.getColor(R.styleable.ColorableImageView_iconColor, defaultValue);
                focusedColor = a.getColor(R.styleable.ColorableImageView_focusIconColor, 0);
                // Applied right away so the first drawn tint already matches the selection state.
                setColor();
                a.recycle();
            }

        }
    }

    /**
     * Filters each non-null compound drawable and sets the text color, but the value is not
     * stored, so a later setColor() or setSelected call returns to the colors held in the fields.
     */
    public void setColor(int color){
        if (getCompoundDrawables() != null && getCompoundDrawables().length > 1){
            for (Drawable d: getCompoundDrawables()){
                if (d != null){
                    Utils.addColorFilter(d, color);
                }
            }
            setTextColor(color);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Runs after the superclass call, so isSelected() inside setColor() already reports the
        // new state.
        setColor();
    }

    public void setColor() {
        // A focusedColor of 0 counts as not given, so a selected button keeps setColor; a focus
        // color that is genuinely 0 is treated the same way.
        if (isSelected() && focusedColor != 0){
            setColor(focusedColor);
        }
        else {
            setColor(setColor);
        }
    }

}
