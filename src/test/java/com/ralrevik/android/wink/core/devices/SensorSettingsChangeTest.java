/*
 * Exercises the settings screens of sensor_pod devices under Robolectric. Each test seeds a user
 * with one device spec through SettingsScreensTest.userWith, opens that device's settings with
 * DeviceScreens.openSettings and waits for them with SettingsScreensTest.loaded. A sub-screen is
 * reached by clicking a row and then building the activity the click started, taken from
 * shadowOf(activity).getNextStartedActivity(). Changes are checked on the server's stored
 * sensor_pods record and, after reopening, on the rows the settings show.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.spotteruniq.SensorOnOffFragment;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SensorSettingsChangeTest {
    /** A motion sensor's sensitivity and LED, set from its settings: stored at the stand-in and shown when its settings open again. */
    @Test
    public void aSensorsSensitivityAndLed() throws Exception {
        // The spec gives 0.5 as the current sensitivity among five allowed values and sets the LED
        // off; both fields are listed as writable.
        SettingsScreensTest.userWith("[{\"type\": \"sensor_pod\", \"name\": \"Porch motion\", \"reading\": {\"connection\": true, \"motion\": false,"
                + " \"led_indicator\": \"off\", \"motion_sensitivity\": 0.5, \"motion_sensitivitys_allowed\": [1.0, 0.75, 0.5, 0.25, 0.0]},"
                + " \"writable\": [\"led_indicator\", \"motion_sensitivity\"]}]");
        // The newest sensor_pods record is the one this spec just created.
        String id = DeviceScreens.newest("sensor_pods").get("object_id").getAsString();
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(WinkDevice.retrieve("sensor_pod/" + id));
        SectionalListFragment settings = SettingsScreensTest.loaded(activity);
        RobotActivityTest.click(settings, activity.getString(R.string.motion_sensitivity));
        // Builds the sensitivity screen from the intent that the row click started;
        // getNextStartedActivity takes that intent off the queue, so each sub-screen is fetched
        // right after its own click.
        SectionalListFragment sensitivity = SettingsScreensTest.loaded(Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get());
        RobotActivityTest.click(sensitivity, activity.getString(R.string.settings_motion_sensitivity_value_2));
        // Picking the value_2 row must store 0.75, up from 0.5.
        assertTrue(DeviceScreens.stored("sensor_pods", id, o -> o.getAsJsonObject("last_reading").get("motion_sensitivity").getAsDouble() == 0.75));
        // The LED screen keeps no answer: the app's cache learns of the change live (its own change's echo), once the app has
        // joined the sensor's channel (a second after recording it, Robolectric's clock).
        assertTrue(DeviceScreens.listening("sensor_pod-" + id));
        // The LED row is clicked on the first settings screen, which is still the fragment held in
        // settings.
        RobotActivityTest.click(settings, activity.getString(R.string.led_indicator));
        SectionalListFragment led = SettingsScreensTest.loaded(Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get());
        // Pressing the LED row on its own screen turns the indicator from off to on.
        RobotActivityTest.press(led, activity.getString(R.string.led_indicator));
        assertTrue(DeviceScreens.stored("sensor_pods", id, o -> "on".equals(o.getAsJsonObject("last_reading").get("led_indicator").getAsString())));
        // Lets 1500 pass so the echoed change can reach the cache that the reopened screen reads.
        AppTest.settle(1500);
        // A fresh settings screen, opened from a newly retrieved device, must show both new values
        // in their rows.
        SectionalListFragment reopened = SettingsScreensTest.loaded(DeviceScreens.openSettings(WinkDevice.retrieve("sensor_pod/" + id)));
        assertTrue(SettingsScreensTest.shows(reopened, activity.getString(R.string.motion_sensitivity), activity.getString(R.string.settings_motion_sensitivity_value_2)));
        assertTrue(SettingsScreensTest.shows(reopened, activity.getString(R.string.led_indicator), activity.getString(R.string.on)));
    }

    /** A Spotter's settings offer its sensors' on/off switches, one tap away. */
    @Test
    public void aSpottersSettingsOpenItsSensorsOnOffScreen() throws Exception {
        // The reading holds only connection and humidity; the device model is given under
        // more.manufacturer_device_model.
        SettingsScreensTest.userWith("[{\"type\": \"sensor_pod\", \"name\": \"Spotter\", \"reading\": {\"connection\": true, \"humidity\": 45},"
                + " \"more\": {\"manufacturer_device_model\": \"quirky_ge_spotter_v2\"}}]");
        String id = DeviceScreens.newest("sensor_pods").get("object_id").getAsString();
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(WinkDevice.retrieve("sensor_pod/" + id));
        RobotActivityTest.click(SettingsScreensTest.loaded(activity), activity.getString(R.string.sensors_turn_on_off));
        // The click starts an activity whose fragment extra must be the SensorOnOffFragment class.
        assertEquals(SensorOnOffFragment.class, shadowOf(activity).getNextStartedActivity().getSerializableExtra("fragment"));
    }

    /** A sensor's low battery notification switch shows while one of its notification robots also keeps a time window (a recurrence-only cause). */
    @Test
    public void aSensorsLowBatterySwitchShowsWithATimedNotificationRobot() throws Exception {
        SettingsScreensTest.userWith("[{\"type\": \"sensor_pod\", \"name\": \"Back door\", \"reading\": {\"connection\": true, \"opened\": false, \"battery\": 0.9}}]");
        String id = DeviceScreens.newest("sensor_pods").get("object_id").getAsString();
        String uid = DeviceScreens.newest("users").get("object_id").getAsString();
        // A robot with two causes, the pod's opened field equal to true and a cause with only a
        // recurrence; its one effect is a push notification to this user.
        RelayAndRemoteControlTest.add("robot", "{\"name\":\"Opened\",\"causes\":[{\"observed_object_type\":\"sensor_pod\",\"observed_object_id\":\"" + id
                + "\",\"observed_field\":\"opened\",\"operator\":\"==\",\"value\":\"true\"},{\"recurrence\":\"DTSTART;TZID=UTC:20270101T180000\\nRRULE:FREQ=DAILY\"}],"
                + "\"effects\":[{\"notification_type\":\"push\",\"recipient_actor_id\":\"" + uid + "\",\"recipient_actor_type\":\"user\"}]}");
        SectionalListFragment settings = SettingsScreensTest.loaded(DeviceScreens.openSettings(WinkDevice.retrieve("sensor_pod/" + id)));
        // A single text is enough: any row showing the low battery label passes.
        assertTrue(SettingsScreensTest.shows(settings, settings.getString(R.string.device_notification_low_battery_label)));
    }
}
