/*
 * Circular saturation picker for a fixed hue. It draws a ring with a sweep gradient from the
 * full-saturation hue to white and back, a centre disc filled with the current color, and a
 * draggable thumb. onLayout derives the geometry from the view width. initPaint rebuilds the
 * gradient when the hue changes, and initThumbPosition places the thumb from mSaturation. A touch
 * that starts on the thumb drags it: updateThumbPoint snaps the thumb to the ring and derives
 * mSaturation from the angle, and the end of the gesture reports the value to the listener. Colors
 * use HSV with value 1.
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
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralrevik.android.wink.core.R;

public class SaturationWheelView extends View {
    /**
     * Pixel geometry; all but mArcThickness stay 0 until onLayout sees a non-zero width.
     */
    public int mArcThickness, mRadius, mCenterRadius, mCenterX, mCenterY, mDiameter;
    public SweepGradient mSweepGradient;
    /**
     * mArcPaint strokes the gradient ring; mCenterPaint fills the centre disc with getColor().
     */
    public Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Drawable mCircleDrawable;
    /**
     * Thumb centre in view pixels; updateThumbPoint edits it in place, while initThumbPosition
     * replaces it.
     */
    public Point mThumbPoint = new Point();
    public boolean mIsDraggingThumb = false;
    public OnSaturationChangedListener mListener;
    public boolean mEnabled = true;

    /**
     * Hue in degrees and saturation in 0..1; the HSV value is always 1 in getColor.
     */
    public float mHue = 0, mSaturation = 1f;

    public SaturationWheelView(Context context) {
        super(context);
        init();
    }

    public SaturationWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SaturationWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Angle 0 points right, and because screen y grows downward, positive angles turn clockwise;
     * e.g. centre (400,400), radius 180 and -90° give (400,220), the top of the ring.
     */
    public final Point calculatePointOnArc(int centerX, int centerY, int radius, float angleInDegrees) {
        Point point = new Point();

        double angleInRadians = angleInDegrees * (Math.PI / 180);

        int pointX = (int) Math.round(centerX + radius * Math.cos(angleInRadians));
        int pointY = (int) Math.round(centerY + radius * Math.sin(angleInRadians));

        point.x = pointX;
        point.y = pointY;

        return point;
    }

    public int getColor() {
        float[] color = {mHue, mSaturation, 1f};
        return Color.HSVToColor(color);
    }

    public String getColorAsString() {
        // The mask drops alpha; opaque red 0xFFFF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & getColor()));
    }

    public float getSaturation() {
        return mSaturation;
    }

    public final void init() {
        // 40dp converted to pixels, e.g. 80px at density 2.
        mArcThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        mCircleDrawable = getContext().getResources().getDrawable(R.drawable.tunable_picker);

        initPaint();
        // Centre and radius are still 0 here, so the thumb sits at (0,0) until onLayout recomputes
        // it.
        initThumbPosition();
    }

    public final void initPaint() {
        int surroundColor = Color.HSVToColor(new float[]{mHue, 1f, 1f});

        // The colors spread evenly round the sweep: hue at 0°, white at 180°, hue again at 360°.
        // onDraw rotates the ring so 0° is at the top, so the color fades to white toward the
        // bottom on both sides.
        mSweepGradient = new SweepGradient(0, 0, new int[]{surroundColor, 0xFFFFFFFF, surroundColor}, null);
        mArcPaint.setShader(mSweepGradient);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcThickness);
    }

    public final void initThumbPosition() {
        float angleInDegrees = (float) Math.toDegrees(saturationToAngle());
        // saturationToAngle gives 0 to -180 degrees; the -90 shift puts s=1 at -90 (top), s=0.5 at
        // -180 (left) and s=0 at -270 (bottom), so the thumb starts on the left half.
        float correctAngle = angleInDegrees - 90;

        mThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, correctAngle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rotate and translate to the center to draw the gradient ring, then restore.
        canvas.rotate(-90, mCenterX, mCenterY);
        // Because the centre is mDiameter/2, this translate in the rotated frame moves the origin
        // to the view centre, where the gradient built around (0,0) and the oval are centred; the
        // next two lines undo both steps in reverse order.
        canvas.translate(mDiameter / 2, mDiameter / 2);
        canvas.drawOval(new RectF(-mRadius, -mRadius, mRadius, mRadius), mArcPaint);
        canvas.translate(-mDiameter / 2, -mDiameter / 2);
        canvas.rotate(90, mCenterX, mCenterY);

        // Draw inner circle (selected color).
        mCenterPaint.setColor(getColor());
        canvas.drawCircle(mCenterX, mCenterY, mCenterRadius, mCenterPaint);

        // Draw thumb/slider icon
        if (mThumbPoint != null) {
            Rect bounds = new Rect();

            int width = mCircleDrawable.getIntrinsicWidth();
            int height = mCircleDrawable.getIntrinsicHeight();

            // The drawable is centred on the thumb point at its intrinsic size.
            bounds.left = mThumbPoint.x - (width / 2);
            bounds.right = bounds.left + width;
            bounds.top = mThumbPoint.y - (height / 2);
            bounds.bottom = bounds.top + height;

            mCircleDrawable.setBounds(bounds);
            mCircleDrawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (getWidth() > 0) {
            mDiameter = getWidth();
            mCenterX = mCenterY = mDiameter / 2;
            // e.g. width 800 with 80px thickness: radius 200-20=180, centre radius 66-6=60.
            mRadius = (mDiameter / 4) - (mArcThickness / 4);
            mCenterRadius = (mDiameter / 12) - (mArcThickness / 12);

            // The thumb is recomputed now that the centre and radius are known.
            initThumbPosition();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the larger spec size, keeping the wheel square.
        int chosenDimension = (widthSize > heightSize) ? widthSize : heightSize;

        int chosenWidth = chosenDimension;
        int chosenHeight = chosenDimension;

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int centerOffsetX = mCircleDrawable.getIntrinsicWidth() / 2;
        int centerOffsetY = mCircleDrawable.getIntrinsicHeight() / 2;

        // The hit area is the thumb drawable's box around the thumb point.
        Rect touchBounds = new Rect(
                mThumbPoint.x - centerOffsetX,
                mThumbPoint.y - centerOffsetY,
                mThumbPoint.x + centerOffsetX,
                mThumbPoint.y + centerOffsetY
        );

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchBounds.contains(touchX, touchY)) {
                    // Stops a scrolling parent from intercepting the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIsDraggingThumb = true;
                    updateThumbPoint(event.getX(), event.getY());
                    invalidate();

                    return true;
                }
                // Returning false for a down outside the thumb means the view gets no further
                // events from that gesture.
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsDraggingThumb) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    updateThumbPoint(event.getX(), event.getY());
                    invalidate();
                    return true;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                mIsDraggingThumb = false;
                if (mListener != null) {
                    // The listener hears the saturation only when the gesture ends, not on each
                    // move.
                    mListener.onSaturationChanged(mSaturation);
                }
                return false;

            default:
                mIsDraggingThumb = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
        }
        return false;
    }

    /**
     * Converts current saturation to an angle.
     *
     * @return The angle in radians, from -PI to 0.
     */
    public final float saturationToAngle() {
        // s=1 gives 0, s=0.5 gives -π/2, s=0 gives -π.
        return (float) Math.toRadians(-(180f - (mSaturation * 180f)));
    }

    /**
     * Change the currently selected color.
     *
     * @param color New color.
     */
    public void setColor(int color) {
        float[] colorHsv = new float[3];
        Color.colorToHSV(color, colorHsv);

        mHue = colorHsv[0];
        // The value component is dropped; getColor always uses 1.
        mSaturation = colorHsv[1];

        initPaint();
        // The gradient is rebuilt for the new hue, and the thumb is moved for the new saturation.
        initThumbPosition();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mEnabled = enabled;

        float targetAlpha = (enabled) ? 1f : 0.2f;
        // A zero-duration animator sets the alpha at once: 1 when enabled, 0.2 when disabled.
        ObjectAnimator flash = ObjectAnimator.ofFloat(this, "alpha", targetAlpha)
                .setDuration(0);
        flash.start();
    }

    /**
     * Change the currently selected hue.
     *
     * @param degrees Value between 0-360.
     */
    public void setHue(float degrees) {
        mHue = degrees;
        // The thumb stays put because the saturation is unchanged; only the ring colors change.
        initPaint();
        invalidate();
    }

    public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
        mListener = listener;
    }

    /**
     * Updates the thumb position and looks up the saturation value from the touch X, Y coordinates.
     *
     * @param touchX Raw X coordinate sent from touch event.
     * @param touchY Raw Y coordinate sent from touch event.
     */
    public final void updateThumbPoint(float touchX, float touchY) {
        float distX = touchX - mCenterX,
                distY = touchY - mCenterY;
        // atan2 gives -180..180 degrees, with 0 to the right and 90 at the bottom; the thumb snaps
        // onto the ring at that angle however far from the centre the touch is.
        double h = Math.atan2(distY, distX);
        double angle = Math.toDegrees(h);
        Point newThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, (float) angle);

        mThumbPoint.x = newThumbPoint.x;
        mThumbPoint.y = newThumbPoint.y;

        // Calculates the saturation for the supplied (x, y) coordinate.
        double absDegrees = angle;

        if (absDegrees >= 0) {
            // This equals angle+90; with the else branch, absDegrees lands in 90..270, and the
            // next step folds it into 0..180.
            absDegrees = 360 - (360 - (absDegrees + 90));
        } else if (absDegrees < 0) {
            absDegrees = absDegrees + 270;
        }

        if (absDegrees > 180) {
            absDegrees -= 180;
        }

        // The right half is mirrored so both sides match: top (-90) gives 180→1; left (180) gives
        // 270→90→0.5; bottom (90) gives 180→0→0; right (0) gives 90→90→0.5; upper right (-45)
        // gives 225→45→135→0.75.
        if (angle > -90 && angle <= 90) {
            absDegrees = 180 - absDegrees;
        }

        mSaturation = (float) (absDegrees / 180);
    }

    public interface OnSaturationChangedListener {
        public void onSaturationChanged(float saturation);
    }
}
