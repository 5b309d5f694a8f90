/* Stand-in for MPAndroidChart (data.BarEntry): one bar, drawn from zero to y at x. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
