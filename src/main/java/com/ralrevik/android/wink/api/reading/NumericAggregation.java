/*
 * Summarises a numeric reading as an average, and counts as active only when it has both an update
 * time and an average.
 */
package com.ralrevik.android.wink.api.reading;

public class NumericAggregation extends Aggregation {
    private Double average;
    private Double max;
    private Double min;

    public Double getAverage() {
        return average;
    }

    @Override
    public boolean hasActivity() {
        return updated_at != null && average != null;
    }
}
