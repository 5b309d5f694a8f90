/*
 * Summarises a string reading by its mode and counts as active when it has a change time.
 */
package com.ralrevik.android.wink.api.reading;

public class StringAggregation extends Aggregation {
    private String mode;

    public String getMode() {
        return mode;
    }

    @Override
    public boolean hasActivity() {
        return getChangedAt() != null;
    }
}
