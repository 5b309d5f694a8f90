/*
 * Handles a tap on a push notification before the app screen opens. getPendingIntent wraps the
 * launch PendingIntent from WinkNotification in a one-shot broadcast tagged with the collapse key
 * and device notification id. onReceive cancels the group's summary if a child was tapped and
 * drops the group from the shared NotificationGroup map. It then fires the wrapped launch intent.
 */
package com.ralrevik.android.wink.core.push_notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrevik.android.wink.core.push_notifications.notifications.NotificationGroup;
import com.ralrevik.android.wink.core.push_notifications.notifications.WinkNotification;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenNotificationReceiver extends BroadcastReceiver {
  public static final Logger log = LoggerFactory.getLogger(OpenNotificationReceiver.class);
  public static String EXTRA_LAUNCH_PENDING_INTENT = "launch_pending_intent";

  @Override
  public void onReceive(Context context, Intent intent) {
    final String collapseKey = intent.getStringExtra("collapse_key");
    // A missing id reads as -1, so unless the summary id is -1 the tap is treated as a child tap.
    final int deviceNotificationId = intent.getIntExtra("device_notification_id", -1);
    final Map<String, NotificationGroup> notificationGroupMap = NotificationGroup.sNotificationGroups;
    final NotificationGroup notificationGroup = notificationGroupMap.get(collapseKey);

    if (notificationGroup != null) {
      // Example: in a group with summary 7, tapping child 9 cancels summary 7 and removes the
      // group, while tapping 7 itself only removes the group.
      if (notificationGroup.getSummaryId() != deviceNotificationId) {
        WinkNotification.cancelNotification(context, notificationGroup.getSummaryId());
      }
      notificationGroupMap.remove(collapseKey);
    }

    PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_LAUNCH_PENDING_INTENT);

    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
      log.debug("Pending Intent cancelled");

    }
  }

  public static PendingIntent getPendingIntent(Context context, String collapseKey, Bundle extras, int deviceId) {
    Intent broadcastIntent = new Intent(context, OpenNotificationReceiver.class);
    broadcastIntent.putExtra("collapse_key", collapseKey);
    broadcastIntent.putExtra("device_notification_id", deviceId);
    broadcastIntent.putExtra(EXTRA_LAUNCH_PENDING_INTENT, WinkNotification.getPendingIntent(context, extras));
    // This shares deviceId as a request code with the dismiss broadcast without colliding, because
    // the target component differs.
    return PendingIntent.getBroadcast(context, deviceId, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);
  }
}
