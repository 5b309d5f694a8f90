/*
 * Base class for summarised readings, carrying update and change timestamps; each subclass decides
 * what counts as activity.
 */
package com.ralrevik.android.wink.api.reading;

import com.ralrevik.android.wink.api.ApiElement;

public abstract class Aggregation extends ApiElement {
    public Long updated_at;
    public Long changed_at;

    public Long getUpdatedAt() {
        return updated_at;
    }

    public Long getChangedAt() {
        return changed_at;
    }

    public void setChangedAt(Long changed_at) {
        this.changed_at = changed_at;
    }

    public abstract boolean hasActivity();
}
