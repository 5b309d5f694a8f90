/*
 * Draws a circular thermostat dial and turns handle drags into new set points. The dial has one
 * tick per degree over a 270 degree sweep, a coloured arc, draggable heat (min) and cool (max)
 * handles and a bubble showing the current temperature. Each onDraw recomputes the geometry and
 * ticks from the view size and preferred unit, seeds any unplaced handle from the device's stored
 * set points, then paints the arc, ticks, handles and bubble in that order. A touch down picks a
 * handle, each move snaps it to a valid tick and, in auto mode, pushes the other handle to keep a
 * deadband, and up or cancel stores the set points on the device object and tells the listener.
 * Angles are canvas degrees measured clockwise from 3 o'clock, running from 135 to 405.
 */
package com.ralrevik.android.wink.core.devices.thermostat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.util.ObjectPool;
import com.ralrevik.android.wink.core.util.Utils;

public class NestFaceView extends View {

    /**
     * Low and high ends of the dial in Fahrenheit; at one tick per degree this gives 41 ticks.
     */
    public static final double[] MIN_MAX_F = new double[]{50, 90};

    /**
     * Low and high ends of the dial in Celsius, giving 23 ticks.
     */
    public static final double[] MIN_MAX_C = new double[]{10, 32};

    /**
     * Active range chosen by calculateTicks; the set point of tick i is always mMinTemp + i.
     */
    public double mMinTemp, mMaxTemp;

    public WinkDevice mThermostat;

    public BaseDevicePagerFragment mPagerFragment;

    public String mMode;

    /**
     * Ring radius, set in onDraw to 33% of the view width; validPosition accepts touches within
     * STROKE_WIDTH of it.
     */
    public float mRadius;

    public Boolean mPowered;

    public Boolean mUsersAway;

    /**
     * Recomputed on each draw: mOrigin is the ring point at angle 0 (right of the center), which
     * is rotated to place handles, and mSouth is the bottom point, the reference for
     * angleFromOrigin.
     */
    public PointF mCenter = new PointF(), mOrigin = new PointF(), mSouth = new PointF();

    public RectF mBounds = new RectF();

    // Mode-specific drawing info

    public Float mTempPosition;

    public Toggle mMinToggle = new Toggle();

    public Toggle mMaxToggle = new Toggle();

    /**
     * One entry per whole degree, rebuilt by calculateTicks on every draw.
     */
    public Tick[] mTicks;

    // Drawing

    public static int STROKE_WIDTH = 100;

    /**
     * Colour filters built once in init from color resources.
     */
    public ColorFilter mRed, mBlue, mWhite, mLightSlate, mLightSlate40, mDarkSlate, mBlack60;

