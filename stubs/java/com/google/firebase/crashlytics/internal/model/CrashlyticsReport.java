/* Stand-in for Firebase Crashlytics' internal CrashlyticsReport: a crash report; its fields are serialized as JSON. */
package com.google.firebase.crashlytics.internal.model;

public abstract class CrashlyticsReport {
}
