package com.ralrevik.android.wink.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.util.ColorUtil;
import com.ralrevik.android.wink.core.R;

public class ColorTemperatureView extends View {

    public int[] mColors; // color values of each color stop
    public int[] mTemperatures; // corresponding temperature values for each color stop
    public float[] mColorPositions; // corresponding percentages for each color stop

    public int mMinKelvin = 2700; // in Kelvin
    public int mMaxKelvin = 6500; // in Kelvin
    public int mMinMaxKelvin = 0; //Set to > 0 to limit the min range based on max kelvin setting
    public int mMaxMinKelvin = 0; //Set to > 0 to limit the max range based on min kelvin setting
    public int mSelectedKelvin = 5000; //Selected temperature within range

    public int mArcThickness; // in pixels
    public int mLabelKelvinTextSize; // in pixels
    public int mLabelTypeTextSize; // in pixels

    /** Paint objects */
    public Paint mSweepGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mTemperatureLabelCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mTemperatureLabelTypePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mTemperatureLabelKelvinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SweepGradient mSweepGradient;

    /** Points and rects */
    public Path mArcPath = new Path();
    public Region mArcRegion = new Region();
    public Point mStartPoint = new Point(); // start point of the arc
    public Point mEndPoint = new Point(); // end point of the arc
    public Point mDraggableThumbPoint = new Point();
    public Point mMinMaxPoint = new Point(); //Minimum kelvin point on arc when dragging max Kelvin thumb
    public Point mMaxMinPoint = new Point(); //Maximum kelvin point on arc when dragging min Kelvin thumb

    /** Draggable thumb for selecting color temperatures */
    public Drawable mDraggableThumb; // draggable thumb

    public Rect mRect = new Rect();
    public RectF mRectF = new RectF();

    public Path mDashedPath = new Path();

    /** Bitmaps */
    public Bitmap mGradientBitmap;
    public Canvas mGradientCanvas;

    public Bitmap mArcBitmap;
    public Canvas mArcCanvas;

    public Bitmap mArcGradientResultBitmap;
    public Canvas mArcGradientResultCanvas;

    public Paint mBitmapPaint = new Paint();

    /** The diameter of the view. Since the view will always be a square shape, both width and height will be the same value */
    public int mDiameter;

    /** Center points */
    public int mCenterX;
    public int mCenterY;
    public int mRadius;

    public Paint mDashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Labels
     */
    public static final int[] COLOR_TEMP_LABEL_VALUES = new int[] {2700, 3000, 3500, 4100, 5000, 6500};
    /**
     * Parallel to COLOR_TEMP_LABEL_VALUES: entry i names the band that starts at value i, so both
     * arrays must keep the same length.
     */
    public static final int[] COLOR_TEMP_LABELS = new int[] {
            R.string.color_temperature_warm_white,
            R.string.color_temperature_soft_white,
            R.string.color_temperature_natural_white,
            R.string.color_temperature_cool_white,
            R.string.color_temperature_daylight,
            R.string.color_temperature_overcast
    };

    public int mLabel = 0; // The current index of color label temp that is selected
    public boolean mEnabled = true;

    public ColorTemperatureView(Context context) {
        super(context);
        init();
    }

    public ColorTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorTemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Calculate color temperatures used by the Sweep Gradient and also the color values (int values)
     * for each of the Color Stops. Color Stops are Color indexes based on percentages of the full circle starting from 0 degrees
     */
    public final void createTemperaturesAndColors() {
        // Calculate color values with the given temperature range
        ColorUtil.ColorTemperatures colors = ColorUtil.getTemperaturesAndColors(mMinKelvin, mMaxKelvin);
        mColors = colors.colors;
        mColorPositions = colors.colorPositions;
        mTemperatures = colors.temperatures;
    }