    /**
     * Paints reused across draw calls; the factory clears each with reset and turns on
     * anti-aliasing, and every borrower here returns its Paint after drawing.
     */
    public ObjectPool<Paint> mPaintPool = new ObjectPool<Paint>(5, new ObjectPool.Factory<Paint>() {
        @Override
        public Paint newObj() {
            return new Paint();
        }

        @Override
        public void resetObj(Paint o) {
            o.reset();
        }

        @Override
        public void prepareObj(Paint o) {
            o.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    });

    /**
     * Matrices for handle, bubble and point rotations; reset clears any earlier rotation.
     */
    public ObjectPool<Matrix> mMatrixPool = new ObjectPool<Matrix>(5, new ObjectPool.Factory<Matrix>() {
        @Override
        public Matrix newObj() {
            return new Matrix();
        }

        @Override
        public void resetObj(Matrix o) {
            o.reset();
        }

        @Override
        public void prepareObj(Matrix o) {
        }
    });

    /**
     * Decoded once in init and rotated about mCenter when drawn.
     */
    public Bitmap mHandleBitmap, mBubbleBitmap;

    public float mRegularTextSize;

    // Touch Events

    public Toggle mDraggingToggle = null;

    /**
     * Set by setEnabled; false blocks touches and hides handles and bubble through
     * controlsDisabled.
     */
    public boolean mEnabled = true;

    /**
     * When set, onDraw seeds the matching unplaced handle at the range midpoint (70 F or 21 C)
     * instead of the stored value, and drawToggles leaves that handle untinted; every touch down
     * clears both.
     */
    public boolean mMixedMinTemp, mMixedMaxTemp;

    public OnThermostatUpdateListener mListener;

    /**
     * Toggled by hideBubble and showBubble; read at the end of onDraw.
     */
    public boolean mDrawBubble = true;

    /**
     * Every constructor runs init to load bitmaps, colour filters and text size.
     */
    public NestFaceView(Context context) {
        super(context);
        init();
    }

    public NestFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Uses the Fahrenheit range only when a thermostat is set and the preferred unit is "f",
     * otherwise Celsius, then spreads the ticks evenly from 135 degrees. For Fahrenheit that is 41
     * ticks, 270 / 40 = 6.75 degrees apart, the last at 405.
     */
    public final void calculateTicks() {
        UnitConfiguration preferredUnits = User.getPreferredUnits();
        if (mThermostat != null && "f".equals(preferredUnits.getTemperatureUnit())) {
            mMinTemp = MIN_MAX_F[0];
            mMaxTemp = MIN_MAX_F[1];
        } else {
            mMinTemp = MIN_MAX_C[0];
            mMaxTemp = MIN_MAX_C[1];
        }

        float sweepAngle = 270;
        int numTicks = ((int) mMaxTemp - (int) mMinTemp) + 1;
        mTicks = new Tick[numTicks];
        // Dividing by the number of gaps, not ticks, puts the first tick at 135 and the last
        // exactly at 405.
        float tickSpace = sweepAngle / (numTicks - 1);

        float tickAngle = 135f;
        for (int i = 0; i < mTicks.length; i++) {
            mTicks[i] = new Tick(tickAngle);
            tickAngle += tickSpace;
        }
    }

    /**
     * Smallest gap, in ticks and so whole degrees, kept between the handles in auto mode.
     */
    private int getDeadband() {
        return User.getPreferredUnits().getTemperatureUnit().equals("f") ? 3 : 2;
    }

    /**
     * A draggable handle. angle stays null until seeded in onDraw or dragged; set_point stays null
     * until a drag chooses a value, so other code falls back to the device's stored values.
     */
    public class Toggle {

        /**
         * Half the stroke width read when the handle is created; the hit region is a square of
         * side 2S around the handle, and later STROKE_WIDTH changes do not resize it.
         */
        public final int S = STROKE_WIDTH / 2;

        public Double set_point;

        public Float angle;

        public float[] coords;

        public boolean enabled = true;

        public Region hit_region = new Region();

        private Toggle() {
        }

        /**
         * Does nothing for a disabled or unplaced handle. The bitmap is rotated by angle - 270
         * about the center, so a handle at 270 (the top) is drawn unrotated.
         */
        public void drawTo(Canvas canvas, ColorFilter colorFilter) {
            if (enabled && angle != null) {
                Matrix matrix = mMatrixPool.borrowObject();
                matrix.setRotate(angle - 270f, mCenter.x, mCenter.y);
                // Without a filter the bitmap keeps its own colours.
                if (colorFilter != null) {
                    Paint paint = mPaintPool.borrowObject();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(mHandleBitmap, matrix, paint);
                    mPaintPool.returnObject(paint);
                } else {
                    canvas.drawBitmap(mHandleBitmap, matrix, null);
                }
                mMatrixPool.returnObject(matrix);
            }
        }

        /**
         * False for a disabled handle and for an unplaced one, whose region is empty.
         */
        public boolean hitting(int x, int y) {
            return enabled && hit_region.contains(x, y);
        }

        /**
         * Rotates mOrigin by the angle about the center to get the handle's coords and rebuilds
         * the hit square around them. Passing null unplaces the handle and also clears set_point,
         * so onDraw reseeds it from the device.
         */
        public void set(Float angle) {
            this.angle = angle;
            if (angle != null) {
                coords = rotatePoint(mOrigin, angle);

                hit_region.set((int) coords[0] - S, (int) coords[1] - S, (int) coords[0] + S, (int) coords[1] + S);
            } else {
                coords = null;
                set_point = null;
                hit_region = new Region();
            }
        }
    }

    /**
     * One tick mark at a fixed angle on the ring.
     */
    public class Tick {
        public float angle;

        public Tick(float angle) {
            set(angle);
        }

        public void set(float angle) {
            this.angle = angle;
        }

        /**
         * Draws a half-degree sliver of the circle on mBounds; the paint's stroke width gives the
         * mark its length across the ring.
         */
        public void drawTo(Canvas canvas, Paint paint) {
            float sweepAngle = 0.5f;
            float startAngle = angle;
            canvas.drawArc(mBounds, startAngle, sweepAngle, false, paint);
        }
    }

    /**
     * Turns a touch point into a canvas angle in [90, 450). atan2 gets (dx, dy), so a point
     * straight below the center gives 0; the difference is wrapped to 0..360 and shifted by 90.
     * Directly below gives 90, left 180, above 270, right 360, lower-left 135 and lower-right 405,
     * so the whole dial sweep maps without wrapping.
     */
    public final double angleFromOrigin(float cx, float cy) {
        float deltaX = mSouth.x - mCenter.x;
        float deltaY = mSouth.y - mCenter.y;
        double southRad = Math.atan2(deltaX, deltaY);

        deltaX = cx - mCenter.x;
        deltaY = cy - mCenter.y;
        double touchRad = Math.atan2(deltaX, deltaY);
        double angle = Math.toDegrees(southRad - touchRad);
        // Negative values come from touches right of the vertical axis; lower-right gives -45,
        // which becomes 315 and then 405.
        if (angle < 0) {
            angle = 360 - Math.abs(angle);
        }
        return angle + 90;
    }

    /**
     * Works on a new array, so the input point is left unchanged.
     */
    public final float[] rotatePoint(PointF p, double degrees) {
        float[] coords = new float[]{p.x, p.y};
        Matrix matrix = mMatrixPool.borrowObject();
        matrix.setRotate((float) degrees, mCenter.x, mCenter.y);
        matrix.mapPoints(coords);
        mMatrixPool.returnObject(matrix);
        return coords;
    }

    /**
     * In cool or heat mode the arc runs between the current temperature and the active handle,
     * starting at whichever is lower; in other modes it runs from the min handle to the max
     * handle.
     */
    public final Float arcStart() {
        if ("cool_only".equals(mMode)) {
            return Math.min(mTempPosition, mMaxToggle.angle);
        } else if ("heat_only".equals(mMode)) {
            return Math.min(mTempPosition, mMinToggle.angle);
        } else {
            return mMinToggle.angle;
        }
    }

    /**
     * Larger end of the same pair used by arcStart.
     */
    public final Float arcEnd() {
        if ("cool_only".equals(mMode)) {
            return Math.max(mTempPosition, mMaxToggle.angle);
        } else if ("heat_only".equals(mMode)) {
            return Math.max(mTempPosition, mMinToggle.angle);
        } else {
            return mMaxToggle.angle;
        }
    }

    // Returns the index of the nearest tick, or -1 if the angle lies outside the ticks.
    public final int nearestTickIndex(float angle) {
        // Walks adjacent tick pairs and picks the closer end, with a midway angle going to the
        // upper tick. On the Fahrenheit dial 138 snaps to index 0 (135) and 138.375 to index 1
        // (141.75); angles below 135 or above 405 match no pair.
        for (int i = 0; i < mTicks.length - 1; i++) {
            float start = mTicks[i].angle;
            float end = mTicks[i + 1].angle;
            if (angle == start)
                return i;
            else if (angle >= start && angle <= end) {
                if (Math.abs(start - angle) < Math.abs(end - angle)) {
                    return i;
                }
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Stores each set point chosen by a drag on the device object, skipping any still null, and
     * calls onThermostatUpdate once if at least one was stored.
     */
    public final void onUpdate() {
        if (mThermostat == null)
            return;
        boolean dispatch = false;
        if (mMinToggle.set_point != null) {
            mThermostat.setTemperatureState("min_set_point", mMinToggle.set_point);
            dispatch = true;
        }
        if (mMaxToggle.set_point != null) {
            mThermostat.setTemperatureState("max_set_point", mMaxToggle.set_point);
            dispatch = true;
        }
        if (dispatch && mListener != null) {
            mListener.onThermostatUpdate();
        }
    }

    /**
     * Ticks are one degree apart, so index 20 on the Fahrenheit dial gives 50 + 20 = 70. In auto
     * mode a max handle inside the deadband is pushed up: with max at index 22 and deadband 3, max
     * moves to index 23 (73). The listener is called directly, so it must be set before dragging.
     */
    public final void onChangeMinSetPoint() {
        int snapIndex = nearestTickIndex(mMinToggle.angle);
        if (snapIndex >= 0) {
            mMinToggle.set_point = mMinTemp + snapIndex;
            mListener.onChangeMinSetPoint(mMinToggle.set_point);
            if (mMaxToggle.angle != null && isAutoMode()) {
                int maxToggleIndex = nearestTickIndex(mMaxToggle.angle);
                if (snapIndex + getDeadband() > maxToggleIndex) {
                    // During a drag validPosition keeps the min handle at most the deadband below
                    // the last tick, so this index stays inside mTicks.
                    mMaxToggle.set(mTicks[snapIndex + getDeadband()].angle);
                    mMaxToggle.set_point = mMinToggle.set_point + getDeadband();
                    mListener.onChangeMaxSetPoint(mMaxToggle.set_point);
                }
            }
        }
    }

    /**
     * Same as the min case, in the other direction: with max snapped to index 10 (60 F) and min at
     * index 8, min is pushed down to index 7 and gets 60 - 3 = 57.
     */
    public final void onChangeMaxSetPoint() {
        int snapIndex = nearestTickIndex(mMaxToggle.angle);
        if (snapIndex >= 0) {
            mMaxToggle.set_point = mMinTemp + snapIndex;
            mListener.onChangeMaxSetPoint(mMaxToggle.set_point);
        }

        if (mMinToggle.angle != null && isAutoMode()) {
            int minToggleIndex = nearestTickIndex(mMinToggle.angle);
            if (snapIndex - getDeadband() < minToggleIndex) {
                mMinToggle.set(mTicks[snapIndex - getDeadband()].angle);
                mMinToggle.set_point = mMaxToggle.set_point - getDeadband();
                mListener.onChangeMinSetPoint(mMinToggle.set_point);
            }
        }
    }

    /**
     * Keeps the flag in mEnabled, read by controlsDisabled, and redraws.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        invalidate();
    }

    public void setOnThermostatUpdateListener(OnThermostatUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Runs the transition check while mMode still holds the old mode.
     */
    public void setMode(String mode) {
        sanityCheckModeTransition(mMode, mode);
        mMode = mode;
        invalidate();
    }

    public void setPowered(boolean powered) {
        mPowered = powered;
        invalidate();
    }

    public void setUsersAway(boolean usersAway) {
        mUsersAway = usersAway;
        invalidate();
    }

    /**
     * mPowered is unboxed here, so it must have been set by setPowered, setThermostat or onDraw.
     */
    public final boolean controlsDisabled() {
        return !mPowered || !mEnabled;
    }

    /**
     * Draws only when shouldDrawArc agrees and both ends are known; the sweep is end minus start,
     * clockwise from start, in the mode's colour.
     */
    public final void drawArc(Canvas canvas) {
        if (!shouldDrawArc())
            return;
        Float startAngle = arcStart();
        Float endAngle = arcEnd();
        if (startAngle != null && endAngle != null) {
            ColorFilter filter = colorForMode(mMode);
            Paint paint = mPaintPool.borrowObject();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);
            paint.setColorFilter(filter);
            canvas.drawArc(mBounds, startAngle, endAngle - startAngle, false, paint);
            mPaintPool.returnObject(paint);
        }
    }

    /**
     * Ticks inside the visible arc are white and the rest faded slate, at half the arc's stroke
     * width.
     */
    public final void drawTicks(Canvas canvas) {
        Paint paint = mPaintPool.borrowObject();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH / 2);
        for (Tick tick : mTicks) {
            if (shouldDrawArc() && tickWithinArc(tick))
                paint.setColorFilter(mWhite);
            else
                paint.setColorFilter(mLightSlate40);
            tick.drawTo(canvas, paint);
        }
        mPaintPool.returnObject(paint);
    }

    /**
     * Rotates the bubble image to the current temperature angle, then writes the device's
     * temperature at 43% of the view width from the center along that angle.
     */
    public final void drawBubble(Canvas canvas) {
        if (controlsDisabled() || mTempPosition == null)
            return;

        Matrix matrix = mMatrixPool.borrowObject();
        matrix.setRotate(mTempPosition - 270f, mCenter.x, mCenter.y);
        canvas.drawBitmap(mBubbleBitmap, matrix, null);
        mMatrixPool.returnObject(matrix);

        Paint paint = mPaintPool.borrowObject();
        paint.setColorFilter(mDarkSlate);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(mRegularTextSize);
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.brandon_medium));

        String temperature = TempUtil.formattedTemperature(mThermostat.getDisplayTemperatureValue("temperature").doubleValue());

        // position of the temperature text along the dial
        float w = (float) (getMeasuredWidth() * 0.43);
        float radians = (float) (mTempPosition * Math.PI / 180);
        float startX = (float) (w * Math.cos(radians) + mCenter.x);
        float startY = (float) (w * Math.sin(radians) + mCenter.y);
        Rect temperatureRect = new Rect();
        // Half the height of a digit "8" is added to the baseline so the digits sit vertically
        // centred on the computed point.
        paint.getTextBounds("8", 0, 1, temperatureRect);

        canvas.drawText(temperature, startX, startY + temperatureRect.height() / 2, paint);
        mPaintPool.returnObject(paint);
    }

