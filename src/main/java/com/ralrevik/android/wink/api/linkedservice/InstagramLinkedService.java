package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;

/**
 * Links a instagram account through the service's sign-in page.
 */
public class InstagramLinkedService extends LinkedService {

    public static void add(Activity activity, ResponseHandler handler) {
        authorize(activity, "instagram", handler);
    }
}
