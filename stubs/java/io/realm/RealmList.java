/*
 * Stand-in for Realm's RealmList (io.realm): the list type of a model's to-many fields, a plain
 * modifiable list here; sort gives a sorted snapshot.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    public RealmResults<E> sort(String fieldName) {
        return RealmResults.sorted(items, fieldName);
    }
}
