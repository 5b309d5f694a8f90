/*
 * Stand-in for Realm's RealmQuery (io.realm): filters the rows of one class of an in-memory Realm
 * by reading the named fields through reflection.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private interface Condition {
        boolean matches(Object row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** A null field name (a class without primary key asked for its key) matches no row. */
    public RealmQuery<E> equalTo(final String fieldName, final String value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object row) {
                return fieldName != null && Objects.equals(Realm.fieldValue(row, fieldName), value);
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (RealmModel row : realm.rows(clazz)) {
            if (matches(row)) {
                found.add(clazz.cast(row));
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        realm.checkOpen();
        for (RealmModel row : realm.rows(clazz)) {
            if (matches(row)) {
                return clazz.cast(row);
            }
        }
        return null;
    }

    private boolean matches(Object row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        return true;
    }
}
