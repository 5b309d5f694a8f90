/* Stand-in for MPAndroidChart (components.LimitLine): a labelled horizontal line at a value of a y axis. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Holds a limit line's value, label and style as plain fields.
 */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {
        CENTER_TOP
    }

    private final float limit;
    private final String label;
    private LimitLabelPosition labelPosition = LimitLabelPosition.CENTER_TOP;
    private int lineColor = Color.RED;
    private float lineWidth = 2f;
    private float[] dashIntervals;
    private float dashPhase;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        this.labelPosition = position;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * Unlike MPAndroidChart, which clamps this and converts dp to pixels, stored as given.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashIntervals = new float[] {lineLength, spaceLength};
        this.dashPhase = phase;
    }

    public float[] getDashIntervals() {
        return dashIntervals;
    }

    public float getDashPhase() {
        return dashPhase;
    }
}
