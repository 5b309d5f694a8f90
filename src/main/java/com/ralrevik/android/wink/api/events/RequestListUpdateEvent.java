/*
 * Requests a list update by element types and, optionally, names. Both sets start empty and grow
 * through the add methods, which drop duplicates.
 */
package com.ralrevik.android.wink.api.events;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RequestListUpdateEvent {
    public Set<String> mNames;
    public Set<String> mTypes;

    public RequestListUpdateEvent(String type) {
        mTypes = new HashSet<String>();
        mNames = new HashSet<String>();
        addType(type);
    }

    public RequestListUpdateEvent(Collection<String> types) {
        mTypes = new HashSet<String>();
        mNames = new HashSet<String>();
        addTypes(types);
    }

    public void addName(String name) {
        mNames.add(name);
    }

    public void addType(String type) {
        mTypes.add(type);
    }

    /**
     * HashSet.addAll throws on a null collection, so the collection constructor needs a non-null
     * argument.
     */
    public void addTypes(Collection<String> types) {
        mTypes.addAll(types);
    }

    public Set<String> getTypes() {
        return mTypes;
    }
}
