/*
 * Draws adapter-supplied values as vertical bars over three horizontal grid lines labeled with the
 * maximum, half and zero, and lets a touch select one bar. The constructor reads colors and sizes
 * from theme attributes, falling back to resource defaults, and then builds the paints from them.
 * Every onDraw first runs prepareDrawing to rebuild the labels, bounding boxes, grid lines and bar
 * widths from the current size and data. The touch handler only records an x position and redraws.
 * onDraw then finds the bar under that x, marks it selected and reports the change to the adapter.
 */
package com.ralrevik.android.wink.core.graph;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;

/**
 * A custom view that presents graph data in a vertical bar graph.
 */
public class VerticalBarGraphView extends View {
    public static final int DEFAULT_BAR_COLOR_RES = R.color.wink_blue;
    public static final int DEFAULT_BAR_SELECTED_COLOR_RES = R.color.wink_blue_dark;
    public static final int DEFAULT_AXIS_COLOR_RES = R.color.wink_light_slate;
    public static final int DEFAULT_LABEL_COLOR_RES = DEFAULT_AXIS_COLOR_RES;
    public static final int DEFAULT_LABEL_TEXT_SIZE_RES = R.dimen.graph_label_text_size;
    public static final int DEFAULT_LABEL_TEXT_PADDING_RES = R.dimen.graph_label_text_padding;
    public static final int DEFAULT_BAR_SPACING_RES = R.dimen.graph_bar_spacing;
    public static final int DEFAULT_AXIS_SIZE_RES = R.dimen.graph_axis_size;
    public static final int DEFAULT_GRAPH_PADDING = R.dimen.graph_padding;

    public int mBarWidth;
    public int mBarPaddingSides;
    public int mSelectedBar;
    /**
     * Horizontal position of the last touch, tested against each bar's span in onDraw; -1 means
     * the selection was set in code and onDraw should adopt mSelectedBar as it is.
     */
    public float mLastTouchX;
    public Rect mGraphBoundingBox;
    public Rect mXAxisLabelBoundingBox;
    public Rect mYAxisLabelBoundingBox;
    public Rect mLabelPaintBoundingBox;
    public int[] mYAxisLines;
    public String[] mYAxisLabels;
    public int mBarColor;
    public int mBarSelectedColor;
    public int mAxisColor;
    public int mLabelColor;
    public float mLabelTextSize;
    public float mLabelTextPadding;
    public float mBarSpacing;
    public float mAxisLineSize;
    public boolean mShouldDrawBarLabels;

    public TextPaint mLabelPaint;
    public Paint mAxisPaint;

    public Paint mBarPaint;
    public Paint mBarSelectedPaint;

    public int mTouchPointerId;

    public GraphAdapter mAdapter;

    /**
     * Both callbacks only redraw, because onDraw recomputes all layout from the adapter each time.
     */
    public final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public VerticalBarGraphView(Context context) {
        this(context, null);
    }

    public VerticalBarGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalBarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // One slot per grid line (top, middle, bottom), in the same order as mYAxisLabels.
        mYAxisLines = new int[3];
        mLabelPaintBoundingBox = new Rect();
        mGraphBoundingBox = new Rect();
        mXAxisLabelBoundingBox = new Rect();
        mYAxisLabelBoundingBox = new Rect();
        mShouldDrawBarLabels = true;

        Resources resources = getResources();
        int defaultBarColor = resources.getColor(DEFAULT_BAR_COLOR_RES);
        int defaultBarSelectedColor = resources.getColor(DEFAULT_BAR_SELECTED_COLOR_RES);
        int defaultAxisColor = resources.getColor(DEFAULT_AXIS_COLOR_RES);
        int defaultLabelColor = resources.getColor(DEFAULT_LABEL_COLOR_RES);
        float defaultLabelTextSize = resources.getDimension(DEFAULT_LABEL_TEXT_SIZE_RES);
        float defaultLabelTextPadding = resources.getDimension(DEFAULT_LABEL_TEXT_PADDING_RES);
        float defaultBarSpacing = resources.getDimension(DEFAULT_BAR_SPACING_RES);
        float defaultAxisLineSize = resources.getDimension(DEFAULT_AXIS_SIZE_RES);
        float defaultPadding = resources.getDimension(DEFAULT_GRAPH_PADDING);

        // Values set in layout XML or the default style override the resource defaults read above.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalBarGraphView, defStyle, 0);

