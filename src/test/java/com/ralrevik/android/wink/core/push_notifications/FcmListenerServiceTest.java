/*
 * Tests the notifications FcmListenerService posts for pushes, and the receivers and action
 * service that handle taps on them. push() builds a home_alert message with a given event id and
 * name, and child() finds the alert by title, skipping group summaries. The tests follow an alert
 * through its two buttons, its tap and the dismissal of a summary. They check the notifications
 * left in the NotificationManager and the static NotificationGroup.sNotificationGroups map, which
 * keeps its "home_alert" entry between calls. A last test checks that two pushes keep separate
 * messages on their tap intents.
 */
package com.ralrevik.android.wink.core.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.push_notifications.notifications.NotificationGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FcmListenerServiceTest {
    /**
     * Returns the first non-summary notification with this title, or null, so the alert is never
     * confused with its group summary.
     */
    Notification child(NotificationManager nm, String title) {
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)) && !n.isGroupSummary())
                .findFirst().orElse(null);
    }

    /**
     * Each push uses a new service instance; "home_alert" is the category key later looked up in
     * sNotificationGroups.
     */
    void push(String eventId, String name) {
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("automation_mode", "home_alert").addData("category", "home_alert").addData("title", "Lookout")
                .addData("name", name).addData("message", "Motion at the front door").addData("event_id", eventId).build());
    }

    @Test
    public void aLookoutPushShowsAGroupedAlertWhoseButtonsAndTapAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("event-1", "Front door");
        Notification alert = child(nm, "Front door");
        assertEquals("Motion at the front door", alert.extras.getString(Notification.EXTRA_TEXT));
        // Two notifications means one alert plus its group summary.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // Index 0 is "TAKE ACTION", as the next test checks, and index 1 is used below as turning
        // alerts off.
        assertEquals(2, alert.actions.length);

        // "Turn off alerts": the action service logs the answer to the API.
        Intent turnOff = shadowOf(alert.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(PushNotificationActionService.class, turnOff).create().get().onHandleIntent(turnOff);
        // The answer shows up as an ml_data object on the server whose text contains the turn-off
        // marker.
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("ml_data").stream().anyMatch(o ->
                o.toString().contains("push_notification_turn_alerts_off")), 10000));

        // A tap on the alert ends its group (the summary goes) and opens the app.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        new OpenNotificationReceiver().onReceive(app, open);
        // One notification is left after the tap: the summary is gone and the alert stays.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNull(NotificationGroup.sNotificationGroups.get("home_alert"));
        assertEquals(WinkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Dismissing a new group's summary forgets the group.
        push("event-2", "Garage");
        Notification summary = shadowOf(nm).getAllNotifications().stream().filter(Notification::isGroupSummary)
                .findFirst().get();
        // Sends the summary's delete intent, as the system would when the user dismisses it.
        new DismissedNotificationReceiver().onReceive(app, shadowOf(summary.deleteIntent).getSavedIntent());
        assertNull(NotificationGroup.sNotificationGroups.get("home_alert"));
    }

    @Test
    public void takeActionOnALookoutAlertOpensTheAppOnLookoutsTakeActionLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // The subscriber must own home_alerts for the alert to offer TAKE ACTION.
        DeviceScreens.subscribedUser(null, "home_alerts"); // a subscriber who bought Lookout
        push("event-1", "Front door");
        Notification alert = child((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), "Front door");
        assertEquals("TAKE ACTION", alert.actions[0].title.toString());

        Intent takeAction = shadowOf(alert.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(PushNotificationActionService.class, takeAction).create().get().onHandleIntent(takeAction);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WinkActivity.class.getName(), open.getComponent().getClassName());
        // WinkActivity starts the next activity on its own, so the test waits for that intent
        // rather than reading it at once.
        Robolectric.buildActivity(WinkActivity.class, open).setup();
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] main = {null};
        assertTrue(AppTest.waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        ControlScreenActivity screen = Robolectric.buildActivity(ControlScreenActivity.class, main[0]).setup().get();
        // The control screen is ready when a LookoutFragment shows its action layout.
        assertTrue(AppTest.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof LookoutFragment && ((LookoutFragment) f).mActionLayout.getVisibility() == View.VISIBLE), 15000));
    }

    @Test
    public void tappingTheLaterOfTwoPushesOpensTheAppWithItsOwnMessage() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // These pushes have only a title and message, so they use the default path rather than the
        // home_alert group.
        for (String title : new String[] {"Door opened", "Leak found"}) {
            Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
                    .addData("title", title).addData("message", title + " at home").build());
        }
        // The later alert's tap intent must carry its own message, not the earlier push's.
        Intent open = shadowOf(child(nm, "Leak found").contentIntent).getSavedIntent();
        assertEquals("Leak found at home", open.getStringExtra("message"));
    }
}
