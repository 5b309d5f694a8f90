/*
 * Turns activity-recognition results into server posts and skips repeats. onHandleIntent takes the
 * probable activities from the incoming intent. For each one it looks up the last posted state,
 * kept as JSON in the private "detect_activity" preferences under the localized activity label. A
 * new state is stored and posted unless the same label was posted under 25 seconds ago with a
 * confidence within 0.01 of the new one. getActivityString supplies that label, which serves both
 * as the preference key and as the posted activity_type.
 */
package com.ralrevik.android.wink.core.fusion;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;


import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.WinkLocation;
import com.ralrevik.android.wink.api.WinkLocationData;
import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IntentService that handles activity recognition results and posts changed activities.
 */
public class DetectedActivitiesIntentService extends IntentService {
    public static final Logger log = LoggerFactory.getLogger(DetectedActivitiesIntentService.class);

    protected static final String TAG = "DetectedActivitiesIS";
    public DetectedActivitiesIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Returns a human readable String corresponding to a detected activity type.
     */
    public String getActivityString(Context context, int detectedActivityType) {
        // Each known DetectedActivity constant maps to its own string resource, so the label
        // changes with the device locale.
        Resources resources = context.getResources();
        switch(detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return resources.getString(R.string.in_vehicle);
            case DetectedActivity.ON_BICYCLE:
                return resources.getString(R.string.on_bicycle);
            case DetectedActivity.ON_FOOT:
                return resources.getString(R.string.on_foot);
            case DetectedActivity.RUNNING:
                return resources.getString(R.string.running);
            case DetectedActivity.STILL:
                return resources.getString(R.string.still);
            case DetectedActivity.TILTING:
                return resources.getString(R.string.tilting);
            case DetectedActivity.WALKING:
                return resources.getString(R.string.walking);
            case DetectedActivity.UNKNOWN:
                return resources.getString(R.string.unknown_activity);
        }
        // Reached only for type codes outside the eight cases above; the number itself is passed
        // as the format argument of the fallback string.
        return resources.getString(R.string.unidentifiable_activity, detectedActivityType);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        final SharedPreferences sharedPreferences = getSharedPreferences("detect_activity", Context.MODE_PRIVATE);
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();
        Date d = new Date();
        // Seconds since the epoch. Stored timestamps use the same unit, so the 25-second window
        // below compares like with like.
        long curTimeStamp = d.getTime()/1000;
        for (DetectedActivity detectedActivity : detectedActivities) {
            boolean update = true;
            // The localized label is the key. The empty default means nothing has been posted yet
            // for this type, which leaves update true.
            String storedActivityState = sharedPreferences.getString(getActivityString(getApplicationContext(), detectedActivity.getType()), "");
            WinkLocation storedActivity = null;
            if (!storedActivityState.isEmpty()) {
                storedActivity = GsonSingle.getInstance().fromJson(storedActivityState, WinkLocation.class);
                if (getActivityString(getApplicationContext(), detectedActivity.getType()).equals(storedActivity.activity_type)) {
                    // same activity type, check timestamp, not older than 25 sec (avoid dup)
                    if (storedActivity.timestamp + 25 > curTimeStamp) {
                        // if confidence hasn't changed don't send update
                        float latestConf = ((float) detectedActivity.getConfidence()) / 100f;
                        float storedConf = storedActivity.confidence;
                        float delta = Math.abs(latestConf - storedConf);
                        // Example: a confidence of 80 becomes 0.80. With 0.80 stored at timestamp
                        // 1000 and now at 1010, 1025 > 1010 and the delta of 0 is below 0.01, so
                        // nothing is posted. At 1030 the window has passed and it posts again.
                        if (delta < 0.01) {
                            update = false;
                        }
                    }
                }
            }

            if (update) {
                WinkLocation currentActivity = new WinkLocation();
                currentActivity.activity_type = getActivityString(getApplicationContext(), detectedActivity.getType());
                // Confidence is scaled from the 0–100 integer to 0.0–1.0, matching how the stored
                // value is compared above.
                currentActivity.confidence = ((float) detectedActivity.getConfidence()) / 100f;
                currentActivity.timestamp = curTimeStamp;

                WinkLocationData winkLocationData = new WinkLocationData();
                winkLocationData.data = currentActivity;
                winkLocationData.log_type = "activity_detected";

                // Saved before posting, so the dedupe state advances even when the post later
                // fails.
                sharedPreferences
                        .edit()
                        .putString(currentActivity.activity_type, GsonSingle.getInstance().toJson(currentActivity))
                        .apply();

                WinkGeofence.ResponseHandler handler = new WinkGeofence.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkGeofence winkGeofence) {
                        log.debug("postLocationData onSuccess");
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        super.onFailure(throwable, s);
                        log.error("postLocationData onFailure " + s);
                    }
                };
                // Synchronous mode is set because this post is made from the IntentService worker
                // thread, unlike GeofenceReportService, which posts from the main thread.
                handler.setUseSynchronousMode(true);
                winkLocationData.postLocationData(getApplicationContext(), handler);
            }

        }
    }
}