    /**
     * Calculate a point on an Arc, given arc center point, arc radius and the degree of the point on the Arc
     * @param centerX - X value of the Arc's center point
     * @param centerY - Y value of the Arc's center point
     * @param radius - Radius of the Arc
     * @param angleInDegrees - The angle of the point on the Arc in degrees
     * @return - The calculated point on the Arc
     */
    public final Point calculatePointOnArc(int centerX, int centerY, int radius, float angleInDegrees) {
        Point point = new Point();
        // Screen y grows downward, so positive angles run clockwise from 3 o'clock. Example:
        // centre (500, 500), radius 478 and 125 degrees give (226, 892), the lower-left end of the
        // arc.
        int x = (int)Math.round(centerX + radius * Math.cos(angleInDegrees * (Math.PI / 180)));
        int y = (int)Math.round(centerY + radius * Math.sin(angleInDegrees * (Math.PI / 180)));
        point.x = x;
        point.y = y;
        return point;
    }


    /**
     * Gets the normalized angle based on the Arc angle ranges
     * It's used to normalize a given angle with the possible angle range
     * that the Arc uses starting at 0 degrees
     * @param angleInDegrees - Angle in degrees
     * @return - Normalized angle in degrees based on Arc start and end angle ranges starting at 0 degrees
     */
    public final double getNormalizedAngle(double angleInDegrees) {
        // Shifts a screen angle so that the arc start at 125 degrees (the 113 degree gradient
        // rotation plus 12) becomes 0, wrapping the negative results that atan2 produces. For
        // example, a touch straight up gives -90, then -90 - 125 = -215, then +360 = 145, the
        // middle of the 290 degree band. The arc end at 55 gives 290.
        angleInDegrees = angleInDegrees - 113 - 12;
        if (angleInDegrees < 0) {
            angleInDegrees += 360;
        }
        return angleInDegrees;
    }

    /**
     * Gets the angle in degrees for a temperature value
     * @param temperature - The temperature in Kelvin
     * @return - The angle in degrees
     */
    public final float getAngleInDegreesForTemperature(int temperature) {

        // Until the colour stops exist, every temperature maps to the arc start.
        if(mTemperatures == null) {
            return 0F;
        }

        // Gives an angle relative to the arc start, from 0 at the first temperature stop to 290 at
        // the last; callers add 125 to get a screen angle. With stops from 2700 to 6500, 5000
        // gives 2300 / 3800 * 290, about 175.5 degrees.
        float tempRange = mTemperatures[mTemperatures.length - 1] - mTemperatures[0];
        float tempPercentage = (temperature - mTemperatures[0]) / tempRange;
        float angleRange = 290F;
        float angle = tempPercentage * angleRange;
        return angle;
    }

    /**
     * Gets the color temperature value in Kelvin when given a circular angle in degrees
     * @param angleInDegrees - The angle in degrees
     * @return - The calculated color temperature in Kelvin
     */
    public final int getKelvinFromAngle(double angleInDegrees) {
        // Inverse of getAngleInDegreesForTemperature, but with no null check, so mTemperatures
        // must already be set. The int cast truncates. With stops from 2700 to 6500, an angle of
        // 145 gives 2700 + 3800 * 0.5 = 4650.
        float tempRange = mTemperatures[mTemperatures.length - 1] - mTemperatures[0];
        int result = mTemperatures[0] + (int)(tempRange * (float)(angleInDegrees / 290.0));
        // Angles beyond either stop, or a range narrower than the stops, are pinned to
        // mMinKelvin..mMaxKelvin.
        if(result > mMaxKelvin) {
            result = mMaxKelvin;
        } else if(result < mMinKelvin) {
            result = mMinKelvin;
        }
        return result;
    }

