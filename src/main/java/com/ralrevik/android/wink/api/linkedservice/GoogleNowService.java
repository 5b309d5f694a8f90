package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;

/**
 * Links the user's google_now account through the service's sign-in page.
 */
public class GoogleNowService extends LinkedService {

    public static void requestAuthCode(Activity activity) {
        authorize(activity, "google_now", null);
    }
}
