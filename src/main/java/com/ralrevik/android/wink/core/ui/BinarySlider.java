/*
 * Draws a pill-shaped two-option toggle: a full-size rounded background, a smaller rounded
 * highlight over the chosen half, and the two labels, each in either the selected or the
 * unselected text paint. Geometry is built in onSizeChanged from the view size and the padding,
 * and then setSelectedOption jumps the highlight to the stored choice. A touch released on the
 * other half changes mSelectedOption, slides the highlight over 200 ms and notifies the listener.
 * Programmatic selection moves the highlight with zero duration and no callback. setText and the
 * padding are expected before the first layout and draw.
 */
package com.ralrevik.android.wink.core.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;

/**
 * Widget that lets the user toggle between two options.
 */
public class BinarySlider extends View {

    /**
     * RectF with a setter for each edge, so ObjectAnimator can drive the "left" and "right"
     * properties by name; RectF itself exposes only public fields.
     */
    public class AnimatableRectF extends RectF {
        public AnimatableRectF() {
            super();
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public AnimatableRectF(float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
        }

        public AnimatableRectF(RectF r) {
            super(r);
        }

        public AnimatableRectF(Rect r) {
            super(r);
        }
    }

    /**
     * Both rects are replaced with sized instances in onSizeChanged; until then they are empty.
     */
    public AnimatableRectF mBackgroundRect = new AnimatableRectF();
    public AnimatableRectF mSelectedOptionRect = new AnimatableRectF();
    public TextPaint mTextPaint;
    public Paint mBackgroundPaint;
    public Paint mSelectedOptionPaint;
    public TextPaint mSelectedOptionTextPaint;
    public String mLeftText;
    public String mRightText;
    /**
     * Half the view height, set in onSizeChanged, so the background ends are full semicircles;
     * integer division gives 20 for a 41-pixel height.
     */
    public float mCornerRadius = 0;
    /**
     * Gap in pixels between the background edges and the highlight edges; setSelectedOptionPadding
     * converts it from dp.
     */
    public float mSelectedOptionPadding = 0;
    /**
     * 0 means the left option and 1 the right; setSelectedOption treats any value other than 0 as
     * right.
     */
    public int mSelectedOption = 0;
    public OnOptionSelectedListener mListener;
    /**
     * Checked in onTouchEvent so that a disabled slider ignores touches.
     */
    public boolean mEnabled = true;

    public BinarySlider(Context context) {
        this(context, null);
    }

    /**
     * Shifts the highlight horizontally by x pixels, animating its left and right edges together
     * from their current values, so its width is kept. Only the left animator invalidates the
     * view, which is enough because both share the set's duration. For example, with width 200 and
     * padding 4 the highlight spans 4 to 96, and x = 100 moves it to 104 to 196.
     */
    public final void animateToX(float x, int animationDuration) {
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(mSelectedOptionRect,
                "left",
                mSelectedOptionRect.left,
                mSelectedOptionRect.left + x);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(mSelectedOptionRect,
                "right",
                mSelectedOptionRect.right,
                mSelectedOptionRect.right + x);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(leftAnimator, rightAnimator);
        set.setDuration(animationDuration).start();
    }

    /**
     * Creates the four paints and gives both text paints the same 14sp size and font, so the
     * labels differ only by color. The other two constructors delegate to the three-argument one,
     * which calls this.
     */
    public final void init() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedOptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSelectedOptionTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSizePx);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
        mSelectedOptionTextPaint.setTextSize(textSizePx);
        mSelectedOptionTextPaint.setAntiAlias(true);
        mSelectedOptionTextPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(mBackgroundRect, mCornerRadius, mCornerRadius, mBackgroundPaint);
        // The highlight's corner radius is reduced by the padding, so its curve follows the
        // background's curve at a constant gap.
        canvas.drawRoundRect(mSelectedOptionRect, mCornerRadius - mSelectedOptionPadding,
                mCornerRadius - mSelectedOptionPadding, mSelectedOptionPaint);

        // Half the width of one highlighted half: with width 200 and padding 4 this is (100 - 8) /
        // 2 = 46, so the left label is centred at x 50, the middle of a highlight spanning 4 to
        // 96.
        float halfWidth = (getWidth() / 2 - mSelectedOptionPadding * 2) / 2;
        Rect rect = new Rect();
        // mLeftText and mRightText are dereferenced here, so setText must have run before the
        // first draw.
        mTextPaint.getTextBounds(mLeftText, 0, mLeftText.length(), rect);
        // Both text paints share size and typeface, so measuring with either gives the same
        // bounds.
        mSelectedOptionTextPaint.getTextBounds(mLeftText, 0, mLeftText.length(), rect);
        float tx = mSelectedOptionPadding + halfWidth - rect.exactCenterX();
        // Text bounds are measured from the baseline with a negative top, so subtracting the
        // bounds' centre from the mid-height centres the label vertically.
        float ty = mBackgroundRect.height() / 2 - rect.exactCenterY();
        if (mSelectedOption == 0) {
            canvas.drawText(mLeftText, tx, ty, mSelectedOptionTextPaint);
        } else {
            canvas.drawText(mLeftText, tx, ty, mTextPaint);
        }

