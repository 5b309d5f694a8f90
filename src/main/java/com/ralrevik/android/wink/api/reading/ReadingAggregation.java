package com.ralrevik.android.wink.api.reading;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * Collects the per-sensor aggregations returned for a reading summary and resolves a sensor type
 * name to the right one. Several sensors come as a pair of fields, a base field and a *_true
 * field. For these, the base aggregation is returned, after taking the change time from the *_true
 * field.
 */
public class ReadingAggregation extends ApiElement {
    private NumericAggregation temperature;
    private NumericAggregation humidity;
    private BooleanAggregation brightness;
    private BooleanAggregation brightness_true;
    private BooleanAggregation loudness;
    private BooleanAggregation loudness_true;
    private BooleanAggregation vibration;
    private BooleanAggregation vibration_true;
    private BooleanAggregation motion;
    private BooleanAggregation motion_true;
    private BooleanAggregation opened;
    private BooleanAggregation liquid_detected;
    private BooleanAggregation locked;
    private BooleanAggregation tamper_detected_true;
    private BooleanAggregation powered;
    private BooleanAggregation occupied;
    private BooleanAggregation occupied_true;
    private StringAggregation pest_control_state;

    /**
     * Types without a matching name return null. "tamper_detected" returns only its *_true
     * aggregation, and it has no base field.
     */
    public Aggregation getAggregation(String type) {
        if ("temperature".equals(type)) {
            return temperature;
        } else if ("humidity".equals(type)) {
            return humidity;
        } else if ("brightness".equals(type)) {
            return getAggregation(brightness, brightness_true);
        } else if ("loudness".equals(type)) {
            return getAggregation(loudness, loudness_true);
        } else if ("vibration".equals(type)) {
            return getAggregation(vibration, vibration_true);
        } else if ("motion".equals(type)) {
            return getAggregation(motion, motion_true);
        } else if ("opened".equals(type)) {
            return opened;
        } else if ("liquid_detected".equals(type)) {
            return liquid_detected;
        } else if ("locked".equals(type)) {
            return locked;
        } else if ("tamper_detected".equals(type)) {
            return tamper_detected_true;
        } else if ("powered".equals(type)) {
            return powered;
        } else if ("occupied".equals(type)) {
            return getAggregation(occupied, occupied_true);
        } else if ("pest_control_state".equals(type)) {
            return pest_control_state;
        }
        return null;
    }

    /**
     * Returns agg itself, or null when agg is absent. When trueAgg is absent, agg comes back
     * unchanged.
     */
    public final Aggregation getAggregation(Aggregation agg, Aggregation trueAgg) {
        // Add the changed_at time to all readings that have a true_* aggregation (brightness, loudness, etc.)
        if (agg != null && trueAgg != null) {
            // This writes to the stored aggregation, and it copies null too. For example,
            // brightness changed_at 100 with brightness_true changed_at 250 yields brightness with
            // changed_at 250.
            agg.setChangedAt(trueAgg.getChangedAt());
        }
        return agg;
    }

}
