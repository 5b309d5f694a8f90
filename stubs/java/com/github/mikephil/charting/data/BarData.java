/* Stand-in for MPAndroidChart (data.BarData): the bar data sets of a BarChart. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
}