        mBarColor = typedArray.getColor(R.styleable.VerticalBarGraphView_graphBarColor, defaultBarColor);
        mBarSelectedColor = typedArray.getColor(R.styleable.VerticalBarGraphView_graphBarSelectedColor, defaultBarSelectedColor);
        mAxisColor = typedArray.getColor(R.styleable.VerticalBarGraphView_graphAxisColor, defaultAxisColor);
        mLabelColor = typedArray.getColor(R.styleable.VerticalBarGraphView_graphLabelColor, defaultLabelColor);

        mLabelTextSize = typedArray.getDimension(R.styleable.VerticalBarGraphView_graphLabelTextSize, defaultLabelTextSize);
        mLabelTextPadding = typedArray.getDimension(R.styleable.VerticalBarGraphView_graphLabelTextPadding, defaultLabelTextPadding);
        mBarSpacing = typedArray.getDimension(R.styleable.VerticalBarGraphView_graphBarSpacing, defaultBarSpacing);
        mAxisLineSize = typedArray.getDimension(R.styleable.VerticalBarGraphView_graphAxisLineSize, defaultAxisLineSize);

        typedArray.recycle();

        // Replaces whatever padding the super constructor applied from layout attributes with the
        // default padding on all four sides.
        setPadding((int)defaultPadding, (int)defaultPadding, (int)defaultPadding, (int)defaultPadding);

