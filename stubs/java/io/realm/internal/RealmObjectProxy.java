/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy: the type of generated managed
 * subclasses. The in-memory Realm stores the plain objects, so no class implements it here.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