        mTextPaint.getTextBounds(mRightText, 0, mRightText.length(), rect);
        mSelectedOptionTextPaint.getTextBounds(mRightText, 0, mRightText.length(), rect);
        // Mirrors the left label, placing the centre halfWidth plus the padding in from the right
        // edge: x 150 in the 200-pixel example.
        tx = getWidth() - mSelectedOptionPadding - halfWidth - rect.exactCenterX();
        ty = mBackgroundRect.height() / 2 - rect.exactCenterY();
        if (mSelectedOption == 0) {
            canvas.drawText(mRightText, tx, ty, mTextPaint);
        } else {
            canvas.drawText(mRightText, tx, ty, mSelectedOptionTextPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCornerRadius = getHeight() / 2;
        mBackgroundRect = new AnimatableRectF(0, 0, getWidth(), getHeight());
        // The highlight starts over the left half, inset by the padding on every side;
        // setSelectedOption then moves it if the right option is chosen.
        mSelectedOptionRect = new AnimatableRectF(mSelectedOptionPadding, mSelectedOptionPadding,
                getWidth() / 2 - mSelectedOptionPadding, getHeight() - mSelectedOptionPadding);

        // Force setSelectedOption to reposition the selection for the new size
        int selectedOption = mSelectedOption;
        // setSelectedOption returns early when the value is unchanged, so the stored choice is
        // cleared first to force a jump into the newly built rect.
        mSelectedOption = -1;
        setSelectedOption(selectedOption);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so the view's own touch handling happens even when the slider is
        // disabled.
        super.onTouchEvent(event);
        if (!mEnabled) {
            return false;
        }
        // Claiming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x;
            // Only the release position counts; a release on the half already selected, or exactly
            // on the midline, changes nothing but still consumes the event.
            if (mSelectedOption != 0 && event.getX() < getWidth() / 2) {
                // Distance that brings the highlight's left edge back to the padding.
                x = mSelectedOptionPadding - mSelectedOptionRect.left;
                mSelectedOption = 0;
                animateToX(x, 200);
                if (mListener != null) {
                    mListener.onOptionSelected(mSelectedOption);
                }
            } else if (mSelectedOption != 1 && event.getX() > getWidth() / 2) {
                // Distance that puts the highlight's right edge at the padding from the view's
                // right edge.
                x = getWidth() - mSelectedOptionPadding - mSelectedOptionRect.right;
                mSelectedOption = 1;
                animateToX(x, 200);
                if (mListener != null) {
                    mListener.onOptionSelected(mSelectedOption);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // Reports the click as handled whatever the superclass returns.
        super.performClick();
        return true;
    }

    /**
     * Sets the background color.
     *
     * @param color the background color
     */
    @Override
    public void setBackgroundColor(int color) {
        // Only recolors the background paint instead of using View's background handling; nothing
        // here requests a redraw, so the color shows on the next draw.
        mBackgroundPaint.setColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnabled = enabled;
        // A zero-duration animator sets the alpha at once: fully opaque when enabled, 20% when
        // disabled.
        ObjectAnimator.ofFloat(this, "alpha", enabled ? 1f : .2f).setDuration(0).start();
    }

    /**
     * Sets a callback for when an option is selected.
     *
     * @param listener the OnOptionSelectedListener
     */
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedOption(int selectedOption) {
        if(selectedOption == mSelectedOption) {
            return;
        }
        // Moves the highlight without animation and without notifying the listener, unlike a touch
        // selection.
        mSelectedOption = selectedOption;
        float x;
        if (mSelectedOption == 0) {
            x = mSelectedOptionPadding - mSelectedOptionRect.left;
        } else {
            x = getWidth() - mSelectedOptionPadding - mSelectedOptionRect.right;
        }
        animateToX(x, 0);
    }

    /**
     * Sets the selected option background color.
     *
     * @param color the selected option background color
     */
    public void setSelectedOptionBackgroundColor(int color) {
        mSelectedOptionPaint.setColor(color);
    }

    /**
     * Sets the padding of the selected option.
     *
     * @param padding the padding in dps
     */
    public void setSelectedOptionPadding(int padding) {
        // Stored in pixels, and the highlight rect only picks it up in onSizeChanged, so set it
        // before layout; 4 dp on a screen of density 2.0 becomes 8 px.
        mSelectedOptionPadding =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                        getResources().getDisplayMetrics());
    }

    /**
     * Sets the selected option text color.
     *
     * @param color the selected option text color
     */
    public void setSelectedOptionTextColor(int color) {
        mSelectedOptionTextPaint.setColor(color);
    }

    /**
     * Sets the texts of the two options.
     *
     * @param leftText the resource id of the left option's text
     * @param rightText the resource id of the right option's text
     */
    public void setText(int leftText, int rightText) {
        // The strings are looked up now and stored, and onDraw uses the stored copies.
        mLeftText = getResources().getString(leftText);
        mRightText = getResources().getString(rightText);
    }

    /**
     * Changes the text color.
     *
     * @param color the text color
     */
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    /**
     * Receives 0 or 1 after a touch changes the selection.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    public BinarySlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BinarySlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
