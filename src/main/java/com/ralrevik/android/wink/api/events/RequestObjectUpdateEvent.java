/*
 * Requests updates of specific objects, kept as a list of type-and-id references. Each element is
 * reduced to a reference built from its type and id.
 */
package com.ralrevik.android.wink.api.events;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkObjectReference;

import java.util.ArrayList;
import java.util.List;

public class RequestObjectUpdateEvent {
    public final List<WinkObjectReference> mReferences = new ArrayList<WinkObjectReference>();

    public RequestObjectUpdateEvent(CacheableApiElement element) {
        addElement(element);
    }


    public RequestObjectUpdateEvent(WinkObjectReference reference) {
        mReferences.add(reference);
    }

    /**
     * Null elements are skipped, so the element constructor can leave the list empty. The
     * reference constructor, by contrast, adds its argument even when it is null.
     */
    public void addElement(CacheableApiElement element) {
        if (element != null) {
            mReferences.add(new WinkObjectReference(element.getType(), element.getId()));
        }
    }

    public List<WinkObjectReference> getReferences() {
        return mReferences;
    }

}
