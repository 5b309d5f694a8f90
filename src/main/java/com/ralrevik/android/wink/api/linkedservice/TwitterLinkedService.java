package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;

/**
 * Links a twitter account through the service's sign-in page.
 */
public class TwitterLinkedService extends LinkedService {

    public static void add(Activity activity, ResponseHandler handler) {
        authorize(activity, "twitter", handler);
    }
}
