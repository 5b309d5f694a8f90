/*
 * Keeps the Play Services geofence registrations matched to the fences that matter and turns their
 * transitions into reports. Work arrives through enqueueWork: an intent with the "sync_geofences"
 * action rebuilds the registration set, and any other intent is read as a geofencing event. The
 * static syncGeofences only broadcasts that action to GeofenceBroadcastReceiver. Registration and
 * event delivery share the PendingIntent built in onCreate, so each sync first removes what was
 * added through it and then adds the current set. Each transition is handed to
 * GeofenceReportService, and non-dwell transitions also go to WinkQueryService for favorite
 * fences.
 */
package com.ralrevik.android.wink.core.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;


import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers geofences with Google Play Services and reports their transitions.
 */
public class GeofenceService extends JobIntentService {

    public static final Logger log = LoggerFactory.getLogger(GeofenceService.class);

    /**
     * Hash of the class name, so enqueueWork always uses one job ID for this service.
     */
    public static int JOB_ID = GeofenceService.class.getName().hashCode();

    // Declaring a GeofencingClient
    public GeofencingClient mGeofencingClient;
    public PendingIntent mPendingIntent;

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, GeofenceService.class, JOB_ID, work);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
     * removeGeofences also matches registrations made by earlier service instances.
     */
    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only broadcasts the action to GeofenceBroadcastReceiver; the instance method of the same
     * name does the actual rebuild once the work reaches onHandleWork.
     */
    public static void syncGeofences(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction("sync_geofences");
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are set here, before any onHandleWork call, and the instance syncGeofences
        // relies on them.
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        mPendingIntent = getPendingIntent(this);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Only the exact "sync_geofences" action triggers a rebuild; a null action or any other
        // value goes to event parsing.
        if ("sync_geofences".equals(intent.getAction())) {
            syncGeofences();
        } else {
            reportGeofence(intent);
        }
    }

    public final void reportGeofence(Intent geofenceIntent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(geofenceIntent);
        // On an error there is no valid transition or fence list, so nothing is reported.
        if (event.hasError()) {
            int errorCode = event.getErrorCode();
            log.error(new StringBuilder("reportGeofence: Could not get geofence event. Error code: ").append(errorCode).toString());
            return;
        }

        int geofenceTransition = event.getGeofenceTransition();

        String transition = "";

        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transition = "ENTER";
                break;

            case Geofence.GEOFENCE_TRANSITION_DWELL:
                transition = "DWELL";
                break;

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transition = "EXIT";
                break;

            default:
                // Unrecognized transition codes keep their number for the log line only; the
                // report flags below treat them like EXIT.
                transition = Integer.toString(geofenceTransition);
                break;
        }

        List<Geofence> triggered = event.getTriggeringGeofences();
        // One geofencing event can name several fences; each is reported separately.
        for (Geofence f : triggered) {
            String id = f.getRequestId();
            WinkGeofence winFence = WinkGeofence.retrieveFromProvider(id);
            log.debug("reportGeofence: {}, id:{}, {}", transition, id, winFence);

            // Fences the provider no longer knows are logged and skipped.
            if (winFence != null) {
                // EXIT gives enter=false and dwell=false, which GeofenceReportService handles as a
                // non-dwell report with enter false.
                GeofenceReportService.enqueueReport(getApplicationContext(), id,
                        geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER,
                        geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL);

                // DWELL goes only to the server. ENTER and EXIT also reach the wearable, with
                // entrance true only for ENTER.
                if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL) {
                    sendToWear(getApplicationContext(), winFence,
                            geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER);

                }
            }
        }
    }

    public final void sendToWear(Context ctx, WinkGeofence fence, boolean entrance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Forwards only when the wearable service reports a connection and the user has marked
            // this fence as a favorite.
            if (WinkQueryService.isConnected() && Favoriteable.isFavorite(ctx, fence.getKey())) {
                Intent intent = new Intent(ctx, WinkQueryService.class);
                intent.putExtra("GeofenceId", fence.getId());
                intent.putExtra("GeofenceEntrance", entrance);
                ctx.startService(intent);
            }
        }
    }

    /**
     * Call this to remove any old geofences and re-add others.
     */
    public void syncGeofences() {
        // Only fences that have at least one enabled robot, or that are the home fence, are
        // registered.
        List<WinkGeofence> fences = WinkGeofence.retrieveListFromProvider();
        List<Geofence> geofences = new ArrayList<>();

        String homeId = null;

        User user = User.retrieveAuthUser();
        if (user != null && user.isWinkFusionEnabled()) {
            // The home fence counts only when fusion is enabled; otherwise homeId stays null and
            // equals(null) is false for every fence.
            homeId = user.getHomeGeofenceId();
        }

        for (WinkGeofence fence : fences) {
            List<Robot> robots = Robot.robotsEnabledWithGeofence(fence.getId());
            if (robots.size() > 0 || fence.getId().equals(homeId)) {

                String id = fence.getId();
                Double lat = fence.getLat();
                Double lon = fence.getLng();
                float radius = fence.getRadius();
                // A fence without coordinates cannot form a circular region; it is left out and
                // only logged at debug level.
                if (lat == null || lon == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("syncGeofences: invalid lat:{} lng:{}, {}", lat, lon, GsonSingle.getInstance().toJson(fence));
                    }
                } else {
                    // The loitering delay of 5*60*1000 = 300000 ms fires DWELL after five minutes
                    // inside. A responsiveness of 10000 ms lets Play Services deliver alerts up to
                    // 10 seconds late.
                    Geofence geoFence = new Geofence.Builder()
                            .setRequestId(id)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT |
                                    Geofence.GEOFENCE_TRANSITION_DWELL)
                            .setCircularRegion(lat, lon, radius)
                            .setLoiteringDelay(5 * 60 * 1000)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setNotificationResponsiveness(10000)
                            .build();

                    log.debug("syncGeofences: adding: {}, lat:{}, long:{}, r:{}, id:{}, robots:{}",
                            fence.getName(), lat, lon, radius, id, robots.size());

                    geofences.add(geoFence);
                }
            }
        }

        if (fences.size() > 0) {
            log.debug("syncGeofences: adding {}/{} geofences..", geofences.size(), fences.size());
        }

        try {
            // Removal runs first so fences no longer selected stop firing. If nothing qualifies,
            // only this removal runs and nothing stays monitored.
            mGeofencingClient.removeGeofences(mPendingIntent);

            // if there are geofences to monitor, add them now
            if (geofences.size() > 0) {

                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                builder.addGeofences(geofences);

                // An add failure is only logged; the fences stay unregistered until the next sync.
                mGeofencingClient.addGeofences(builder.build(), mPendingIntent)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                log.error("syncGeofences: addGeofences: onFailure: {}", e.getMessage());
                            }
                        });
            }
        } catch (SecurityException e) {
            // Play Services throws this when location permission is missing; the sync then ends
            // with this log entry.
            log.error("syncGeofences: SecurityException: {}", e.getLocalizedMessage());
        }

    }
}
