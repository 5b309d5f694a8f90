/* Stand-in for MPAndroidChart (components.XAxis): the horizontal axis and where its labels go. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean maxGranularityEnabled;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels are then spaced at least the granularity apart however few fit. */
    public void setMaxGranularityEnabled(boolean enabled) {
        this.maxGranularityEnabled = enabled;
    }

    public boolean isMaxGranularityEnabled() {
        return maxGranularityEnabled;
    }
}
