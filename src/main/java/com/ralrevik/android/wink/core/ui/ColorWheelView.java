/*
 * Draws a rainbow ring and lets the user drag a thumb around it to choose a hue, stored in mHue.
 * The thumb's position comes from mHue in onLayout and setColor, and from the touch angle in
 * updateThumbPointFromTouch, which goes through updateHue to turn that angle into a hue. An
 * optional SaturationWheelView is kept in sync: it is given every new hue and calls back
 * onSaturationChanged. The listener gets the combined color, with value fixed at 1, when a drag
 * ends or the saturation changes.
 */
package com.ralrevik.android.wink.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.listener.OnColorChangedListener;

/**
 * Displays a sweep gradient in a rainbow pattern through a ring of 360 degrees,
 * lets the user pick the hue through a draggable "knob" on the ring.
 * If bound to a SaturationWheelView, ColorWheelView can be used to fully select
 * a color, which is then reported back to a OnColorChangedListener.
 */
public class ColorWheelView extends View implements SaturationWheelView.OnSaturationChangedListener {
    /**
     * Sweep stops; the first and last are equal so the ring closes without a seam.
     */
    public static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

    public Shader   mColorsSweepGradient;
    public Paint    mColorsPaint;
    public float    mHue = 0f;
    public int      mColorRadius; // Outer radius to the center of the Ring's stroke.
    public int      mCenterX;
    public int      mCenterY;
    public Drawable mCircleDrawable;
    public int      mArcThickness;
    /**
     * Thumb center in view coordinates, recomputed whenever the hue or layout changes.
     */
    public Point    mThumbPoint;
    public boolean  mIsDraggingThumb;
    public SaturationWheelView mSaturationWheel;
    public boolean  mEnabled = true;
    public OnColorChangedListener mListener;
    public int mDiameter;

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public float getHue() {
        return mHue;
    }

    public final void init() {
        // Centered at the origin, so onDraw must translate the canvas to the view center before
        // drawing with it.
        mColorsSweepGradient = new SweepGradient(0, 0, COLORS, null);
        mColorsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPoint = new Point();
        mIsDraggingThumb = false;
        // Ring thickness of 40dp converted to pixels for the current display density.
        mArcThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mCircleDrawable = getContext().getResources().getDrawable(R.drawable.tunable_picker);
        initColor();
    }

    public final void initColor() {
        mColorsPaint.setShader(mColorsSweepGradient);
        mColorsPaint.setStyle(Paint.Style.STROKE);
        mColorsPaint.setStrokeWidth(mArcThickness);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(getWidth() > 0) {
            mDiameter = getWidth();
            mCenterX = getWidth() / 2;
            // Both center coordinates use the width because onMeasure makes the view square.
            mCenterY= getWidth() / 2;
            // The stroke is centered on mColorRadius, so pulling it in by half the thickness puts
            // the ring's outer edge on the view edge.
            mColorRadius = (getWidth() / 2) - (mArcThickness / 2);

            double hueDegrees = Math.toDegrees(hueToAngle(mHue));
            // Recomputing here places the thumb correctly even if setColor ran before layout, when
            // center and radius were still zero.
            mThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mColorRadius, (float) hueDegrees);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int suggestedMinimumWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedMinimumHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The larger offered size becomes both sides of the square.
        int minimumDimension = suggestedMinimumWidth > suggestedMinimumHeight ?
                suggestedMinimumWidth : suggestedMinimumHeight;

        //-- Set a square.
        setMeasuredDimension(minimumDimension, minimumDimension);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the center lines up the origin-centered sweep gradient with the
        // ring.
        canvas.translate(mCenterX, mCenterY);
        canvas.drawOval(new RectF(-mColorRadius, -mColorRadius, mColorRadius, mColorRadius), mColorsPaint);

        //-- Translate canvas back to top,left corner.
        canvas.translate(-mCenterX, -mCenterY);

        // The thumb is drawn after the ring so it sits on top.
        if(mThumbPoint != null) {
            Rect r = new Rect();

            int w = mCircleDrawable.getIntrinsicWidth();
            int h = mCircleDrawable.getIntrinsicHeight();
            r.left = mThumbPoint.x - w / 2;
            r.top = mThumbPoint.y - h / 2;
            r.right = r.left + w;
            r.bottom = r.top + h;
            mCircleDrawable.setBounds(r);
            mCircleDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mEnabled){
            return false;
        }

        int touchX = (int)event.getX();
        int touchY = (int)event.getY();

        int halfThumbW = mCircleDrawable.getIntrinsicWidth() / 2;
        int halfThumbH = mCircleDrawable.getIntrinsicHeight() / 2;

        //-- Create a rectangle for the hue thumb drawable.
        Rect r = new Rect(mThumbPoint.x - halfThumbW, mThumbPoint.y - halfThumbH,
                mThumbPoint.x + halfThumbW, mThumbPoint.y + halfThumbH);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // A press away from the thumb returns false, so no drag starts and later moves are
                // refused.
                if (r.contains(touchX, touchY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIsDraggingThumb = true;
                } else {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);

                //-- Move the thumb to the touch point right away.
                updateThumbPointFromTouch(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE :
                if(mIsDraggingThumb) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    updateThumbPointFromTouch(event.getX(), event.getY());
                    invalidate();
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                // Dragging ends and the listener gets the hue with the bound wheel's saturation,
                // or full saturation if none is bound; false is returned.
                getParent().requestDisallowInterceptTouchEvent(true);
                mIsDraggingThumb = false;

                //-- Broadcast the full color change.
                if(mListener != null) {
                    float[] selectedColor = new float[3];
                    selectedColor[0] = mHue;
                    selectedColor[1] = mSaturationWheel != null ? mSaturationWheel.getSaturation() : 1f;
                    selectedColor[2] = 1f;
                    mListener.onColorChanged(Color.HSVToColor(selectedColor));
                }
                return false;
            default:
                // Other actions only end the drag and let the parent intercept again.
                mIsDraggingThumb = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return false;
    }

    /**
     * Set the color to a specific int.
     * @param color The specific color as an int.
     */
    public void setColor(int color) {
        float[] selectedColor = new float[3];
        Color.colorToHSV(color, selectedColor);
        // Only the hue is kept here; saturation goes to the bound wheel and value is dropped.
        mHue =  selectedColor[0];

        if(mSaturationWheel != null) {
            mSaturationWheel.setColor(color);
        }

        //-- Saturation and Value don't really do anything here.
        double hueDegrees = Math.toDegrees(hueToAngle(mHue));
        // No listener call is made, so setting a color in code does not report it back.
        mThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mColorRadius, (float)hueDegrees);
        invalidate();
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it does not recognise.
        setColor(Color.parseColor(color));
    }

    public final Point calculatePointOnArc(int centerX, int centerY, int radius, float angleDegrees) {
        Point pt = new Point();
        double angleRadian = angleDegrees * (Math.PI / 180.0f);
        int x = (int) Math.round(centerX + radius * Math.cos(angleRadian));
        // Adding the sine moves positive angles clockwise, because screen y grows downward.
        int y = (int) Math.round(centerY + radius * Math.sin(angleRadian));
        pt.x = x;
        pt.y = y;
        return pt;
    }

    public final float hueToAngle(float h) {
        return (float) Math.toRadians(-h);
    }

    public final void updateThumbPointFromTouch(float touchX, float touchY) {
        float x = touchX - mCenterX;
        // atan2 on screen coordinates: a touch to the right of center gives 0, and one below gives
        // PI/2.
        double angle = Math.atan2(touchY - mCenterY, x);
        float angleDegrees = (float) Math.toDegrees(angle);

        updateHue(angle);
        // The thumb follows the touch angle directly, while mHue comes from the color stops, so
        // both describe the same spot on the ring.
        mThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mColorRadius, angleDegrees);
    }

