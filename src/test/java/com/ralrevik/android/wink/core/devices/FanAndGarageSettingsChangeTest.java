/*
 * Drives device settings screens end to end against the test server reached through
 * AppTest.server(), for a fan and a garage door. Each test seeds a user with devices from JSON,
 * opens a device's settings in a GenericFragmentWrapperActivity, clicks or presses rows through
 * RobotActivityTest, and then checks the server's records and what the screen shows. A row that
 * opens a further screen only records an intent under Robolectric, so each such screen is built
 * and set up by hand from getNextStartedActivity right after the click. notificationSwitchedOn is
 * shared by the last two tests and hands back the still-open notification fragment before anything
 * is saved.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.garagedoor.settings.GarageStillOpenNotificationFragment;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class FanAndGarageSettingsChangeTest {
    /** A fan's timer and direction, and a garage door's still-open notification, set from their settings. */
    @Test
    public void aFansTimerAndDirectionAndAGarageDoorsNotification() throws Exception {
        // Both JSON files are read as UTF-8 text and passed to one userWith call, so a single user
        // owns the fan and the garage door.
        SettingsScreensTest.userWith(new String(Files.readAllBytes(Paths.get("stubs/server/devices/fan.json")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get("stubs/server/devices/garage_door.json")), StandardCharsets.UTF_8));
        // The fans record that DeviceScreens.newest returns supplies the object_id used to build
        // the "fan/<id>" key for WinkDevice.retrieve and for the stored checks below.
        String fanId = DeviceScreens.newest("fans").get("object_id").getAsString();
        GenericFragmentWrapperActivity fan = DeviceScreens.openSettings(WinkDevice.retrieve("fan/" + fanId));
        SectionalListFragment settings = SettingsScreensTest.loaded(fan);
        RobotActivityTest.click(settings, fan.getString(R.string.set_timer));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 1 hour 30 minutes, which the check below expects as seconds: 1 × 3600 + 30 × 60 =
        // 5400.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DeviceScreens.stored("fans", fanId, o -> o.getAsJsonObject("last_reading").get("timer").getAsInt() == 5400));
        // The same value must show in the settings list as "1h 30m".
        assertTrue(SettingsScreensTest.shows(settings, "1h 30m"));
        RobotActivityTest.click(settings, fan.getString(R.string.fan_direction));
        // The direction row started another activity; it is built from the recorded intent and set
        // up so that its SectionalListFragment can be loaded.
        SectionalListFragment direction = SettingsScreensTest.loaded(Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(fan).getNextStartedActivity()).setup().get());
        RobotActivityTest.press(direction, fan.getString(R.string.change_fan_direction));
        // A single press of change-direction must leave the stored last_reading direction as
        // "reverse".
        assertTrue(DeviceScreens.stored("fans", fanId, o -> "reverse".equals(o.getAsJsonObject("last_reading").get("direction").getAsString())));

        String doorId = DeviceScreens.newest("garage_doors").get("object_id").getAsString();
        GenericFragmentWrapperActivity door = DeviceScreens.openSettings(WinkDevice.retrieve("garage_door/" + doorId));
        SectionalListFragment doorSettings = SettingsScreensTest.loaded(door);
        RobotActivityTest.click(doorSettings, door.getString(R.string.notifications));
        SectionalListFragment notification = SettingsScreensTest.loaded(Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(door).getNextStartedActivity()).setup().get());
        // The press switches the notification on and Done saves it; the saved state is then looked
        // for among robots, not on the door's own record.
        RobotActivityTest.press(notification, door.getString(R.string.notifications));
        RobotActivityTest.done(notification);
        // Passes when any robot's JSON text contains the door id in quotes and its last_reading
        // has enabled set to true, polling for up to 10 seconds.
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("robots").stream().anyMatch(r -> r.toString().contains("\"" + doorId + "\"")
                && r.getAsJsonObject("last_reading").get("enabled").getAsBoolean()), 10000));
        // Done must also finish the notification's activity; only after that are the door's
        // settings opened again in a fresh screen and checked for the On label beside
        // Notifications.
        assertTrue(AppTest.waitFor(notification.getActivity()::isFinishing, 10000));
        SectionalListFragment reopened = SettingsScreensTest.loaded(DeviceScreens.openSettings(WinkDevice.retrieve("garage_door/" + doorId)));
        assertTrue(SettingsScreensTest.shows(reopened, door.getString(R.string.notifications), door.getString(R.string.on)));
    }

    /** The door reports a move while the user edits its still-open notification: the notification switched on stays on. */
    @Test
    public void aGarageDoorsNotificationSwitchedOnStaysOnWhenTheDoorReports() throws Exception {
        GarageStillOpenNotificationFragment notification = notificationSwitchedOn();
        String doorId = DeviceScreens.newest("garage_doors").get("object_id").getAsString();
        // The screen must already be subscribed to "garage_door-<id>" before the report is sent,
        // otherwise the position change has nothing to reach.
        assertTrue(DeviceScreens.listening("garage_door-" + doorId));
        // The server reports position 1.0 for the door while the notification is still switched on
        // and unsaved.
        AppTest.server().report("garage_doors", doorId, com.google.gson.JsonParser.parseString("{\"position\":1.0}").getAsJsonObject());
        // The door held by the fragment must show the new position, which proves the report
        // arrived during the edit.
        assertTrue(AppTest.waitFor(() -> notification.getGarageDoor().getDisplayDoubleValue("position") == 1.0, 10000));
        // After that update both the fragment's mNotificationEnabled flag and its robot's enabled
        // reading must still be true.
        assertTrue(notification.mNotificationEnabled && notification.mStillOpenNotificationRobot.getDisplayBooleanValue("enabled"));
    }

    /** Done on a garage door's still-open notification with no network: Cancel and Done come back, and Done again saves it. */
    @Test
    public void aGarageDoorsNotificationThatFailsToSaveCanBeSavedAgain() throws Exception {
        GarageStillOpenNotificationFragment notification = notificationSwitchedOn();
        // With the network off the save cannot go through; the wait, up to 30 seconds, passes once
        // Cancel (mLeft) and Done (mRight) are shown again and the progress view is hidden.
        AppTest.withoutNetwork(() -> {
            RobotActivityTest.done(notification);
            assertTrue(AppTest.waitFor(() -> notification.mActionBar.mLeft.isShown() && notification.mActionBar.mRight.isShown()
                    && !notification.mActionBar.mProgress.isShown(), 30000));
        });
        // Back on the network, a second Done must finish the activity, so the failed attempt has
        // to leave the screen able to save.
        RobotActivityTest.done(notification);
        assertTrue(AppTest.waitFor(notification.getActivity()::isFinishing, 10000));
    }

    /** A user's garage door: its settings, Notifications, and the still-open notification switched on (not saved yet). */
    static GarageStillOpenNotificationFragment notificationSwitchedOn() throws Exception {
        // Only the garage door is seeded here.
        SettingsScreensTest.userWith(new String(Files.readAllBytes(Paths.get("stubs/server/devices/garage_door.json")), StandardCharsets.UTF_8));
        String doorId = DeviceScreens.newest("garage_doors").get("object_id").getAsString();
        GenericFragmentWrapperActivity door = DeviceScreens.openSettings(WinkDevice.retrieve("garage_door/" + doorId));
        RobotActivityTest.click(SettingsScreensTest.loaded(door), door.getString(R.string.notifications));
        // The Notifications row starts a new activity; its loaded fragment is cast to
        // GarageStillOpenNotificationFragment.
        GarageStillOpenNotificationFragment notification = (GarageStillOpenNotificationFragment) SettingsScreensTest.loaded(
                Robolectric.buildActivity(GenericFragmentWrapperActivity.class, shadowOf(door).getNextStartedActivity()).setup().get());
        // The fragment is returned without Done, so each caller decides when, and whether, the
        // notification is saved.
        RobotActivityTest.press(notification, door.getString(R.string.notifications));
        return notification;
    }
}