    /**
     * Heat mode shows only the min handle, cool only the max, auto both, and any other mode
     * neither. A handle is tinted only when both are shown and its value is not mixed; a lone
     * handle keeps the bitmap's own colours.
     */
    public final void drawToggles(Canvas canvas) {
        if (controlsDisabled())
            return;
        boolean auto = "auto".equals(mMode);
        boolean heat = "heat_only".equals(mMode);
        boolean cool = "cool_only".equals(mMode);

        mMinToggle.enabled = heat || auto;
        mMaxToggle.enabled = cool || auto;

        ColorFilter minFilter = mRed;
        ColorFilter maxFilter = mBlue;

        mMinToggle.drawTo(canvas, (!mMaxToggle.enabled || mMixedMinTemp) ? null : minFilter);
        mMaxToggle.drawTo(canvas, (!mMinToggle.enabled || mMixedMaxTemp) ? null : maxFilter);
    }

    /**
     * Marks the view clickable and loads bitmaps, colour filters and text size once.
     */
    public final void init() {
        setClickable(true);
        Resources res = getResources();
        mHandleBitmap = BitmapFactory.decodeResource(res, R.drawable.nest_main_dial_handle);
        mBubbleBitmap = BitmapFactory.decodeResource(res, R.drawable.nest_main_dial_bubble);
        mRed = Utils.getColorFilter(res.getColor(R.color.wink_red));
        mBlue = Utils.getColorFilter(res.getColor(R.color.wink_blue));
        mWhite = Utils.getColorFilter(res.getColor(R.color.white));
        mLightSlate = Utils.getColorFilter(res.getColor(R.color.wink_light_slate));
        mLightSlate40 = Utils.getColorFilter(res.getColor(R.color.wink_light_slate_40));
        mDarkSlate = Utils.getColorFilter(res.getColor(R.color.wink_dark_slate));
        mBlack60 = Utils.getColorFilter(res.getColor(R.color.black_60));
        mRegularTextSize = res.getDimension(R.dimen.regular_text_size);
    }

