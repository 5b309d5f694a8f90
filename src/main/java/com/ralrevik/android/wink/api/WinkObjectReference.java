/*
 * An immutable type and id pair that names one API object. equals and hashCode both use the two
 * fields, so equal pairs work as the same map key. It can be built from the two parts, from
 * "type/id" text, or in bulk from a JSON array.
 */
package com.ralrevik.android.wink.api;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WinkObjectReference extends ApiElement {

    public final String object_type;
    public final String object_id;

    public WinkObjectReference(String object_type, String object_id) {
        this.object_type = object_type;
        this.object_id = object_id;
    }

    public WinkObjectReference(String typeAndId) {
        // "geofence/42" gives type geofence and id 42. Any text after a second slash is ignored,
        // and text with no slash throws ArrayIndexOutOfBoundsException.
        String[] splitString = typeAndId.split("/");
        object_type = splitString[0];
        object_id = splitString[1];
    }

    public static List<WinkObjectReference> fromJSON(JsonArray joArray) {
        Gson jip = GsonSingle.getInstance();
        List<WinkObjectReference> fullRefList = new ArrayList<WinkObjectReference>(joArray.size());
        // Gson fills object_type and object_id from each array element by field name.
        WinkObjectReference arr[] = jip.fromJson(joArray, WinkObjectReference[].class);
        fullRefList.addAll(Arrays.asList(arr));
        return fullRefList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WinkObjectReference) {
            WinkObjectReference reference = (WinkObjectReference) obj;
            return Objects.equal(this.object_id, reference.object_id) && Objects.equal(this.object_type, reference.object_type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(object_id, object_type);
    }

    public boolean isValid() {
        return object_id != null && object_type != null;
    }

    @Override
    public String toString() {
        // Uses ":" instead of "/", so this text can't be passed back to the String constructor.
        return object_type + ":" + object_id;
    }
}
