/*
 * Stand-in for MPAndroidChart's chart base (charts): a plain View holding chart data, axes and
 * settings. It draws a grid, axis labels through the axes' formatters, the y axis limit lines,
 * the data (drawn by the subclass) and the highlighted values; a tap highlights the nearest entry
 * and tells the OnChartValueSelectedListener. Drag and pinch gestures are not offered; their
 * switches are only kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * The chart base extends View here, whereas the library's chart base is a ViewGroup, so this one
 * holds no child views.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis can be configured but is never drawn or used for scaling here, whereas the
     * library draws it when enabled, which it is by default.
     */
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    /**
     * This starts as true here, whereas the library leaves the grid background off until it is
     * enabled, though it uses the same light gray.
     */
    private boolean drawGridBackground = true;
    private boolean highlightPerTapEnabled = true;
    private float borderWidth = 1f;
    private float minOffset = 15f;
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectedListener;
    private Highlight[] highlighted;
    private float visibleXRangeMaximum;
    private float viewLeft = Float.NaN;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    private float shownXMin;
    private float shownXMax;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void clear() {
        mData = null;
        highlighted = null;
        invalidate();
    }

    /** Highlights the given values; null or an empty array clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * The description is kept but never drawn here, whereas the library draws its text in the
     * lower right corner of the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** The smallest space, in dp, kept around the drawn chart. */
    public void setMinOffset(float minOffset) {
        this.minOffset = minOffset;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** At most this many x units are shown; the rest is scrolled with moveViewToX. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Moves the left side of the shown x range to the value, as far as the axis allows. */
    public void moveViewToX(float xValue) {
        viewLeft = xValue;
        invalidate();
    }

    /** Extra x space on each side of the data, for bars. */
    protected float xPadding() {
        return 0f;
    }

    /** Whether the y range must include zero, for bars. */
    protected boolean includeZero() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        return content.left + (x - shownXMin) / (shownXMax - shownXMin) * content.width();
    }

    protected float py(float y) {
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    private void computeBounds() {
        xAxis.calculate(mData.getXMin() - xPadding(), mData.getXMax() + xPadding());
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        for (LimitLine line : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, line.getLimit());
            yMax = Math.max(yMax, line.getLimit());
        }
        if (includeZero()) {
            yMin = Math.min(yMin, 0f);
            yMax = Math.max(yMax, 0f);
        }
        float range = Math.max(yMax - yMin, 1e-3f);
        // The top space is fixed at a tenth of the range here, whereas the library's y axis adds
        // its own space-top percentage. For example, data from 0 to 50 gets an axis maximum of 55.
        axisLeft.calculate(yMin - range * axisLeft.getSpaceBottom() / 100f, yMax + range * 0.1f);
        shownXMin = xAxis.getAxisMinimum();
        shownXMax = xAxis.getAxisMaximum();
        if (visibleXRangeMaximum > 0 && shownXMax - shownXMin > visibleXRangeMaximum) {
            float left = Float.isNaN(viewLeft) ? shownXMin : viewLeft;
            left = Math.max(shownXMin, Math.min(left, shownXMax - visibleXRangeMaximum));
            shownXMin = left;
            shownXMax = left + visibleXRangeMaximum;
        }
        float offset = dp(minOffset);
        content.set(offset, offset, getWidth() - offset, getHeight() - offset);
        if (xAxis.isEnabled()) {
            float labelSpace = dp(xAxis.getTextSize()) + dp(xAxis.getYOffset());
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= labelSpace;
            } else {
                content.top += labelSpace;
            }
        }
        if (axisLeft.isEnabled() && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            paint.setTextSize(dp(axisLeft.getTextSize()));
            content.left += paint.measureText(axisLeft.getFormattedLabel(axisLeft.getAxisMaximum())) + dp(axisLeft.getXOffset());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (mData == null || mData.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                paint.setTextSize(dp(12f));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        computeBounds();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(borderWidth));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        if (xAxis.isEnabled()) {
            drawXAxis(canvas);
        }
        if (axisLeft.isEnabled()) {
            drawYAxis(canvas);
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            drawLimitLine(canvas, line);
        }
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restore();
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    private void drawXAxis(Canvas canvas) {
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        float step = labelStep(xAxis, shownXMax - shownXMin);
        float first = (float) Math.ceil(shownXMin / step) * step;
        for (float v = first; v <= shownXMax; v += step) {
            float value = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2f : v;
            if (value > shownXMax) {
                break;
            }
            float x = px(value);
            paint.setColor(xAxis.getGridColor());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (xAxis.isDrawTicksEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(x, lineY, x, lineY + (bottom ? dp(4f) : -dp(4f)), paint);
            }
            paint.setColor(xAxis.getTextColor());
            float textY = bottom ? lineY + dp(xAxis.getYOffset()) + paint.getTextSize() : lineY - dp(xAxis.getYOffset());
            canvas.drawText(xAxis.getFormattedLabel(value), x, textY, paint);
        }
    }

    private void drawYAxis(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(axisLeft.getTextSize()));
        paint.setTypeface(axisLeft.getTypeface());
        boolean inside = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        // Labels split min to max evenly here, so 0 to 55 with six labels gives steps of 11,
        // whereas the library rounds the interval to a significant step.
        float step = (max - min) / (axisLeft.getLabelCount() - 1);
        for (int i = 0; i < axisLeft.getLabelCount(); i++) {
            float value = min + i * step;
            float y = py(value);
            paint.setColor(axisLeft.getGridColor());
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (i == 0 && !axisLeft.isDrawBottomYLabelEntryEnabled()) {
                continue;
            }
            paint.setColor(axisLeft.getTextColor());
            float x = inside ? content.left + dp(axisLeft.getXOffset()) : content.left - dp(axisLeft.getXOffset());
            canvas.drawText(axisLeft.getFormattedLabel(value), x, y - dp(2f), paint);
        }
    }

    private float labelStep(AxisBase axis, float range) {
        float step = range / (axis.getLabelCount() - 1);
        if (xAxis == axis && xAxis.isMaxGranularityEnabled() || step < axis.getGranularity()) {
            step = Math.max(step, axis.getGranularity());
        }
        return step > 0 ? step : 1f;
    }

    private void drawLimitLine(Canvas canvas, LimitLine line) {
        float y = py(line.getLimit());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(dp(line.getLineWidth()));
        if (line.getDashIntervals() != null) {
            float[] dash = line.getDashIntervals();
            paint.setPathEffect(new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, line.getDashPhase()));
        }
        canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setPathEffect(null);
        // A label at any position other than CENTER_TOP is never drawn here, whereas the library
        // draws it at that position.
        if (line.getLabel() != null && line.getLabelPosition() == LimitLine.LimitLabelPosition.CENTER_TOP) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(dp(line.getTextSize()));
            paint.setTypeface(line.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(line.getLabel(), content.centerX(), y - dp(line.getYOffset()), paint);
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        for (Highlight h : highlighted) {
            if (h == null) {
                continue;
            }
            DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            paint.setColor(set != null ? set.getHighLightColor() : Color.GRAY);
            float x = px(h.getX());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (!(set instanceof LineDataSet) || ((LineDataSet) set).isHorizontalHighlightIndicatorEnabled()) {
                float y = py(h.getY());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        float y = getHeight() - dp(legend.getYOffset());
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - paint.getTextSize(), x + paint.getTextSize(), y, paint);
            x += paint.getTextSize() * 1.5f;
            paint.setColor(legend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + paint.getTextSize();
        }
    }

    /** A tap highlights the entry nearest to it in x and reports it; a tap beside the data reports nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || mData == null || mData.getEntryCount() == 0 || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        // A tap on the entry that is already highlighted keeps it highlighted here, whereas the
        // library's tap handling clears the highlight. Any lift of the finger counts here, even
        // one that ends a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float xValue = shownXMin + (event.getX() - content.left) / content.width() * (shownXMax - shownXMin);
            float yValue = axisLeft.getAxisMinimum() + (content.bottom - event.getY()) / content.height()
                    * (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
            Entry best = null;
            int bestSet = -1;
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                Entry e = mData.getDataSetByIndex(i).getEntryForXValue(xValue, yValue);
                if (e != null && (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue)
                        || (e.getX() == best.getX() && Math.abs(e.getY() - yValue) < Math.abs(best.getY() - yValue)))) {
                    best = e;
                    bestSet = i;
                }
            }
            if (best != null && content.contains(event.getX(), event.getY())) {
                Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
                highlightValues(new Highlight[] {h});
                if (selectedListener != null) {
                    selectedListener.onValueSelected(best, h);
                }
            } else {
                highlightValues(null);
                if (selectedListener != null) {
                    selectedListener.onNothingSelected();
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