    public void setMixedMinTemp(boolean m) {
        mMixedMinTemp = m;
    }

    public void setMixedMaxTemp(boolean m) {
        mMixedMaxTemp = m;
    }

    /**
     * Reads the mode from the device when none has been set yet.
     */
    public final boolean isAutoMode() {
        if (mMode == null) {
            mMode = mThermostat.getDisplayStringValue("mode");
        }
        return "auto".equals(mMode);
    }

    /**
     * Blue for cool, red for heat, light slate for auto and eco, and the black_60 filter for any
     * other mode.
     */
    public final ColorFilter colorForMode(String mode) {
        ColorFilter filter;
        if ("cool_only".equals(mode))
            filter = mBlue;
        else if ("heat_only".equals(mode))
            filter = mRed;
        else if ("auto".equals(mode) || "eco".equals(mode))
            filter = mLightSlate;
        else {
            filter = mBlack60;
        }
        return filter;
    }

    /**
     * Cool mode draws the arc only when the room is at or above the max set point, and heat mode
     * only when it is at or below the min. Values from an ongoing drag win over stored ones. Auto
     * and eco always draw; other modes, and cool or heat with a missing value, do not.
     */
    public final boolean shouldDrawArc() {
        if (controlsDisabled())
            return false;
        Double currentTemp = mThermostat.getDisplayTemperatureValue("temperature");
        Double minSetPoint = mMinToggle.set_point, maxSetPoint = mMaxToggle.set_point;
        if (minSetPoint == null) {
            minSetPoint = mThermostat.getDisplayTemperatureValue("min_set_point");
        }
        if (maxSetPoint == null) {
            maxSetPoint = mThermostat.getDisplayTemperatureValue("max_set_point");
        }
        if ("cool_only".equals(mMode) && maxSetPoint != null && currentTemp != null) {
            return (currentTemp >= maxSetPoint);
        } else if ("heat_only".equals(mMode) && minSetPoint != null && currentTemp != null) {
            return (currentTemp <= minSetPoint);
        } else {
            // auto and eco mode
            return "auto".equals(mMode) || "eco".equals(mMode);
        }
    }

