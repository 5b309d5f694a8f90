/*
 * Renders a hue/saturation disc and lets the user pick a color by touching and dragging inside it.
 * When the size changes, a bitmap is built once: a sweep of hues with white laid over it that
 * fades out toward the rim, and the draggable thumb is drawn on top of it. The selection is held
 * as an HSV triple in mSelectedColor, which onDraw turns into a polar position and onTouchEvent
 * fills from a polar position. The listener is told the final color when the gesture ends.
 */
package com.ralrevik.android.wink.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.listener.OnColorChangedListener;

public class ColorWheelCircleView extends View {
    public OnColorChangedListener mListener;
    public int mCenterX;
    public int mCenterY;
    public int mRadius;
    public boolean mEnabled = true;
    /** {@code true} while the user drags the thumb after touching inside the wheel. */
    public boolean mIsDragging = false;

    /**
     * Thumb drawable; its intrinsic width also decides how far mRadius is inset from the view
     * edge.
     */
    public Drawable   mDraggableThumb;
    public Bitmap     mColorWheelBitmap;
    public Paint      mColorWheelPaint;
    /**
     * HSV triple: hue in degrees at index 0, saturation in 0..1 (distance from the center as a
     * fraction of mRadius) at index 1, value at index 2.
     */
    public float[]    mSelectedColor;
    /**
     * Hue stops that createColorWheelBitmap fills; onTouchEvent reads them to turn a touch angle
     * back into a hue, so they must match the drawn sweep.
     */
    public int[] mColors;

    public ColorWheelCircleView(Context context) {
        this(context, null);
    }

    public ColorWheelCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public final void init() {
        mDraggableThumb = getResources().getDrawable(R.drawable.tunable_picker);
        mSelectedColor = new float[3];
        // Starting at white gives saturation 0, so the thumb first appears at the center.
        Color.colorToHSV(Color.WHITE, mSelectedColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int suggestedMinimumWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedMinimumHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec size at or above this threshold is treated as zero, so the width alone
        // decides the square side.
        if(suggestedMinimumHeight >= 0xffffff){
            suggestedMinimumHeight = 0;
        }

        // The larger side wins, so the view may measure bigger than one of the offered sizes.
        int minimumDimension = suggestedMinimumWidth > suggestedMinimumHeight ?
                suggestedMinimumWidth : suggestedMinimumHeight;

        //-- Set a square.
        setMeasuredDimension(minimumDimension, minimumDimension);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int halfw = w / 2;
        // Insetting by half the thumb width keeps a fully saturated thumb inside the view
        // horizontally.
        mRadius = halfw - (mDraggableThumb.getIntrinsicWidth() / 2);
        mCenterX = halfw;
        mCenterY= h / 2;
        // Release the old bitmap's pixels before replacing it on each size change.
        if (mColorWheelBitmap != null) {
            mColorWheelBitmap.recycle();
        }
        // Must come after mRadius is set, because the bitmap's circle and radial fade are sized
        // from mRadius.
        mColorWheelBitmap = createColorWheelBitmap(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mColorWheelBitmap != null) {
            canvas.drawBitmap(mColorWheelBitmap, 0, 0, null);
        }

        // Hue is used as a counter-clockwise angle and saturation as a fraction of mRadius; e.g.
        // hue 270 at saturation 1 puts the thumb mRadius pixels straight below the center.
        double angle = (float) Math.toRadians(mSelectedColor[0]);
        double saturation = mSelectedColor[1];
        int pickerX = (int) (Math.cos(angle) * saturation * mRadius) + mCenterX;
        // The sine is negated because screen y grows downward.
        int pickerY = (int) (-Math.sin(angle) * saturation * mRadius) + mCenterY;
        Rect r = new Rect();

        int w = mDraggableThumb.getIntrinsicWidth();
        int h = mDraggableThumb.getIntrinsicHeight();
        r.left = pickerX - w / 2;
        r.top = pickerY - h / 2;
        r.right = r.left + w;
        r.bottom = r.top + h;
        mDraggableThumb.setBounds(r);
        mDraggableThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled){
            return false;
        }

        float scaledX = event.getX();
        float scaledY = event.getY();
        float x = scaledX - mCenterX;
        float y = scaledY - mCenterY;
        // atan2 on screen coordinates grows clockwise; a touch straight below the center gives
        // PI/2.
        double angle = Math.atan2(y, x);
        double distance = Math.sqrt(x * x + y * y);
        // Scale the angle to a fraction of a turn, then shift negative results by one so it lies
        // in [0, 1); PI/2 becomes 0.25.
        float color = (float) (angle / (2 * Math.PI));
        if(color < 0) {
            color += 1;
        }

        // Reading the hue from the same stops that were drawn keeps the picked hue equal to the
        // color under the finger; 0.25 lands exactly on mColors[3], hue 270.
        int opaqueColor = interpColor(mColors, color);
        float hsv[] = new float[3];
        Color.colorToHSV(opaqueColor, hsv);
        float hue = hsv[0];

        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE :
                if (!mIsDragging) {
                    return false;
                }

                getParent().requestDisallowInterceptTouchEvent(true);

                mSelectedColor[0] = hue;
                // Distance past the rim is clamped to full saturation, so dragging outside the
                // disc keeps the thumb on the edge.
                mSelectedColor[1] = Math.max(0.0f, Math.min(1.0f, (float) (distance / mRadius)));
                // Value is always forced to full brightness while touching.
                mSelectedColor[2] = 1.0f;

                invalidate();
                return true;
            case MotionEvent.ACTION_DOWN :
                // A press outside the disc is refused, so later moves are ignored because
                // mIsDragging stays false.
                if (distance > mRadius) {
                    return false;
                }

                mIsDragging = true;

                getParent().requestDisallowInterceptTouchEvent(true);

                mSelectedColor[0] = hue;
                mSelectedColor[1] = Math.max(0.0f, Math.min(1.0f, (float) (distance / mRadius)));
                mSelectedColor[2] = 1.0f;

                invalidate();
                return true;
            // Any action other than move or down, cancel included, reports the current color and
            // ends the drag.
            case MotionEvent.ACTION_UP :
            default:
                if(mListener != null){
                    mListener.onColorChanged(Color.HSVToColor(mSelectedColor));
                }

                mIsDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener){
        mListener = listener;
    }

