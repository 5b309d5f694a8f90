/*
 * Image view that keeps a tint in setColor and re-applies it whenever the image is replaced
 * through setImageDrawable or setImageResource. init reads iconColor from XML, defaulting to 0,
 * and applies it. setColoredImageDrawable and setImageResourceNoColor replace the image without
 * touching the tint.
 */
package com.ralrevik.android.wink.core.ui.colorable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class ColorableImageView extends AppCompatImageView {
    public int setColor = 0;

    public ColorableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorableImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null){
            // Reset before reading so that an absent iconColor attribute yields 0.
            setColor = 0;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorableImageView, 0, 0);
            if (a != null) {
                setColor = a.getColor(R.styleable.ColorableImageView_iconColor, setColor);
                setColor(setColor);
                a.recycle();
            }

        }
    }

    public void setColor(int color) {
        // Stored first so that later image changes re-apply this same color.
        setColor = color;
        Utils.addColorFilter(this, color);
    }

    // Sets the drawable without re-applying the color filter.
    public void setColoredImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Re-applies the stored tint after every drawable change made through this setter.
        setColor(setColor);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Same re-tint as setImageDrawable, for images set by resource id.
        setColor(setColor);
    }

    // Sets the image resource without re-applying the color filter.
    public void setImageResourceNoColor(int resId){
        super.setImageResource(resId);
    }

}
