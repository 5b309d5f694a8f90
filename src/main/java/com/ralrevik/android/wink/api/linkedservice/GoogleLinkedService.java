package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;

/**
 * Links a google account through the service's sign-in page.
 */
public class GoogleLinkedService extends LinkedService {

    public static void add(Activity activity, ResponseHandler handler) {
        authorize(activity, "google", handler);
    }
}
