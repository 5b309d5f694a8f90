package com.norrefen.common.intercom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how loud the intercom audio is as a circle in the centre of the view whose radius eases
 * towards the last value passed to animateRadius.
 */
public class VoiceView extends View {
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float mCurrentRadius;
    public ValueAnimator mAnimator;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setColor(0x4000A8E1);
    }

    /**
     * Animates the circle from its current radius to radius, in pixels.
     */
    public void animateRadius(float radius) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mCurrentRadius, Math.max(radius, 0f));
        mAnimator.setDuration(50);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCurrentRadius, mPaint);
    }
}
