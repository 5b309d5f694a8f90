/*
 * Posts typed log records to the current user's ml_data endpoint. Each helper builds a JsonObject
 * payload and calls log, which wraps the type and payload in an MLData body.
 * logNotificationResponse records a category, result and notification id under the caller's type.
 * logServiceAction always uses the type "service_action" and adds action_value only when one is
 * given.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import com.google.gson.JsonObject;

public class MLData extends ApiElement {

    public String log_type;
    public Object data;

    public MLData(String type, Object data) {
        this.log_type = type;
        this.data = data;
    }

    public static void log(Context context, String type, Object data, BaseResponseHandler responseHandler) {
        String url = String.format("/users/me/ml_data");
        RestManager.postWithAuth(context, url, new MLData(type, data), responseHandler);
    }

    public static void logNotificationResponse(Context context, String type, String category, String value, String notificationId, BaseResponseHandler responseHandler) {
        JsonObject mlData = new JsonObject();
        // Gson's addProperty stores a null string as JSON null, so null arguments are still sent
        // as keys.
        mlData.addProperty("category", category);
        mlData.addProperty("result", value);
        mlData.addProperty("notification_id", notificationId);
        log(context, type, mlData, responseHandler);
    }

    public static void logServiceAction(Context context, String supportedFeature, String action, BaseResponseHandler responseHandler) {
        // Passes a null action value, so the payload has no action_value key.
        logServiceAction(context, supportedFeature, action, null, responseHandler);
    }

    public static void logServiceAction(Context context, String supportedFeature, String action, String actionValue, BaseResponseHandler responseHandler) {
        JsonObject mlData = new JsonObject();
        mlData.addProperty("supported_feature", supportedFeature);
        mlData.addProperty("action_type", action);
        if (actionValue != null) {
            mlData.addProperty("action_value", actionValue);
        }
        log(context, "service_action", mlData, responseHandler);
    }
}