    /**
     * Initialize default values and Paint objects
     */
    public final void init() {

        Resources resources = getResources();

        mArcThickness = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.getDisplayMetrics());
        mLabelTypeTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.getDisplayMetrics());
        mLabelKelvinTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.getDisplayMetrics());

        //Center arc
        mArcPaint.setColor(Color.WHITE);

        //Sweep gradient around the outside of the arc
        mSweepGradientPaint.setDither(true);

        //Circle indicating a known color temperature
        mTemperatureLabelCirclePaint.setColor(0x32000000);

        //Text label showing the color temperature as a word type (ie. Cool White, Warm White)
        mTemperatureLabelTypePaint.setColor(resources.getColor(R.color.wink_dark_slate));
        mTemperatureLabelTypePaint.setTextSize(mLabelTypeTextSize);
        mTemperatureLabelTypePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        //Text label showing the color temperature in Kelvin
        mTemperatureLabelKelvinPaint.setColor(resources.getColor(R.color.wink_light_slate));
        mTemperatureLabelKelvinPaint.setTextSize(mLabelKelvinTextSize);
        mTemperatureLabelKelvinPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        //Dashed line, shown when the min or max kelvin temp is set
        mDashedLinePaint.setColor(0x32000000);
        mDashedLinePaint.setStyle(Paint.Style.STROKE);
        mDashedLinePaint.setStrokeWidth(5F);
        mDashedLinePaint.setPathEffect(new DashPathEffect( new float[] { 10, 3 }, 0));

        // Shared by the live thumb and the faded limit thumbs in onDraw, so its bounds and alpha
        // are set before every draw.
        mDraggableThumb = getResources().getDrawable(R.drawable.tunable_picker);

        // Initialize with default values
        createTemperaturesAndColors();
    }

    /**
     * Initialize all Bitmaps and associated image Canvas objects.
     * Must be called after the View's mDiameter property has been set
     */
    public final void initBitmaps() {
        // Create bitmaps
        mGradientBitmap = Bitmap.createBitmap(mDiameter, mDiameter, Bitmap.Config.ARGB_8888);
        // All three bitmaps share one size, so drawResult can overlay them at (0, 0).
        mArcBitmap = Bitmap.createBitmap(mDiameter, mDiameter, Bitmap.Config.ARGB_8888);
        mArcGradientResultBitmap = Bitmap.createBitmap(mDiameter, mDiameter, Bitmap.Config.ARGB_8888);

        //Assign the bitmaps to their associated Canvas objects
        mGradientCanvas = new Canvas(mGradientBitmap);
        mArcCanvas = new Canvas(mArcBitmap);
        mArcGradientResultCanvas = new Canvas(mArcGradientResultBitmap);
    }

    /**
     * Creates the colored Sweep Gradient using the
     * pre-calculated color temperature values
     */
    public final void createSweepGradient() {

        // The shader rotates along with the canvas in drawGradient, so colour position 0 lands at
        // 113 degrees, 12 degrees ahead of the arc start.
        SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY, mColors, mColorPositions);
        mSweepGradient = sweepGradient;

        // Set the Sweep Gradient to the Sweep Gradient Paint instance
        mSweepGradientPaint.setShader(sweepGradient);

    }

    /**
     * Builds the Arc path (a 290 degree band with rounded ends)
     * and the touch region outlining it
     */
    public final void createArcPath() {

        // Reset the Path
        mArcPath.reset();

        //Outer edge of the arc, giving it some height
        RectF bounds = new RectF(0, 0, mDiameter, mDiameter);

        //Inner edge of the arc
        RectF innerBounds = new RectF(mArcThickness, mArcThickness, mDiameter - mArcThickness, mDiameter - mArcThickness);

        //Draw the arc starting at 125 degrees and sweep for 290 degrees
        //This is the outer curve
        mArcPath.arcTo(bounds, 125F, 290F);

        //This connects the inner and outer curves. First part of it is a line, done by adjusting the angle by -290
        //This is the inner curve, done in reverse so the path can be filled. Starts at 415 degrees
        mArcPath.arcTo(innerBounds, 415F, -290F);

        //Draw the arc bounds
        //Pill shape on the beginning curve
        mArcPath.addCircle(mStartPoint.x, mStartPoint.y, mArcThickness / 2, Path.Direction.CW);

        //Pill shape on the ending curve
        mArcPath.addCircle(mEndPoint.x, mEndPoint.y, mArcThickness / 2, Path.Direction.CW);

        //Close the path
        mArcPath.close();

        // Create a new region outlining the Arc path
        mArcRegion.setPath(mArcPath, new Region(new Rect(0, 0, getWidth(), getHeight())));
    }

    /**
     * Draws the gradient onto the gradient bitmap
     */
    public final void drawGradient() {
        // The bitmaps exist only after the first onSizeChanged. Setters called before layout reach
        // here and draw nothing.
        if(mGradientCanvas == null) {
            return;
        }

        // Saved so that restore undoes the rotation and later draws on this canvas are unrotated.
        mGradientCanvas.save();

        /**
         * NOTE: The gradient does not start at 0 degrees, so the Canvas is rotated
         * by 113 degrees to align it with the arc.
         * From there an arc rect starting at 0 degrees is drawn with a sweep angle
         * of 315 degrees, using the center.
         */
        mGradientCanvas.rotate(113, (getWidth()/2), getHeight()/2);
        // The wedge spans 113 to 428 degrees. It overhangs the 125 to 415 band by 12 and 13
        // degrees, so the rounded end caps are coloured too.
        RectF gradientRect = new RectF(0, 0, mDiameter, mDiameter);
        mGradientCanvas.drawArc(gradientRect, 0F, 315F, true, mSweepGradientPaint);

        //Restore the Canvas object back to normal rotation and original size
        mGradientCanvas.restore();
    }

    /**
     * Draws the Arc path onto the Arc Canvas object
     */
    public final void drawArc() {
        if(mArcCanvas == null) {
            return;
        }

        //Draw the arc path
        mArcCanvas.drawPath(mArcPath, mArcPaint);
    }

    /**
     * Draws our gradient and arc bitmap as a merged bitmap
     * onto the resulting output bitmap Canvas
     */
    public final void drawResult() {
        if(mArcGradientResultCanvas == null) {
            return;
        }

        //Draw the gradient and arc onto the final arc gradient canvas
        mArcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The gradient goes down first. The arc bitmap is then drawn with DST_IN, which keeps the
        // gradient only where the arc has alpha. So the white arc colour is irrelevant and only
        // its shape masks the gradient to the band.
        mArcGradientResultCanvas.drawBitmap(mGradientBitmap, 0, 0, null);
        mArcGradientResultCanvas.drawBitmap(mArcBitmap, 0, 0, mArcPaint);
        // Cleared again because drawArc uses the same mArcPaint and must paint the arc normally.
        mArcPaint.setXfermode(null);
    }

    /**
     * Create the sweep gradient and draw the gradient + arc canvas objects
     */
    public final void createAndDrawGradientAndArc() {
        // Create the Sweep Gradient
        createSweepGradient();

        // Draw the Gradient onto its bitmap
        drawGradient();

        // Create the path for the Arc
        createArcPath();

        // Draw the Arc onto its bitmap
        drawArc();

        // Draw both the gradient and arc bitmap onto the final output bitmap
        drawResult();

        // Re-draw our view upon property changes
        invalidate();
    }

    /**
     * Update the draggable thumb location and the min/max limit points
     * based on their temperatures.
     */
    public final void updateThumbPoint() {
        // 113 + 12 = 125 turns the relative angle into the screen angle of the arc start, the same
        // offset onDraw uses.
        float angleInDegrees = getAngleInDegreesForTemperature(mSelectedKelvin) + 113F + 12F;
        mDraggableThumbPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, angleInDegrees);

        // A limit of 0 means unset, so its point is left as it was.
        if (mMaxMinKelvin > 0) {
            angleInDegrees = getAngleInDegreesForTemperature(mMaxMinKelvin) + 113F + 12F;
            mMaxMinPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, angleInDegrees);
        }

        if (mMinMaxKelvin > 0) {
            angleInDegrees = getAngleInDegreesForTemperature(mMinMaxKelvin) + 113F + 12F;
            mMinMaxPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, angleInDegrees);
        }
    }

    /**
     * Sets the selected Kelvin value
     * It will also set the mLabel index to be used for rendering proper color temperature text
     * @param selectedKelvin
     */
    public void setSelectedKelvin(int selectedKelvin) {
        // If it is still the same only update the thumb point and label
        if(selectedKelvin == mSelectedKelvin) {
            // onSizeChanged relies on this branch. It passes the current value only to reposition
            // the thumb for the new centre and radius.
            updateThumbPoint();
            updateLabel();
            return;
        }

        mSelectedKelvin = selectedKelvin;
        // ColorUtil receives only the range, not the selected value. The thumb is placed after the
        // redraw.
        createTemperaturesAndColors();
        createAndDrawGradientAndArc();
        updateThumbPoint();
        updateLabel();
    }

    public void setKelvinRange(int minKelvin, int maxKelvin) {
        // Neither branch moves the thumb or re-clamps mSelectedKelvin; that happens on the next
        // setSelectedKelvin or touch.
        if(minKelvin == mMinKelvin && maxKelvin == mMaxKelvin) {
            return;
        }

        mMinKelvin = minKelvin;
        mMaxKelvin = maxKelvin;
        createTemperaturesAndColors();
        createAndDrawGradientAndArc();
    }

    public int getSelectedKelvin() {
        return mSelectedKelvin;
    }

    public void setOnTemperatureChangedListener(OnTemperatureChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mDiameter = w; // NOTE: w will always be the same as h since only a square shape view is used for this View.
        // Capped at 1500 px, so each of the three ARGB_8888 bitmaps is at most 1500 × 1500 × 4 =
        // 9,000,000 bytes. Past the cap, the drawing fills only the top-left 1500 px square.
        if(mDiameter > 1500) {
            mDiameter = 1500;
        }

        // Get the center points
        mCenterX = mCenterY = mDiameter/2;

        // Get the radius
        mRadius = (mDiameter / 2) - (mArcThickness / 2);

        // The radius runs along the middle of the band: a diameter of 1000 and a 44 px band give
        // 500 - 22 = 478. These end points must exist before createArcPath, which caps the band
        // with circles around them.
        mStartPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, 125F);
        mEndPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, 415F);

        // Check if the bitmaps need to be recycled first
        if(mGradientBitmap != null) {
            // Recycled before initBitmaps replaces the references, so the pixel memory is released
            // on every resize.
            mGradientBitmap.recycle();
            mGradientBitmap = null;
        }

        if(mArcBitmap != null) {
            mArcBitmap.recycle();
            mArcBitmap = null;
        }

        if(mArcGradientResultBitmap != null) {
            mArcGradientResultBitmap.recycle();
            mArcGradientResultBitmap = null;
        }

        // Initialize the bitmaps
        initBitmaps();

        // Create the sweep gradient and draw the gradient + arc canvas objects
        createAndDrawGradientAndArc();

        // Update the thumb position for the selected temperature
        setSelectedKelvin(mSelectedKelvin);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnabled = enabled;
        // Zero duration applies the alpha at once. At 0.2 the view is dimmed while mEnabled blocks
        // touches.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", enabled ? 1.0f : 0.2f);
        anim.setDuration(0);
        anim.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the bitmap onto this View
        if(mArcGradientResultBitmap != null) {
            canvas.drawBitmap(mArcGradientResultBitmap, 0, 0, mBitmapPaint);
        }

        //Draw a small circle on the arc at each known color temperature within the range
        for (int i = 0; i < COLOR_TEMP_LABEL_VALUES.length; i++) {
            // Only label values within the current range get a dot. The +125 offset places them on
            // the arc like the thumb.
            if (COLOR_TEMP_LABEL_VALUES[i] >= mMinKelvin && COLOR_TEMP_LABEL_VALUES[i] <= mMaxKelvin) {
                float angleInDegrees = getAngleInDegreesForTemperature(COLOR_TEMP_LABEL_VALUES[i]) + 125F;
                Point thumbPoint = calculatePointOnArc(mCenterX, mCenterY, mRadius, angleInDegrees);
                canvas.drawCircle(thumbPoint.x, thumbPoint.y, mArcThickness / 8, mTemperatureLabelCirclePaint);
            }
        }

        // mLabel must stay a valid index into COLOR_TEMP_LABELS; updateLabel keeps it between 0
        // and 5.
        String label = getContext().getString(COLOR_TEMP_LABELS[mLabel]);
        String kelvinLabel = mSelectedKelvin + "K";
        // mRect holds the text bounds here and the thumb bounds further down, so y and y2 must be
        // computed before the thumbs overwrite it.
        mTemperatureLabelTypePaint.getTextBounds(label, 0, label.length(), mRect);
        float w1 = mTemperatureLabelTypePaint.measureText(label);
        float w2 = mTemperatureLabelKelvinPaint.measureText(kelvinLabel);
        int x1 = (int) (mCenterX - w1/2);
        // The type label's baseline sits half a text height above centre and the Kelvin text one
        // text height below it, centring the pair vertically.
        int y = mCenterY - mRect.height()/2;
        canvas.drawText(label, x1, y, mTemperatureLabelTypePaint);
        int x2 = (int) (mCenterX - w2/2);
        int y2 = y + mRect.height();
        canvas.drawText(kelvinLabel, x2, y2, mTemperatureLabelKelvinPaint);


        // mMinMaxPoint comes from updateThumbPoint, so setMinMaxKelvin must run before this draws.
        if (mMinMaxKelvin > 0 && mMinMaxKelvin < mMaxKelvin && mDraggableThumb != null) {

            mRectF.left = mMinMaxPoint.x - mArcThickness/2;
            mRectF.right = mRectF.left + mArcThickness;
            mRectF.top = mMinMaxPoint.y - mArcThickness/2;
            mRectF.bottom = mRectF.top + mArcThickness;

            float angleInDegrees = getAngleInDegreesForTemperature(mMinMaxKelvin) + 125F;
            mDashedPath.rewind();
            // The box is one band thickness around the limit point. Starting at the radial angle
            // and sweeping +180 draws the half circle on the clockwise side, towards higher
            // temperatures.
            mDashedPath.addArc(mRectF, angleInDegrees, 180F);
            canvas.drawPath(mDashedPath, mDashedLinePaint);

            // Draw draggable thumb
            if (mSelectedKelvin > mMinMaxKelvin) {
                int intrinsicWidth = mDraggableThumb.getIntrinsicWidth();
                int intrinsicHeight = mDraggableThumb.getIntrinsicHeight();

                mRect.left = mMinMaxPoint.x - (intrinsicWidth / 2);
                mRect.right = mRect.left + intrinsicWidth;
                mRect.top = mMinMaxPoint.y - (intrinsicHeight / 2);
                mRect.bottom = mRect.top + intrinsicHeight;

                mDraggableThumb.setBounds(mRect);
                mDraggableThumb.setAlpha(100);
                mDraggableThumb.draw(canvas);
                mDraggableThumb.setAlpha(255);
            }
        }


        if (mMaxMinKelvin > 0 && mMaxMinKelvin > mMinKelvin && mDraggableThumb != null) {

            mRectF.left = mMaxMinPoint.x - mArcThickness/2;
            mRectF.right = mRectF.left + mArcThickness;
            mRectF.top = mMaxMinPoint.y - mArcThickness/2;
            mRectF.bottom = mRectF.top + mArcThickness;

            float angleInDegrees = getAngleInDegreesForTemperature(mMaxMinKelvin) + 125F;
            mDashedPath.rewind();
            // Sweeping -180 puts the half circle on the counter-clockwise side, towards lower
            // temperatures.
            mDashedPath.addArc(mRectF, angleInDegrees, -180F);
            canvas.drawPath(mDashedPath, mDashedLinePaint);

            // Draw draggable thumb
            if (mSelectedKelvin < mMaxMinKelvin) {
                int intrinsicWidth = mDraggableThumb.getIntrinsicWidth();
                int intrinsicHeight = mDraggableThumb.getIntrinsicHeight();

                mRect.left = mMaxMinPoint.x - (intrinsicWidth / 2);
                mRect.right = mRect.left + intrinsicWidth;
                mRect.top = mMaxMinPoint.y - (intrinsicHeight / 2);
                mRect.bottom = mRect.top + intrinsicHeight;

                mDraggableThumb.setBounds(mRect);
                mDraggableThumb.setAlpha(100);
                mDraggableThumb.draw(canvas);
                mDraggableThumb.setAlpha(255);
            }
        }

        // Draw draggable thumb
        if (mDraggableThumbPoint != null && mDraggableThumb != null) {
            int intrinsicWidth = mDraggableThumb.getIntrinsicWidth();
            int intrinsicHeight = mDraggableThumb.getIntrinsicHeight();

            mRect.left = mDraggableThumbPoint.x - (intrinsicWidth / 2);
            mRect.right = mRect.left + intrinsicWidth;
            mRect.top = mDraggableThumbPoint.y - (intrinsicHeight / 2);
            mRect.bottom = mRect.top + intrinsicHeight;

            mDraggableThumb.setBounds(mRect);
            mDraggableThumb.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A very large size from getSize() can't be used
        // since we need Bitmaps that are reasonable in size.
        // Such a size is ignored so the other dimension is used,
        // since we need a square shaped View
        if(height >= MEASURED_SIZE_MASK) {
            height = 0;
        }

        if(width >= MEASURED_SIZE_MASK) {
            width = 0;
        }

        // Since we want a square shaped View,
        // check which dimension is larger and use that value
        int size = width > height ? width : height;

        // Now call setMeasuredDimensions with size for BOTH width and height
        // since we want this View to resize itself into a square shape with ratio 1:1
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        // atan2 on screen coordinates returns -180 to 180, clockwise from 3 o'clock, the same
        // convention as calculatePointOnArc.
        double angleInDegrees = Math.toDegrees(Math.atan2(dy, dx));

        // Only touches inside the band, including its round caps, are handled. A drag that leaves
        // the band stops updating the value.
        if(mArcRegion.contains((int)x, (int)y)) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:

                    // 55 to 125 is the gap at the bottom of the arc, and a touch there snaps to
                    // the nearer end. For example, 100 is 25 from 125 and 45 from 55, so it snaps
                    // to 125, the minimum end.
                    if(angleInDegrees < 125 && angleInDegrees > 55) {
                        // Determine the closest arc end in case the thumb is "between" them
                        angleInDegrees = ((125 - angleInDegrees) < angleInDegrees - 55) ? 125 : 55;
                    }

                    // Disallow ScrollView to intercept touch events.
                    this.getParent().requestDisallowInterceptTouchEvent(true);

                    // Update temperature point
                    Point point = calculatePointOnArc(mCenterX, mCenterY, mRadius, (float)angleInDegrees);
                    // The thumb follows the finger's angle directly, not the clamped Kelvin value.
                    mDraggableThumbPoint.x = point.x;
                    mDraggableThumbPoint.y = point.y;

                    // Update the temperature
                    double angle = getNormalizedAngle(angleInDegrees);
                    mSelectedKelvin = getKelvinFromAngle(angle);

                    //Adjust Selected Kelvin to match min/max range
                    if (mSelectedKelvin > mMaxKelvin) {
                        mSelectedKelvin = mMaxKelvin;
                    }
                    if (mSelectedKelvin < mMinKelvin) {
                        mSelectedKelvin = mMinKelvin;
                    }

                    // Update label
                    updateLabel();

                    // Re-draw view
                    invalidate();

                    // Returning true for DOWN is what lets this view receive the MOVE events that
                    // follow.
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(mListener != null) {
                        mListener.onTemperatureChanged(mSelectedKelvin);
                    }
                    // fall through
                default:
                    // Allow ScrollView to intercept touch events once again.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        // An UP outside the band still reports the current value, so a drag that ends off the arc
        // is delivered.
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null){
            mListener.onTemperatureChanged(mSelectedKelvin);
        }

        return false;
    }

    public final void updateLabel() {
        mLabel = 0;
        // Picks the last label whose value is at or below the selection; anything below 2700 keeps
        // index 0. For example, 4500 passes 3000, 3500 and 4100 and stops at index 3. This relies
        // on COLOR_TEMP_LABEL_VALUES being ascending.
        while(mLabel + 1 < COLOR_TEMP_LABEL_VALUES.length) {
            if(mSelectedKelvin >= COLOR_TEMP_LABEL_VALUES[mLabel + 1]) {
                mLabel++;
            } else {
                break;
            }
        }
    }

    public void setMaxMinKelvin(int maxMinKelvin) {
        // Only the point is recomputed. Nothing here calls invalidate, so the dashed marker moves
        // on the next redraw.
        mMaxMinKelvin = maxMinKelvin;
        updateThumbPoint();
    }

    public void setMinMaxKelvin(int minMaxKelvin) {
        mMinMaxKelvin = minMaxKelvin;
        updateThumbPoint();
    }

    public interface OnTemperatureChangedListener {
        void onTemperatureChanged(int temperature);
    }

    public OnTemperatureChangedListener mListener;
}
