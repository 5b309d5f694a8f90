/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): the
 * crash-reporting back end cannot be had, so log lines and non-fatal exceptions are written to the
 * local Android log, with the user id and custom keys set so far, while collection is enabled.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled = true;
    private String userId;
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, boolean value) {
        customKeys.put(key, String.valueOf(value));
    }

    public synchronized void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "Non-fatal exception (user " + userId + ", keys " + customKeys + ")", throwable);
        }
    }
}
