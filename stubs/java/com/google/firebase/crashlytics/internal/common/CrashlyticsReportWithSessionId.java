/* Stand-in for Firebase Crashlytics' internal CrashlyticsReportWithSessionId: a report paired with its session. */
package com.google.firebase.crashlytics.internal.common;

public abstract class CrashlyticsReportWithSessionId {
}
