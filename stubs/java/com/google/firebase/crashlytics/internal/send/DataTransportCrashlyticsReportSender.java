/*
 * Stand-in for Firebase Crashlytics' internal DataTransportCrashlyticsReportSender: only its
 * TRANSFORM is used, which writes a report as JSON (the report object's fields, through Gson).
 */
package com.google.firebase.crashlytics.internal.send;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.gson.Gson;

public class DataTransportCrashlyticsReportSender {
    public static final JsonTransform TRANSFORM = new JsonTransform();

    public static final class JsonTransform {
        private final Gson gson = new Gson();

        public String reportToJson(CrashlyticsReport report) {
            return gson.toJson(report);
        }
    }
}
