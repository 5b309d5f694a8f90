/*
 * Job-queued phone service that sends short text messages to connected wearable nodes. Each
 * created instance connects one static GoogleApiClient and starts a background task that sets the
 * static sIsConnected flag from whether any connected node is nearby; the connection callbacks
 * also change that flag. onHandleWork reads a robot id or a geofence id from the intent extras and
 * builds a sentence from it. It then posts to the main thread to start a
 * StartWearableActivityTask, which sends /start-activity/<sentence>/<type> to every connected
 * node. getNodes blocks until the node list arrives, so it runs only inside those tasks.
 */
package com.ralrevik.android.wink.core.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkQueryService extends SafeJobIntentService implements NodeApi.GetConnectedNodesResult,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final Logger log = LoggerFactory.getLogger(WinkQueryService.class);

    /**
     * Derived from the class name's hash, so the job id stays the same for this class across runs.
     */
    public static final int JOB_ID = WinkQueryService.class.getName().hashCode();
    /**
     * Written by the connection callbacks and, from a worker thread, by
     * DetectConnectivityActivityTask; isConnected reports it.
     */
    public static boolean sIsConnected = false;


    public static GoogleApiClient sGoogleApiClient;
    public static Map<String, Node> sNodes = new HashMap<>();

    public static boolean isConnected() {
        return sIsConnected;
    }

    /**
     * Queues the intent for onHandleWork under JOB_ID; the robot or geofence id travels in its
     * extras.
     */
    public static void start(Context ctx, Intent intent) {
        enqueueWork(ctx, WinkQueryService.class, JOB_ID, intent);
    }


    @Override
    public List<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        // await blocks until the node query finishes and cannot be called on the main thread,
        // which is why both tasks call this from the thread pool.
        NodeApi.GetConnectedNodesResult nodeResult = Wearable.NodeApi.getConnectedNodes(sGoogleApiClient).await();
        // Falls back to the empty list when the result or its node list is null.
        if (nodeResult != null && nodeResult.getNodes() != null) {
            nodes = nodeResult.getNodes();
        }
        return nodes;
    }

    @Override
    public Status getStatus() {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        log.debug("Connected to Google Api Service");
        sIsConnected = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        log.debug("Disconnected from Google Api Service " + result.toString());
        sIsConnected = false;
    }

    /**
     * A suspended connection counts as disconnected until onConnected fires again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        sIsConnected = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One client serves every instance: the tasks below still use it after the work is done
        // and the service is destroyed.
        if (sGoogleApiClient == null) {
            sGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // connect is called on every creation, even when the static client was built by an earlier
        // instance.
        sGoogleApiClient.connect();
        // Runs on the shared thread pool because getNodes blocks.
        new DetectConnectivityActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // Reconnects when the client dropped between jobs; connect does not wait for the link to
        // come up.
        if (!sGoogleApiClient.isConnected()) {
            sGoogleApiClient.connect();
        }

        if (intent != null && intent.getExtras() != null) {


            // A handler on the main looper, so the send tasks are created and started on the main
            // thread rather than on this worker thread.
            Handler handler = new Handler(getMainLooper());
            Bundle extras = intent.getExtras();

            // RobotId is checked first; when both keys are present, the geofence branch is
            // skipped.
            if (extras.containsKey("RobotId")) {
                Robot robot = Robot.retrieveFromProvider(extras.getString("RobotId"));
                final String cause;
                if (robot != null) {
                    // No message is sent when this returns null or the robot is missing.
                    cause = CauseUtil.causeSentence(getApplicationContext(), robot, true);
                    if (cause != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new StartWearableActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cause, "push_notification");

                            }
                        });
                    }
                }
            } else if (extras.containsKey("GeofenceId")) {
                WinkGeofence geofence = WinkGeofence.retrieveFromProvider(extras.getString("GeofenceId"));
                if (geofence != null) {
                    // Example: GeofenceEntrance true and location "Gym,North" give the arrived_at
                    // text, a space and "Gym"; only the text before the first comma is kept, or
                    // the whole location if it has no comma.
                    final String geofenceSentence =  getString(extras.getBoolean("GeofenceEntrance") ? R.string.arrived_at : R.string.left) + " " + geofence.getLocation().split(",")[0];
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new StartWearableActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, geofenceSentence, "geofence");

                        }
                    });
                }
            }
        }
    }

    /**
     * The message text is used as the message path, with an empty payload; the callback only logs
     * when sending fails.
     */
    public final void sendMessage(final String nodeId, final String message) {
        log.debug("Send {} to {}", message, nodeId);
        Wearable.MessageApi.sendMessage(
                sGoogleApiClient, nodeId, message, new byte[0]).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            log.debug("Failed to connect to Google Api Client with status: " + sendMessageResult.getStatus());
                        }
                    }
                }
        );
    }

    /**
     * Inner class so it can reach the service's getNodes and sendMessage.
     */
    public class StartWearableActivityTask extends AsyncTask<String, Void, Void> {

        private StartWearableActivityTask() {}

        @Override
        public Void doInBackground(String... params) {
            log.info("StartWearableActivityTask");
            // Expects exactly the sentence and a type tag; any other argument count sends nothing.
            if (params.length == 2) {
                for (Node node : getNodes()) {
                    // Example: sentence "Left Gym" and tag "geofence" give /start-activity/Left
                    // Gym/geofence, sent once to each node.
                    sendMessage(node.getId(), String.format("/start-activity/%1$s/%2$s", params[0], params[1]));
                }
            }
            return null;
        }
    }

    public class DetectConnectivityActivityTask extends AsyncTask<Void, Void, Void> {

        private DetectConnectivityActivityTask() {}

        @Override
        public Void doInBackground(Void... params) {
            List<Node> nodes = getNodes();
            // Cleared first, then set only when at least one connected node reports isNearby; with
            // no nodes it stays false.
            sIsConnected = false;
            if (nodes != null && nodes.size() > 0) {
                for (Node n : nodes) {
                    if (n.isNearby()) {
                        sIsConnected = true;
                        break;
                    }
                }
            }
            return null;
        }
    }


}
