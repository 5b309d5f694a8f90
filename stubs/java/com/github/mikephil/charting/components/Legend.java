/* Stand-in for MPAndroidChart (components.Legend): the legend of a chart, drawn only when enabled. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
