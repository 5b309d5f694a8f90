/*
 * Stand-in for Realm (io.realm.Realm): the real object database is native code that cannot run on
 * the JVM. This one keeps each configuration's objects in memory, one table per model class;
 * insertOrUpdate stores an object and the objects it links to, updating the stored row in place
 * when the class has a @PrimaryKey field with the same value; where(Class) queries a table.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** The stored data of one configuration, shared by all its Realm instances. */
    static final class Store {
        final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store s = STORES.get(configuration.getRealmFileName());
            if (s == null) {
                s = new Store();
                STORES.put(configuration.getRealmFileName(), s);
            }
            this.store = s;
        }
    }

    /**
     * The context is ignored and nothing is written to disk, so stored data lasts only as long as
     * the process, unlike Realm, which keeps it in a file.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Each call builds a new instance, whereas Realm hands back a cached, reference-counted
     * instance per thread. Realm also refuses use of an instance from another thread, and this
     * stub never checks that.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** Drops every object stored under this configuration. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            return STORES.remove(configuration.getRealmFileName()) != null;
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** Stores the object and everything it links to; rows with the same primary key are updated. */
    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        }
        synchronized (store) {
            store(object, new IdentityHashMap<Object, RealmModel>());
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        RealmSchema.register(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public RealmSchema getSchema() {
        checkOpen();
        return new RealmSchema();
    }

    @Override
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            store.writeLock.unlock();
        }
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    /** A copy of the rows of one class, in insertion order. */
    List<RealmModel> rows(Class<?> clazz) {
        synchronized (store) {
            List<RealmModel> table = store.tables.get(clazz);
            return table == null ? new ArrayList<RealmModel>() : new ArrayList<>(table);
        }
    }

    private RealmModel store(RealmModel object, Map<Object, RealmModel> done) {
        RealmModel stored = done.get(object);
        if (stored != null) {
            return stored;
        }
        Class<?> clazz = object.getClass();
        RealmSchema.register(clazz);
        List<RealmModel> table = store.tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz, table);
        }
        RealmModel target = object;
        boolean present = false;
        for (RealmModel row : table) {
            if (row == object) {
                present = true;
                break;
            }
        }
        Field key = primaryKeyField(clazz);
        if (!present && key != null) {
            Object value = fieldValue(object, key);
            for (RealmModel row : table) {
                if (Objects.equals(fieldValue(row, key), value)) {
                    target = row;
                    present = true;
                    break;
                }
            }
        }
        done.put(object, target);
        if (!present) {
            table.add(object);
        }
        for (Field field : persistedFields(clazz)) {
            Object value = fieldValue(object, field);
            if (value instanceof RealmModel) {
                value = store((RealmModel) value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmModel) {
                        // Rewrites the caller's RealmList in place with the stored rows, which
                        // Realm does not do to the object it is given.
                        list.set(i, store((RealmModel) list.get(i), done));
                    }
                }
            }
            if (target != object || value != fieldValue(object, field)) {
                setField(target, field, value);
            }
        }
        return target;
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Fields marked @Ignore are still stored here, unlike in Realm, which skips them.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The value of the named persisted field; unknown names are refused as Realm does. */
    static Object fieldValue(Object object, String name) {
        for (Field field : persistedFields(object.getClass())) {
            if (field.getName().equals(name)) {
                return fieldValue(object, field);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + object.getClass().getSimpleName());
    }

    static Object fieldValue(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
