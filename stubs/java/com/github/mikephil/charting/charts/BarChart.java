/* Stand-in for MPAndroidChart's BarChart (charts): draws each entry of its BarDataSets as a bar from zero to its value. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected boolean includeZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float zero = py(0f);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - BAR_WIDTH / 2f);
                float right = px(e.getX() + BAR_WIDTH / 2f);
                float top = py(e.getY());
                paint.setStyle(Paint.Style.FILL);
                // Every bar takes the set's single color here, whereas the library's bar renderer
                // uses the set's colors in turn, one per entry.
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(dp(9f));
                    canvas.drawText(String.valueOf(e.getY()), (left + right) / 2f, top - dp(3f), paint);
                }
            }
        }
    }
}
