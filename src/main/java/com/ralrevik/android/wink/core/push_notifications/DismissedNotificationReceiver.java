/*
 * Clears the shared notification-group registry when a group's summary notification is swiped
 * away. getPendingIntent builds a one-shot broadcast that carries the group's collapse key and the
 * device notification id. onReceive reads both back and passes them to
 * removeGroupIfDismissedSummary, which edits the static map held by NotificationGroup.
 */
package com.ralrevik.android.wink.core.push_notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrevik.android.wink.core.push_notifications.notifications.NotificationGroup;

import java.util.Map;

public class DismissedNotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    final String collapseKey = intent.getStringExtra("collapse_key");
    // A missing id reads as -1, which matches no group unless that group's summary id is itself
    // -1.
    final int deviceNotificationId = intent.getIntExtra("device_notification_id", -1);
    removeGroupIfDismissedSummary(collapseKey, deviceNotificationId);
  }

  public static PendingIntent getPendingIntent(Context context, String collapseKey, int deviceId) {
    Intent broadcastIntent = new Intent(context, DismissedNotificationReceiver.class);
    broadcastIntent.putExtra("collapse_key", collapseKey);
    broadcastIntent.putExtra("device_notification_id", deviceId);
    // The device id doubles as the request code, so each notification gets its own PendingIntent
    // instead of overwriting another one's extras. FLAG_ONE_SHOT lets it fire once.
    PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(context, deviceId, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);
    return pendingBroadcastIntent;
  }

  // If a group is dismissed, remove the NotificationGroup object from our map
  public static void removeGroupIfDismissedSummary(String collapseKey, int deviceNotificationId) {
    final Map<String, NotificationGroup> notificationGroupMap = NotificationGroup.sNotificationGroups;
    final NotificationGroup notificationGroup = notificationGroupMap.get(collapseKey);

    //only remove the group if this group summary is dismissed - not if a child is dismissed
    if (notificationGroup != null && notificationGroup.getSummaryId() == deviceNotificationId) {
      notificationGroupMap.remove(collapseKey);
    }
  }
}