        // Must run after the fields above are read, since the paints take their colors and sizes
        // at creation; changing those fields later does not affect the paints.
        initPaint();
    }

    public void setShouldDrawBarLabels(boolean shouldDrawBarLabels) {
        if (shouldDrawBarLabels == mShouldDrawBarLabels)
            return;

        this.mShouldDrawBarLabels = shouldDrawBarLabels;

        invalidate();
    }

    public boolean getShouldDrawBarLabels() {
        return mShouldDrawBarLabels;
    }

    /**
     * The old adapter is unregistered first so its data changes no longer trigger redraws here; a
     * null adapter is allowed, and onDraw then draws nothing.
     */
    public void setGraphDataAdapter(GraphAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        invalidate();
    }

    public void setSelectedBar(int selectedBar) {

        if (selectedBar == mSelectedBar) {
            return;
        }

        mSelectedBar = selectedBar;
        // The -1 marker makes the next onDraw treat mSelectedBar as the selection and call the
        // adapter's onItemSelected once for it.
        mLastTouchX = -1;

        invalidate();
    }

    public int getSelectedBar() {

        return mSelectedBar;
    }

    public final void initPaint() {

        mLabelPaint = new TextPaint();
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setColor(mLabelColor);
        mLabelPaint.setTextSize(mLabelTextSize);
        Typeface brandonMedium = ResourcesCompat.getFont(getContext(), R.font.brandon_medium);
        mLabelPaint.setTypeface(brandonMedium);

        mAxisPaint = new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setColor(mAxisColor);
        mAxisPaint.setStrokeWidth(mAxisLineSize);

        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setColor(mBarColor);

        mBarSelectedPaint = new Paint();
        mBarSelectedPaint.setAntiAlias(true);
        mBarSelectedPaint.setStyle(Paint.Style.FILL);
        mBarSelectedPaint.setColor(mBarSelectedColor);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mAdapter == null)
            return;

        // Layout is rebuilt on every frame, so size or data changes need no separate measure step.
        prepareDrawing();

        //draw y-axis labels
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Each label is right-aligned at the label column's edge minus padding and shifted down by
        // half its text height to sit centered on its grid line.
        for (int i = 0; i < mYAxisLabels.length; i++) {
            int x = mYAxisLabelBoundingBox.right;
            mLabelPaint.getTextBounds(mYAxisLabels[i], 0, mYAxisLabels[i].length(), mLabelPaintBoundingBox);
            canvas.drawLine(mGraphBoundingBox.left, mYAxisLines[i], mGraphBoundingBox.right, mYAxisLines[i], mAxisPaint);
            canvas.drawText(mYAxisLabels[i], x - mLabelTextPadding, mYAxisLines[i] + mLabelPaintBoundingBox.height() / 2 - 2, mLabelPaint);
        }

        //draw bars
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Counts selection changes during this pass so that onItemSelected is called at most once
        // per frame.
        int selectedBarChange = 0;
        int curX = mGraphBoundingBox.left + mBarPaddingSides;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            double value = mAdapter.getValue(i);
            double barPercentage = value / mAdapter.getYMaximum();
            // Example: graph height 200, Y maximum 100, value 50 and label padding 8 give a
            // percentage of 0.5 and a top edge of 200 - 100 + 16 = 116.
            int barBottom = (int)(mGraphBoundingBox.height() - (barPercentage * mGraphBoundingBox.height()) + 2 * mLabelTextPadding);
            int barTop = mGraphBoundingBox.bottom;

            Rect bar = new Rect(curX, barBottom, curX + mBarWidth, barTop);

            if (mAdapter.isSelectable(i)) {
                // A hit needs x strictly right of the bar's left edge and at most its right edge,
                // so a touch in the spacing between bars leaves the selection unchanged.
                if (mLastTouchX > curX && mLastTouchX <= curX + mBarWidth) {
                    //this bar is touched
                    if (mSelectedBar != i) {
                        mSelectedBar = i;
                        selectedBarChange += 1;
                    }
                } else if (mLastTouchX == -1 && mSelectedBar == i) {
                    //no bar is touched and this is the previously selected bar
                    mLastTouchX = curX + mBarWidth;
                    selectedBarChange += 1;
                }
            }

            // The highlight follows mSelectedBar even for bars the adapter marks as not
            // selectable, for example when the selection was set through setSelectedBar.
            Paint paintToUse = mBarPaint;
            if (mSelectedBar == i) {
                paintToUse = mBarSelectedPaint;
            }
            // Zero or negative values draw no rectangle but still take a slot and can still be
            // selected.
            if (value > 0.0)
                canvas.drawRect(bar, paintToUse);

            int x = curX + mBarWidth / 2;

            // Only the selected bar's x label is drawn, centered under the bar in the x-label
            // strip.
            if (mShouldDrawBarLabels && mSelectedBar == i) {
                canvas.drawText(mAdapter.getXLabel(i), x, mXAxisLabelBoundingBox.centerY(), mLabelPaint);
            }

            // The compound assignment adds the float spacing and truncates the result to int.
            curX += mBarWidth + mBarSpacing;
        }

        if (selectedBarChange != 0) {
            // This adapter callback runs inside the draw pass, after all bars are drawn.
            mAdapter.onItemSelected(mSelectedBar);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //get pointer id - for multi touch support
        int action = event.getAction();
        // Extracts the pointer index from the action bits to find which pointer this event belongs
        // to.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        // While a pointer is being tracked, events from any other pointer are ignored.
        if (mTouchPointerId != -1 && pointerId != mTouchPointerId) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchPointerId = pointerId;
            // Clears the selection; the next onDraw picks the bar under the recorded x.
            mSelectedBar = -1;
            mLastTouchX = event.getX();
            if (getParent() != null) {
                // Stops a parent such as a scrolling container from taking over the gesture while
                // the finger drags across bars.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mLastTouchX = event.getX();
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mLastTouchX = event.getX();
            mTouchPointerId = -1;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            invalidate();
            // The last x is still recorded and drawn, so lifting the finger settles the selection
            // on the bar under it.
            return false;
        }

        return false;
    }

    /**
     * The order matters: labels must exist before calcBoundingBox measures them, and the graph box
     * must exist before the grid lines and bar widths are derived from it.
     */
    public final void prepareDrawing() {
        //calculate y-axis labels
        calcYAxisLabels();

        /*
        bounding box layout is as follows:

        ----------------------------------------------------
        | Y Axis |                                           |
        | Labels |              Graph                        |
        ----------------------------------------------------
        |           |         X Axis                       |
        |           |          Labels                      |
        ----------------------------------------------------

         */

        calcBoundingBox();
        calcYAxisLines();
        calcBarProperties();
    }

    /**
     * Splits the graph width into equal integer bar widths. Example: width 300, 7 bars and spacing
     * 10.5 give (int)10.5 * 6 = 60 of spacing, bars of 240 / 7 = 34, a total of 298, and 1 pixel
     * of side padding.
     */
    public final void calcBarProperties() {


        mBarWidth = 0;
        mBarPaddingSides = 0;

        // With no items the bar width stays 0 and onDraw's bar loop does not run.
        if (mAdapter.getCount() <= 0) {
            return;
        }

        int totalSpacingWidth = (int) mBarSpacing * (mAdapter.getCount() - 1);
        int widthWithoutSpacing = mGraphBoundingBox.width() - totalSpacingWidth;

        mBarWidth = widthWithoutSpacing / mAdapter.getCount();

        int barWidthsTotal = (mBarWidth * mAdapter.getCount()) + totalSpacingWidth;

        int unusedWidth = mGraphBoundingBox.width() - barWidthsTotal;

        if (unusedWidth > 0) {
            mBarPaddingSides = unusedWidth / 2;
        }

    }

    /**
     * Calculate bounding boxes for the graph elements based on the view's bounding box and the
     *   sizes of the graph elements such as the y axis labels and the x axis labels.
     */
    public final void calcBoundingBox() {
        // The tallest x label over all items sets the height of the label strip, even though only
        // the selected bar's label is drawn.
        int xLabelHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            String xLabel = mAdapter.getXLabel(i);
            mLabelPaint.getTextBounds(xLabel, 0, xLabel.length(), mLabelPaintBoundingBox);
            if (mLabelPaintBoundingBox.height() > xLabelHeight) {
                xLabelHeight = mLabelPaintBoundingBox.height();
            }
        }

        // The widest formatted y label sets the width of the label column.
        int yLabelWidth = 0;
        for (int i = 0; i < mYAxisLabels.length; i++) {
            int yLabelWidthTmp = (int)mLabelPaint.measureText(mYAxisLabels[i], 0, mYAxisLabels[i].length());
            if (yLabelWidthTmp > yLabelWidth)
                yLabelWidth = yLabelWidthTmp;
        }

        mYAxisLabelBoundingBox.left = getPaddingLeft();
        mYAxisLabelBoundingBox.top = getPaddingTop();
        mYAxisLabelBoundingBox.right = mYAxisLabelBoundingBox.left + yLabelWidth;
        // Leaves room at the bottom for the x-label strip plus twice the label padding; the
        // padding is cast to int before doubling.
        mYAxisLabelBoundingBox.bottom = getHeight() - getPaddingBottom() - xLabelHeight - (int)mLabelTextPadding*2;

        mXAxisLabelBoundingBox.left = mYAxisLabelBoundingBox.right + (int)mLabelTextPadding;
        mXAxisLabelBoundingBox.top = mYAxisLabelBoundingBox.bottom + (int)mLabelTextPadding;
        mXAxisLabelBoundingBox.right = getWidth() - getPaddingRight();
        mXAxisLabelBoundingBox.bottom = getHeight();

        // The graph area starts where the y-label column ends and spans the same vertical range,
        // so the grid lines and bars align with the y labels.
        mGraphBoundingBox.left = mYAxisLabelBoundingBox.right;
        mGraphBoundingBox.top = mYAxisLabelBoundingBox.top;
        mGraphBoundingBox.right = mXAxisLabelBoundingBox.right;
        mGraphBoundingBox.bottom = mYAxisLabelBoundingBox.bottom;
    }

    /**
     * Builds labels for the maximum, half of it and zero. The maximum is truncated to int and
     * halved with integer division, so a maximum of 25.9 gives "25", "12" and "0". Any format
     * string receives an Integer, so it needs an integer conversion such as %d.
     */
    public final void calcYAxisLabels() {
        mYAxisLabels = new String[3];
        int yMaxValue = (int)mAdapter.getYMaximum();
        String formatString = mAdapter.getYLabelFormat();
        if (formatString != null)
            mYAxisLabels[0] = String.format(formatString, yMaxValue);
        else
            mYAxisLabels[0] = String.valueOf(yMaxValue);

        if (formatString != null)
            mYAxisLabels[1] = String.format(formatString, yMaxValue / 2);
        else
            mYAxisLabels[1] = String.valueOf(yMaxValue / 2);

        if (formatString != null)
            mYAxisLabels[2] = String.format(formatString, 0);
        else
            mYAxisLabels[2] = String.valueOf(0);
    }

    public final void calcYAxisLines() {
        mYAxisLines[0] = mGraphBoundingBox.top;
        // height() / 2 is already integer division, so round receives an int; top 16 and height
        // 201 give 116.
        mYAxisLines[1] = Math.round(mGraphBoundingBox.top + mGraphBoundingBox.height() / 2);
        mYAxisLines[2] = mGraphBoundingBox.bottom;

    }

}
