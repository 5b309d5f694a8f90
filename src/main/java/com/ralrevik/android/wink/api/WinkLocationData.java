/*
 * Wraps a WinkLocation with a log type and a change flag and posts it to the user's ml_data
 * endpoint. One constructor builds the sample from a geofence's centre with a 300 loitering
 * interval and the current time in seconds; the other builds it from an Android Location fix.
 * postLocationData starts postLocationWithRetry at try 0, and each failure schedules another
 * attempt until the limit is reached.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkLocationData extends ApiElement {

    public static final Logger log = LoggerFactory.getLogger(WinkLocationData.class);
    public WinkLocation data;
    public String log_type;
    public Boolean location_change;

    public WinkLocationData() {
    }

    public void postLocationData(final Context context, final BaseResponseHandler responseHandler) {
        log.debug("postLocationData called " + log_type);
        postLocationWithRetry(context, responseHandler, 0);
    }

    /**
     * tries starts at 0, and an attempt that fails with tries at 6 or below schedules another.
     * That makes 8 attempts with 7 waits of 5 seconds before the caller's onFailure runs.
     */
    public final void postLocationWithRetry(final Context context, final BaseResponseHandler responseHandler, final int tries) {
        BaseResponseHandler retryHandler = new BaseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                log.debug("sent event");
                if (responseHandler != null) {
                    responseHandler.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                super.onFailure(error, errorMessage);
                //TODO Only retry if error is recoverable
                log.debug("sending event failed", error);
                if (tries <= 6) {
                    // Handler() binds to the Looper of the thread running this callback, so that
                    // thread needs one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postLocationWithRetry(context, responseHandler, tries + 1);
                        }
                    }, 5000);
                } else {
                    log.debug("Giving up on submitting", error);
                    if (responseHandler != null) {
                        responseHandler.onFailure(error, errorMessage);
                    }
                }
            }
        };
        if (responseHandler != null) {
            // Copies the caller's synchronous mode so the wrapper runs its callbacks the same way
            // the caller's handler would.
            retryHandler.setUseSynchronousMode(responseHandler.getUseSynchronousMode());
        }
        RestManager.postWithAuth(context, "/users/me/ml_data", this, retryHandler);
    }

    public WinkLocationData(WinkGeofence geofence) {
        data = new WinkLocation();
        data.geofence_id = geofence.getId();
        data.loitering_interval = 300;
        // Milliseconds divided by 1000 gives Unix seconds.
        data.timestamp = new Date().getTime() / 1000;
        data.coordinate = new Double[]{geofence.getLat(), geofence.getLng()};
    }

    /**
     * A fix from the fused location provider; its time is sent in seconds.
     */
    public WinkLocationData(Location location) {
        data = new WinkLocation();
        data.coordinate = new Double[]{location.getLatitude(), location.getLongitude()};
        data.altitude = location.getAltitude();
        data.accuracy = location.getAccuracy();
        data.bearing = location.getBearing();
        data.speed = location.getSpeed();
        data.timestamp = location.getTime() / 1000;
        data.isFromMockProvider = location.isFromMockProvider();
    }
}
