/*
 * Background receiver for Wearable events. When a message path contains "/start-activity" and
 * WinkWearableActivity is not currently showing, it opens that activity with a robot name and
 * launch cause taken from the path segments. Data changes and peer connect or disconnect events
 * are only logged.
 */
package com.ralrevik.android.wink.wink;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class WinkListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.d("WinkQListenerService", "onDataChanged: " + dataEventBuffer);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("WinkQListenerService", "onMessageReceived: "
                + messageEvent.getPath() + " " + messageEvent.getData() + " for "
                + getPackageName());
        if (messageEvent.getPath().contains("/start-activity")) {
            // isActive is a static flag that the activity sets in onCreate and clears in onPause.
            // It prevents a second launch while the screen is already up.
            if(!WinkWearableActivity.isActive) {
                // For example, "/start-activity/Den/motion" splits into "", "start-activity",
                // "Den" and "motion", which is four parts. A path with any other number of
                // segments launches nothing.
                String[] info = messageEvent.getPath().split("/");
                if (info.length == 4) {
                    String robotName = info[2];
                    String launchCause = info[3];

                    Intent i = new Intent(this, WinkWearableActivity.class);
                    i.putExtra("robot_name", robotName);
                    i.putExtra("launch_cause", launchCause);
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
                    // drops whatever the task held before, so the activity starts fresh.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        Log.d("WinkQListenerService", "onPeerConnected: " + node);

    }

    @Override
    public void onPeerDisconnected(Node node) {
        Log.d("WinkQListenerService", "onPeerDisconnected: " + node);

    }
}
