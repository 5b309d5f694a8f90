/*
 * Stand-in for Realm's RealmSchema (io.realm): looks up model classes by simple name. Known are
 * the classes already made, queried or stored, and classes of that name found in their packages.
 */
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmSchema {
    private static final Set<Class<?>> KNOWN = new LinkedHashSet<>();

    static void register(Class<?> clazz) {
        synchronized (KNOWN) {
            KNOWN.add(clazz);
        }
    }

    RealmSchema() {
    }

    /** The schema of the model class with that simple name, or null when there is none. */
    public RealmObjectSchema get(String className) {
        Set<String> packages = new LinkedHashSet<>();
        synchronized (KNOWN) {
            for (Class<?> clazz : KNOWN) {
                if (clazz.getSimpleName().equals(className)) {
                    return new RealmObjectSchema(clazz);
                }
                packages.add(clazz.getPackage() == null ? "" : clazz.getPackage().getName());
            }
        }
        for (String pkg : packages) {
            try {
                Class<?> clazz = Class.forName(pkg.isEmpty() ? className : pkg + "." + className);
                if (RealmModel.class.isAssignableFrom(clazz)) {
                    register(clazz);
                    return new RealmObjectSchema(clazz);
                }
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }
}
