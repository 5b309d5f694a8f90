/*
 * Stand-in for Realm's RealmResults (io.realm): the read-only list of objects a query or a sort
 * gave, taken at that moment.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName) {
        return sorted(items, fieldName);
    }

    /** Ascending by the named field; null values come first. */
    static <E> RealmResults<E> sorted(List<E> source, final String fieldName) {
        List<E> copy = new ArrayList<>(source);
        Collections.sort(copy, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Object x = Realm.fieldValue(a, fieldName);
                Object y = Realm.fieldValue(b, fieldName);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable<Object>) x).compareTo(y);
            }
        });
        return new RealmResults<>(copy);
    }
}
