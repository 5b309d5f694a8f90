/*
 * Summarises a boolean reading as counts of true and false values, and derives from those counts
 * whether any value was true and whether all values were.
 */
package com.ralrevik.android.wink.api.reading;

public class BooleanAggregation extends Aggregation {
    private Integer true_count;
    private Integer false_count;
    private Boolean or;
    private Boolean and;

    public BooleanAggregation(int trueCount, int falseCount, long updatedAt, long changedAt) {
        true_count = trueCount;
        false_count = falseCount;
        // With trueCount 3 and falseCount 0, or is true and and is true; with trueCount 0 and
        // falseCount 2, both are false.
        or = true_count > 0;
        and = false_count == 0;
        updated_at = updatedAt;
        changed_at = changedAt;
    }

    public int getCount(boolean truth) {
        // Unboxes the counts, so both must be set; getTrueCount is the only accessor that falls
        // back to 0.
        return truth ? true_count : false_count;
    }

    public int getTrueCount() {
        return true_count != null ? true_count : 0;
    }

    public int getTotalCount() {
        return true_count + false_count;
    }

    @Override
    public boolean hasActivity() {
        return changed_at != null;
    }
}
