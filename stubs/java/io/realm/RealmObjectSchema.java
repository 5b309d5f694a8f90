/* Stand-in for Realm's RealmObjectSchema (io.realm): describes one model class. */
package io.realm;

import java.lang.reflect.Field;

public class RealmObjectSchema {
    private final Class<?> clazz;

    RealmObjectSchema(Class<?> clazz) {
        this.clazz = clazz;
    }

    /** The name of the @PrimaryKey field, or null when the class has none. */
    public String getPrimaryKey() {
        Field key = Realm.primaryKeyField(clazz);
        return key == null ? null : key.getName();
    }
}
