/*
 * On each broadcast it receives, re-registers geofences and resyncs shortcut widgets when a user
 * is logged in; otherwise it only logs. Both calls take just the context, so the receiver keeps no
 * state of its own.
 */
package com.ralrevik.android.wink.core.fusion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.geofence.GeofenceService;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootReceiver extends BroadcastReceiver {
    public static final Logger log = LoggerFactory.getLogger(BootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The login check guards both syncs, so nothing is re-registered for a logged-out account.
        if (User.isLoggedIn()) {
            log.debug("onReceive user is logged in");
            GeofenceService.syncGeofences(context);
            ShortcutWidgetService.syncWidgets(context);
        } else {
            log.debug("onReceive user is not logged in");
        }
    }
}
