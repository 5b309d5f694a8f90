/*
 * Holds one Realm-stored capability field: its name, mutability and type strings.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import io.realm.RealmObject;
import io.realm.internal.Keep;

@Keep
public class Field extends RealmObject {
    public String field;
    public String mutability;
    public String type;

    public Field() {}
}
