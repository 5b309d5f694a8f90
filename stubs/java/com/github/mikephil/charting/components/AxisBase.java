/* Stand-in for MPAndroidChart (components.AxisBase): an axis: bounds (fixed or taken from the data), label formatter, count and style, limit lines. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private boolean gridDashed;
    /**
     * Granularity is always applied here, even when it was never set, whereas the library applies
     * it only once it is enabled, which setGranularity does.
     */
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean centerAxisLabels;
    private boolean drawTicks = true;
    private boolean customAxisMin;
    private boolean customAxisMax;
    protected float axisMinimum;
    protected float axisMaximum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label of a value: the formatter's text, or the value itself. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void disableGridDashedLine() {
        this.gridDashed = false;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelCount(int count) {
        // Only a floor of 2 is kept here; the library also caps the count at 25.
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setDrawTicks(boolean enabled) {
        this.drawTicks = enabled;
    }

    public boolean isDrawTicksEnabled() {
        return drawTicks;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Lets the maximum follow the data again. */
    public void resetAxisMaximum() {
        customAxisMax = false;
    }

    /** Sets the bounds from the data range, keeping the fixed ones. */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMin) {
            axisMinimum = dataMin;
        }
        if (!customAxisMax) {
            axisMaximum = dataMax;
        }
        // An empty range only raises the maximum by 1 here, whereas the library widens both bounds
        // by 1.
        if (axisMaximum <= axisMinimum) {
            axisMaximum = axisMinimum + 1f;
        }
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