    public final void updateHue(double angle) {
        // Maps the angle to a fraction of a turn in [0, 1); -PI/2 (above the center) becomes 0.75.
        float u = (float) (angle / (2 * Math.PI));
        if(u < 0) {
            u += 1.0;
        }

        // Interpolating the drawn stops and reading the hue back gives the color under the finger;
        // 0.25 lands halfway between the second and third stops.
        int opaqueColor = interpColor(COLORS, u);
        float hsv[] = new float[3];
        Color.colorToHSV(opaqueColor, hsv);
        mHue = hsv[0];

        if(mSaturationWheel != null) {
            // Keeps the bound saturation wheel showing the new hue while dragging.
            mSaturationWheel.setHue(mHue);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener){
        mListener = listener;
    }

    /**
     * Binds a SaturationWheelView to this ColorWheelView
     * @param wheel A SaturationWheelView to bind to
     */
    public void setSaturationWheel(SaturationWheelView wheel){
        mSaturationWheel = wheel;
        if(mSaturationWheel != null){
            // Registers this view for saturation callbacks and pushes the current hue right away,
            // so the wheel starts in sync.
            mSaturationWheel.setOnSaturationChangedListener(this);
            mSaturationWheel.setHue(mHue);
        }
    }

    public final int interpColor(int colors[], float unit) {
        if(unit <= 0) {
            return colors[0];
        }
        if(unit >= 1) {
            return colors[colors.length - 1];
        }

        // The unit is scaled onto the six gaps between stops: 0.25 gives 1.5, so stops 1 and 2 are
        // mixed with weight 0.5.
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
        // Linear mix of one channel, rounded; ave(0, 255, 0.5) = round(127.5) + 0 = 128.
        return Math.round(p * (x2 - x1)) + x1;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mEnabled = enabled;

        // A zero-length animation sets the alpha at once, dimming the view while disabled;
        // mEnabled blocks touches.
        ObjectAnimator.ofFloat(this, "alpha", enabled ? 1 : 0.2f).setDuration(0).start();
    }

    /**
     * SaturationWheelView callback for changed saturation values
     * @param saturation The new saturation value
     */
    @Override
    public void onSaturationChanged(float saturation) {
        if(mListener != null) {
            float[] selectedColor = new float[3];
            // Combines the current hue with the new saturation at full value, the same way a
            // finished drag reports its color.
            selectedColor[0] = mHue;
            selectedColor[1] = saturation;
            selectedColor[2] = 1f;
            mListener.onColorChanged(Color.HSVToColor(selectedColor));
        }
    }
}
