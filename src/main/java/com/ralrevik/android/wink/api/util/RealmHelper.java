package com.ralrevik.android.wink.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the product database. A database written with another schema version is deleted, and
 * isDatabaseDeleted then tells the next refresh to ignore cached responses so it is refilled.
 */
public class RealmHelper {
    public static final long SCHEMA_VERSION = 1;
    public static boolean isDatabaseDeleted = false;

    public static void init(Context context) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder().build();
        SharedPreferences prefs = context.getSharedPreferences("realm_helper", Context.MODE_PRIVATE);
        if (prefs.getLong("schema_version", SCHEMA_VERSION) != SCHEMA_VERSION) {
            isDatabaseDeleted = Realm.deleteRealm(configuration);
        }
        prefs.edit().putLong("schema_version", SCHEMA_VERSION).apply();
        Realm.setDefaultConfiguration(configuration);
    }

    public static Realm getDefaultInstance() {
        return Realm.getDefaultInstance();
    }
}
