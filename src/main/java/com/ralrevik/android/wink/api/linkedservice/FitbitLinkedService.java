package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;

/**
 * Links a fitbit account through the service's sign-in page.
 */
public class FitbitLinkedService extends LinkedService {

    public static void add(Activity activity, ResponseHandler handler) {
        authorize(activity, "fitbit", handler);
    }
}
