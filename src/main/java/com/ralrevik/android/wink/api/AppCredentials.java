package com.ralrevik.android.wink.api;

import com.google.gson.JsonObject;

/**
 * The app's OAuth client id and secret, set once by the application at start.
 */
public class AppCredentials {
    public static String sClientId;
    public static String sClientSecret;

    public AppCredentials(String clientId, String clientSecret) {
        sClientId = clientId;
        sClientSecret = clientSecret;
    }

    /**
     * @return a new body holding client_id and client_secret, for the caller to add to
     */
    public static JsonObject getCredentials() {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("client_id", sClientId);
        credentials.addProperty("client_secret", sClientSecret);
        return credentials;
    }
}