    /**
     * Returns the nearest tick's angle, or the input unchanged when it lies outside the dial.
     */
    public final float snap(float angle) {
        int index = nearestTickIndex(angle);
        if (index >= 0) {
            return mTicks[index].angle;
        }
        return angle;
    }

    /**
     * Both ends are inclusive, so the ticks under the handles are lit too.
     */
    public final boolean tickWithinArc(Tick tick) {
        Float startAngle = arcStart();
        Float endAngle = arcEnd();
        if (startAngle == null || endAngle == null)
            return false;
        return tick.angle >= arcStart() && tick.angle <= arcEnd();
    }

    /**
     * Accepts a move only if the touch is within STROKE_WIDTH of the ring, the angle lies within
     * the allowed ticks, and it does not reach or pass the other enabled handle. In auto mode the
     * range loses the deadband at one end: dragging max on the Fahrenheit dial starts at tick 3,
     * 135 + 3 × 6.75 = 155.25 degrees.
     */
    public final boolean validPosition(float x, float y, float tempAngle) {
        double r = Utils.distance(mCenter.x, mCenter.y, x, y);
        if (r > mRadius + STROKE_WIDTH) {
            return false;
        } else if (r < mRadius - STROKE_WIDTH) {
            return false;
        }

        int startTick = 0;
        int endTick = mTicks.length - 1;

        if (mMode.equals("auto") && mDraggingToggle == mMaxToggle) {
            startTick += getDeadband();
        }

        if (mMode.equals("auto") && mDraggingToggle == mMinToggle) {
            endTick -= getDeadband();
        }

        if (tempAngle < mTicks[startTick].angle || tempAngle > mTicks[endTick].angle) {
            return false;
        }

        if (mDraggingToggle == mMaxToggle && mMinToggle.enabled && mMinToggle.angle != null) {
            if (tempAngle <= mMinToggle.angle) {
                return false;
            }
        } else if (mDraggingToggle == mMinToggle && mMaxToggle.enabled && mMaxToggle.angle != null) {
            if (tempAngle >= mMaxToggle.angle) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the event unconsumed when controls are off or in eco mode.
        if (controlsDisabled() || "eco".equals(mMode)) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(e);
        // Coordinates come from the pointer that caused this action.
        int actionIndex = MotionEventCompat.getActionIndex(e);
        float tx = MotionEventCompat.getX(e, actionIndex);
        float ty = MotionEventCompat.getY(e, actionIndex);

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Moves apply only to a handle grabbed on down; rejected positions leave it at its
                // last valid tick.
                if (mDraggingToggle != null) {
                    float newTempAngle = (float) angleFromOrigin(tx, ty);
                    newTempAngle = snap(newTempAngle);
                    if (validPosition(tx, ty, newTempAngle)) {
                        mDraggingToggle.set(newTempAngle);
                        if (mDraggingToggle == mMinToggle) {
                            onChangeMinSetPoint();
                            invalidate();
                        } else if (mDraggingToggle == mMaxToggle) {
                            onChangeMaxSetPoint();
                            invalidate();
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_DOWN: {
                // The min handle is checked first, so it wins where the hit squares overlap.
                // Paging is turned off while dragging so sideways moves don't swipe pages.
                // Returning true even with no handle keeps the rest of the gesture coming to this
                // view.
                mMixedMinTemp = false;
                mMixedMaxTemp = false;
                if (mMinToggle.hitting((int) tx, (int) ty)) {
                    mDraggingToggle = mMinToggle;
                } else if (mMaxToggle.hitting((int) tx, (int) ty)) {
                    mDraggingToggle = mMaxToggle;
                } else {
                    mDraggingToggle = null;
                }
                if (mDraggingToggle != null && mPagerFragment != null) {
                    mPagerFragment.setPagingEnabled(false);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a gesture that dragged a handle turns paging back on and commits its set
                // points.
                if (mDraggingToggle != null) {
                    mDraggingToggle = null;
                    if (mPagerFragment != null) {
                        mPagerFragment.setPagingEnabled(true);
                    }
                    onUpdate();
                }
                return true;
            }
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Geometry is recomputed from the measured size on every draw, and ticks are rebuilt so a
        // unit change takes effect.
        mCenter.x = getMeasuredWidth() / 2;
        mCenter.y = getMeasuredHeight() / 2;
        mRadius = getMeasuredWidth() * 0.33f;
        mBounds.set(mCenter.x - mRadius, mCenter.y - mRadius, mCenter.x + mRadius, mCenter.y + mRadius);
        mOrigin.set(mBounds.right, mCenter.y);
        mSouth.set(mCenter.x, mBounds.bottom);
        calculateTicks();

        // Update min toggle
        Double min = mThermostat.getDisplayTemperatureValue("min_set_point");
        // Eco mode shows the eco set points instead.
        if ("eco".equals(mMode)) {
            min = mThermostat.getDisplayTemperatureValue("eco_min_set_point");
        }
        if (mMixedMinTemp) {
            UnitConfiguration preferredUnits = User.getPreferredUnits();
            if (preferredUnits.getTemperatureUnit().equals("f")) {
                min = (MIN_MAX_F[0] + MIN_MAX_F[1]) / 2;
            } else {
                min = (MIN_MAX_C[0] + MIN_MAX_C[1]) / 2;
            }
        }
        // Only an unplaced handle is seeded, so a dragged position is not overwritten until
        // setThermostat clears it. The value is mapped from mMinTemp..mMaxTemp onto 135..405 and
        // snapped; 70 F lands at 135 + 20 × 6.75 = 270, the top.
        if (mMinToggle.angle == null && min != null) {
            float angle = (float) Utils.mapDouble(min, mMinTemp, mMaxTemp, 135d, 405d);
            mMinToggle.set(snap(angle));
        }

        // Update max toggle
        Double max = mThermostat.getDisplayTemperatureValue("max_set_point");
        if ("eco".equals(mMode)) {
            max = mThermostat.getDisplayTemperatureValue("eco_max_set_point");
        }
        if (mMixedMaxTemp) {
            UnitConfiguration preferredUnits = User.getPreferredUnits();
            if (preferredUnits.getTemperatureUnit().equals("f")) {
                max = (MIN_MAX_F[0] + MIN_MAX_F[1]) / 2;
            } else {
                max = (MIN_MAX_C[0] + MIN_MAX_C[1]) / 2;
            }
        }
        // Seeded the same way as the min handle.
        if (mMaxToggle.angle == null && max != null) {
            float angle = (float) Utils.mapDouble(max, mMinTemp, mMaxTemp, 135d, 405d);
            mMaxToggle.set(snap(angle));
        }

        // Update temperature dial
        Double temp = mThermostat.getDisplayTemperatureValue("temperature");
        if (temp != null) {
            // The reading is truncated to a whole degree and passed with the range ends to
            // BaseUtils.middle before mapping, then snapped to a tick.
            temp = Double.valueOf(BaseUtils.middle(temp.intValue(), (int) mMinTemp, (int) mMaxTemp));
            float angle = (float) Utils.mapDouble(temp, mMinTemp, mMaxTemp, 135d, 405d);
            mTempPosition = snap(angle);
        }

        // Update powered status
        if (mPowered == null) {
            // Powered and away flags come from the device only the first time; later changes
            // arrive through setPowered and setUsersAway.
            mPowered = mThermostat.getDisplayBooleanValue("powered");
        }

        if (mUsersAway == null) {
            mUsersAway = mThermostat.getDisplayBooleanValue("users_away", true);
        }

        // Draw order
        drawArc(canvas);
        // Ticks are painted over the arc, handles over the ticks, and the bubble last, on top.
        drawTicks(canvas);
        drawToggles(canvas);
        if (mDrawBubble)
            drawBubble(canvas);
    }

    /**
     * When switching into auto from cool or heat with the handles touching or crossed, moves
     * handles to restore the deadband, reports the set points and commits them. From cool, max at
     * index 1 with deadband 3 leaves no room below, so max goes to index 3 and min to 0; otherwise
     * min goes the deadband below max.
     */
    public final void sanityCheckModeTransition(String oldMode, String newMode) {
        if (!"auto".equals(newMode) || mMinToggle.angle == null || mMaxToggle.angle == null) {
            return;
        }

        if ("cool_only".equals(oldMode)) {
            if (mMinToggle.angle >= mMaxToggle.angle) {
                int maxSnapIndex = nearestTickIndex(mMaxToggle.angle);
                if (maxSnapIndex - getDeadband() < 0) {
                    mMaxToggle.set(mTicks[getDeadband()].angle);
                    mMinToggle.set(mTicks[0].angle);
                    onChangeMaxSetPoint();
                } else {
                    mMinToggle.set(mTicks[maxSnapIndex - getDeadband()].angle);
                }
                onChangeMinSetPoint();
                onUpdate();
            }
        } else if ("heat_only".equals(oldMode)) {
            // From heat, a Fahrenheit min at index 39 (89) has no room above, so min drops to
            // index 36 and max takes 39; otherwise max goes the deadband above min.
            if (mMaxToggle.angle <= mMinToggle.angle) {
                int minSnapIndex = nearestTickIndex(mMinToggle.angle);
                if (minSnapIndex + getDeadband() >= mTicks.length) {
                    mMinToggle.set(mTicks[minSnapIndex - getDeadband()].angle);
                    mMaxToggle.set(mTicks[minSnapIndex].angle);
                    onChangeMinSetPoint();
                } else {
                    mMaxToggle.set(mTicks[minSnapIndex + getDeadband()].angle);

                }
                onChangeMaxSetPoint();
                onUpdate();
            }
        }
    }


    /**
     * Binds a device: reads its mode and powered state and unplaces both handles so the next draw
     * seeds them from it. STROKE_WIDTH is static, so the 75 or 100 chosen here applies to every
     * instance.
     */
    public void setThermostat(WinkDevice thermostat, boolean isNest) {
        mThermostat = thermostat;
        mMode = thermostat.getDisplayStringValue("mode");
        boolean powered = thermostat.getDisplayBooleanValue("powered");
        setPowered(powered);
        this.mMinToggle.set(null);
        this.mMaxToggle.set(null);
        STROKE_WIDTH = isNest ? 75 : 100;
        invalidate();
    }

    /**
     * Receives each set point change during a drag and one commit notice from onUpdate.
     */
    public interface OnThermostatUpdateListener {
        void onChangeMinSetPoint(double temp);

        void onChangeMaxSetPoint(double temp);

        void onThermostatUpdate();
    }

    /**
     * Pager whose paging is paused while a handle is dragged.
     */
    public void setPagerFragment(BaseDevicePagerFragment pagerFragment) {
        mPagerFragment = pagerFragment;
    }

    public void hideBubble() {
        mDrawBubble = false;
        invalidate();
    }

    public void showBubble() {
        mDrawBubble = true;
        invalidate();
    }
}
