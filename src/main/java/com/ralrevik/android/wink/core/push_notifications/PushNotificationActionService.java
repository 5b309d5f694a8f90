/*
 * Runs the action buttons of push notifications in a background IntentService. onHandleIntent
 * reads the intent's categories and action. A home_activity category logs a home or away answer
 * and cancels that notification. A home_alert category either opens the Lookout take-action screen
 * or turns home alerts off, logs the choice, and cancels the home_alert group's summary. Only the
 * action actionPositiveResponse counts as positive, and any other action counts as negative.
 */
package com.ralrevik.android.wink.core.push_notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.push_notifications.notifications.NotificationGroup;
import com.ralrevik.android.wink.core.push_notifications.notifications.WinkNotification;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushNotificationActionService extends IntentService {
    public static final Logger log = LoggerFactory.getLogger(PushNotificationActionService.class);

    public PushNotificationActionService() {
        // IntentService uses this name for its worker thread.
        super("PushNotificationActionService");
    }

    public void clearNotification(int deviceNotificationId) {
        WinkNotification.cancelNotification(this, deviceNotificationId);
    }

    public final void closeNotificationBar() {
        // Closes system dialogs, including the notification shade, so the opened activity is
        // visible.
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialog);
    }

    public final void handleLookoutAlert(boolean positiveAction, Bundle extras) {
        if (positiveAction) {
            Intent intent = new Intent(this, WinkActivity.class);
            // If WinkActivity is already in the task, the activities above it are finished and it
            // receives this intent. A service has no task of its own, so the activity needs a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // This writes into the caller's extras bundle. The enum goes in as a Serializable, so
            // the activity must read it back with getSerializableExtra.
            extras.putSerializable("desired_layout", LookoutFragment.Layout.TAKE_ACTION);
            intent.putExtras(extras);
            startActivity(intent);
            closeNotificationBar();
        } else {
            Geppetto geppetto = Geppetto.getInstance();
            // Declining switches the home_alerts feature off rather than just dismissing the
            // alert.
            geppetto.updateEnabled("home_alerts", false, null, null);
        }
        // The choice is logged in both branches, and the action string records which branch ran.
        MLData.logServiceAction(getApplicationContext(), "home_alerts",
                positiveAction ? "push_notification_begin_action" : "push_notification_turn_alerts_off", null);
    }

    public final void handleHomeActivity(boolean positiveAction, String notificationId) {
        log.debug("NotificationFlow handleHomeActivity");
        // A positive response maps to "home" and anything else maps to "away".
        final String response = positiveAction ? "home" : "away";
        MLData.logNotificationResponse(getApplicationContext(), "home_activity", "home_activity", response, notificationId, null);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        log.debug("NotificationFlow onHandleIntent");
        // Intents without extras carry no notification data, so they are ignored.
        if (intent == null || intent.getExtras() == null)  {
            return;
        }
        Bundle extras = intent.getExtras();
        ArrayList<String> categories = new ArrayList<>();
        if (intent.getCategories() != null) {
            categories.addAll(intent.getCategories());
        }

        String action = intent.getAction();

        // Intents without categories fall through and do nothing.
        if (categories.size() > 0) {
            // getInt returns 0 when the key is missing, so the cancel would then target id 0.
            final int deviceNotificationId = extras.getInt("device_notification_id");
            // If both categories are present, home_activity wins because it is checked first.
            if (categories.contains("home_activity")) {
                final boolean positiveAction = "actionPositiveResponse".equals(action);
                final String notificationId = extras.getString("notification_id");
                handleHomeActivity(positiveAction, notificationId);
                clearNotification(deviceNotificationId);
            } else if (categories.contains("home_alert")) {
                final boolean positiveAction = "actionPositiveResponse".equals(action);
                handleLookoutAlert(positiveAction, extras);

                Map<String, NotificationGroup> notificationGroupMap = NotificationGroup.sNotificationGroups;
                //clear the group's summary notification
                if (notificationGroupMap.get("home_alert") != null) {
                    WinkNotification.cancelNotification(this, notificationGroupMap.get("home_alert").getSummaryId());
                }
            }
        }
    }
}
