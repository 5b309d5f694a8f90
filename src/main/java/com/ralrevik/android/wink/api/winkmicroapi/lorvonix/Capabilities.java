/*
 * Stores a Realm list of Field entries and an optional feature flag; hasField returns true when
 * any entry's field name equals the given string, and false for a null name or a null list.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import io.realm.RealmList;
import io.realm.RealmObject;

@Keep
public class Capabilities extends RealmObject {

    public RealmList<Field> fields;
    public String required_feature_flag;

    public String getRequiredFeatureFlag() {
        return required_feature_flag;
    }

    public boolean hasField(String field) {
        if (field != null) {
            if (fields != null) {
                for (Field f : fields) {
                    if (field.equals(f.field)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
