/*
 * Stand-in for Realm's RealmObject (io.realm): base class of stored models; each model class
 * made here becomes known to RealmSchema.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    public RealmObject() {
        RealmSchema.register(getClass());
    }
}
