/*
 * Runs a job service that, when a current user exists at creation, syncs geofences and connects a
 * Google API client for fused location and activity recognition. Once connected, onConnected
 * requests balanced-power location updates. These are delivered on a background thread's looper to
 * locationListener, which posts each fix as WinkLocationData. A job intent whose log-type extra is
 * "exact" sets useExactLocation, which switches the next request to high accuracy; the listener
 * clears it after one fix and re-requests balanced mode. The two boolean flags are shared by the
 * work handler, the listener and the connection callback, and onDestroy uses
 * requestingLocationUpdates to decide what to unregister before disconnecting.
 */
package com.ralrevik.android.wink.core.fusion;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralrevik.android.wink.api.ApiCallback;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkLocationData;
import com.ralrevik.android.wink.core.geofence.GeofenceService;
import com.ralrevik.android.wink.core.util.LocationUtils;

import cz.msebera.android.httpclient.client.HttpResponseException;

public class FusionLocationService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static int JOB_ID = 1001;

    /**
     * requestingLocationUpdates becomes true only after a request is actually sent and is never
     * reset; useExactLocation marks a pending one-shot high-accuracy fix.
     */
    private boolean requestingLocationUpdates, useExactLocation;

    /**
     * Started on the first successful request and reused afterwards; its looper runs
     * locationListener, and onDestroy quits it.
     */
    private HandlerThread locationThread = new HandlerThread("fusionLocation");

    /**
     * onHandleWork reads this extra, and only the value "exact" has any effect.
     */
    public static String EXTRA_LOG_TYPE = "com.ralrevik.android.wink.core.fusion.EXTRA_LOG_TYPE";

    public FusionLocationService() {
    }

    public static void ensureUserLoaded() {
        // The returned user is not used here
        User.getCurrentUser();
    }

    /**
     * Does nothing beyond ensureUserLoaded.
     */
    public static void ensureUserEnabled() {
        ensureUserLoaded();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a current user the client is never built, so googleApiClient stays null and no
        // updates are ever requested by this instance.
        if (User.getCurrentUser() != null) {
            GeofenceService.syncGeofences(this);
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .build();
            googleApiClient.connect();
        } else {
            b.a.FusionLocationLog.debug("onCreate fusion not enabled");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationThread.quit();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates are removed only if they were requested, since requestingLocationUpdates is
            // set only after a request succeeds its checks.
            if (requestingLocationUpdates) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);

                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        googleApiClient, PendingIntent.getService(getApplicationContext(), 0,
                                new Intent(getApplicationContext(), DetectedActivitiesIntentService.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
            googleApiClient.disconnect();
            b.a.FusionLocationLog.debug("onDestroy isConnected: " + googleApiClient.isConnected());
        }
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        b.a.FusionLocationLog.debug("onStartCommand");
        if (intent != null && intent.getExtras() != null) {
            String logType = intent.getExtras().getString(EXTRA_LOG_TYPE);
            // If updates are not running yet, the flag waits for the next requestLocationUpdates
            // call, such as the one from onConnected.
            if (logType != null && logType.equals("exact")) {
                useExactLocation = true;
                if (requestingLocationUpdates) {
                    // Calling requestLocationUpdates again with the same listener replaces its
                    // earlier request, so this swaps the balanced request for a high-accuracy one.
                    requestLocationUpdates();
                }
            }
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public final void onLocationChanged(Location location) {
            b.a.FusionLocationLog.debug("New location! " + location.getLatitude() + ", " + location.getLongitude());
            WinkLocationData locationData = new WinkLocationData(location);
            // The tag sent with the fix records whether it came from the one-shot exact request or
            // the regular balanced stream.
            locationData.log_type = useExactLocation ? "exact" : "gps";
            locationData.location_change = true;
            locationData.postLocationData(getApplicationContext(), new ApiCallback() {
                @Override
                public final void onFailure(Throwable e, String responseString) {
                    b.a.FusionLocationLog.error(e, "failed - " + responseString);
                    if (e instanceof HttpResponseException) {
                        b.a.FusionLocationLog.debug("error code " + ((HttpResponseException) e).getStatusCode());
                    }
                }
            });
            // After the single exact fix has been posted, the flag is cleared and the request is
            // replaced by the balanced one, so exact mode lasts one delivery.
            if (useExactLocation) {
                useExactLocation = false;
                requestLocationUpdates();
            }
        }
    };

    private void requestLocationUpdates() {
        // If the client is not connected, fine location is not granted or location is disabled,
        // nothing is requested and the flags stay as they were.
        if (googleApiClient.isConnected() && (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && LocationUtils.isLocationEnabled(getApplicationContext())) {
            if (!locationThread.isAlive()) {
                locationThread.start();
            }
            LocationRequest locationRequest = new LocationRequest();
            if (useExactLocation) {
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else {
                // The interval is 1000 * 60 * 5 = 300000 ms, which is five minutes, and updates
                // also need at least 500 metres of movement.
                locationRequest.setInterval(1000 * 60 * 5).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setSmallestDisplacement(500);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener, locationThread.getLooper());
            requestingLocationUpdates = true;
        }
    }

    /**
     * Null when no current user existed in onCreate.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onConnected(Bundle bundle) {
        b.a.FusionLocationLog.debug("onConnected mRequestingLocationUpdates: " + requestingLocationUpdates);
        // Avoids a second registration if the client reconnects after updates were already
        // requested.
        if (!requestingLocationUpdates) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        b.a.FusionLocationLog.debug("onConnectionFailed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        b.a.FusionLocationLog.debug("onConnectionSuspended " + i);
    }
}
