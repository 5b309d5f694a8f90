/*
 * Reuses objects made by a Factory: borrowObject takes the first available object or makes a new
 * one, records it as borrowed and calls prepareObj. returnObject resets it and moves it back to
 * available. The size passed in sets only the lists' starting capacity, not a limit on how many
 * objects exist.
 */
package com.ralrevik.android.wink.core.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectPool<T> {

    public static final Logger log = LoggerFactory.getLogger(ObjectPool.class);
    
    public Factory<T> factory;
    public List<T> available;
    public List<T> borrowed;
    
    public ObjectPool(int size, Factory<T> factory) {
        available = new ArrayList<>(size);
        borrowed = new ArrayList<>(size);
        this.factory = factory;
    }
    
    public T borrowObject() {
        T object = null;
        
        if(available.size() > 0) {
            object = available.remove(0);
        }
        else {
            object = factory.newObj();
        }
    
        borrowed.add(object);
        factory.prepareObj(object);
        
        return object;
    }

    public void returnObject(T object) {
        factory.resetObj(object);
        // The object is added to available even if it was not in borrowed.
        borrowed.remove(object);
        available.add(object);
    }
    
    public interface Factory<T> {
        public T newObj();
        public void prepareObj(T obj);
        public void resetObj(T obj);
    }
}
