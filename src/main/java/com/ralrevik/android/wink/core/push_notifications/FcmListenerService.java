/*
 * Turns incoming FCM data messages into device notifications, with side effects. onMessageReceived
 * copies the message's data map into a Bundle and passes it to sendNotification. sendNotification
 * sets up notification channels, strips robot_id from home_alert messages, and queues a wearable
 * update on the main thread. It then posts a Lookout event on EventBus for home alerts and finally
 * builds and shows a WinkNotification. onNewToken queues FCMTokenRegistrationService so that a
 * refreshed token gets registered.
 */
package com.ralrevik.android.wink.core.push_notifications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.push_notifications.events.PushNotificationReceivedEvent;
import com.ralrevik.android.wink.core.push_notifications.notification_channels.NotificationChannels;
import com.ralrevik.android.wink.core.push_notifications.notifications.WinkNotification;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FcmListenerService extends FirebaseMessagingService {
  public static final Logger log = LoggerFactory.getLogger(FcmListenerService.class);
  public static AtomicInteger sNotificationCounter = new AtomicInteger(0);

  public final void handleRobotPushForWearable(final Bundle extras) {
    // Posting to the main looper defers the wearable check, so it runs later on the main thread
    // instead of inline.
    Handler handler = new Handler(getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Nothing happens for a null bundle, below KitKat, with no connected watch, with no
        // robot_id key, or when Robot.retrieve finds nothing.
        if(extras != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          //if user is connected to a watch, then send notification to watch
          if(WinkQueryService.isConnected()) {
            log.debug("Connected to a watch");
            // When called from sendNotification, home_alert bundles have already lost robot_id, so
            // Lookout alerts never reach this branch.
            if(extras.keySet().contains("robot_id")) {
              log.debug("I'm a robot");
              Intent service = new Intent(FcmListenerService.this, WinkQueryService.class);
              CacheableApiElement robot = Robot.retrieve(extras.getString("robot_id"));
              if(robot != null) {
                service.putExtra("RobotId", robot.getId());
                WinkQueryService.start(FcmListenerService.this, service);
              }
            }
          }
        }
      }
    });
  }

  /**
   * Called when message is received.
   *
   * @param message RemoteMessage representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage message) {
    log.debug("NotificationFlow onMessageReceived");
    // Every value arrives as a string, so code reading the bundle must parse numbers or booleans
    // itself.
    Map<String, String> data = message.getData();
    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> entry : data.entrySet()) {
        bundle.putString(entry.getKey(), entry.getValue());
    }
    // The guard avoids formatting the whole bundle when debug logging is off.
    if (log.isDebugEnabled()) {
      log.debug("onMessageReceived: {}", Utils.bundleToString(bundle));
    }
    sendNotification(bundle);
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    // The new token is not forwarded, because the registration service fetches the current token
    // from Firebase itself.
    Intent service = new Intent(this, FCMTokenRegistrationService.class);
    FCMTokenRegistrationService.start(this, service);
  }

  public final void sendEventIfNeeded(Bundle bundle) {
    final String automationMode = bundle.getString("automation_mode");
    // Putting the constant first makes a missing automation_mode (null) skip the event instead of
    // throwing.
    if ("home_alert".equals(automationMode)) {
      EventBus.getDefault().post(new PushNotificationReceivedEvent(PushNotificationReceivedEvent.Type.LOOKOUT_ALERT, bundle));
    }
  }

  /**
   * Create and show a notification containing the received message.
   *
   * @param bundle message bundle containing message data.
   */
  public final void sendNotification(Bundle bundle) {
    log.debug("NotificationFlow sendNotification");
    // Channel setup runs before any notification is built from the message.
    NotificationChannels.createChannelsIfNeeded(this);
    if ("home_alert".equals(bundle.getString("automation_mode"))) {
      // If the robot ID is present in Lookout notification, remove it.
      bundle.remove("robot_id");
    }
    // This must follow the robot_id removal above, because the posted runnable reads this same
    // bundle object.
    handleRobotPushForWearable(bundle);
    sendEventIfNeeded(bundle);
    WinkNotification notification = WinkNotification.getNotification(this, bundle);
    notification.displayNotification();
  }
}