    /**
     * Set the color of the circle in RGB format
     * @param color Color to set the circle to
     */
    public void setColor(int color) {
        // The value component is kept as given here, so getColor can return a darker color than
        // touch input ever produces.
        mSelectedColor = new float[3];
        Color.colorToHSV(color, mSelectedColor);
        invalidate();
    }

    public int getColor(){
        return Color.HSVToColor(mSelectedColor);
    }


    public final Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mColors = new int[13];
        // The loop runs from n down to 0, so hues go 0, 330, 300 … 30, 0: they decrease clockwise
        // and the first and last stop match.
        int n = mColors.length - 1;
        int j = 0;
        float hsv[] = { 0.0f, 1.0f, 1.0f };
        for (int i = n; i >= 0; i--, j++) {
            hsv[0] = (i * 30) % 360;
            mColors[j] = Color.HSVToColor(hsv);
        }

        Shader s1 = new SweepGradient(
                width / 2, height / 2,
                mColors,
                null);
        int c[] = new int[3];
        float p[] = new float[3];

        // White stays opaque out to 10% of mRadius, then fades to fully transparent at the rim, so
        // saturation rises with distance.
        c[0] = 0xffffffff;
        c[1] = 0xffffffff;
        c[2] = 0x00ffffff;
        p[0] = 0.0f;
        p[1] = 0.1f;
        p[2] = 1.0f;

        Shader s2 = new RadialGradient(width / 2, height / 2, mRadius, c, p, Shader.TileMode.CLAMP);
        // SRC_OVER puts the white fade (source) over the hue sweep (destination).
        ComposeShader s3 = new ComposeShader(s1, s2, PorterDuff.Mode.SRC_OVER);

        mColorWheelPaint.setShader(s3);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawCircle(width / 2, height / 2, mRadius, mColorWheelPaint);

        return bitmap;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mEnabled = enabled;
        // A zero-length animation sets the alpha at once; mEnabled blocks touches while disabled.
        ObjectAnimator.ofFloat(this, "alpha", enabled ? 1 : 0.2f).setDuration(0).start();
    }

    public final int interpColor(int colors[], float unit) {
        if(unit <= 0) {
            return colors[0];
        }
        if(unit >= 1) {
            return colors[colors.length - 1];
        }

        // The unit is scaled onto the gaps between stops: with 13 stops, 0.3 gives 3.6, so stops 3
        // and 4 are mixed with weight 0.6.
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    public final int ave(int x1, int x2, float p) {
        // Linear mix of one channel, rounded; ave(255, 0, 0.6) = round(-153) + 255 = 102.
        return Math.round(p * (x2 - x1)) + x1;
    }
}
