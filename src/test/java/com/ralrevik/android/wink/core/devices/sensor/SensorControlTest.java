/*
 * Drives the sensor pod control screen's tile grid and its low-battery banner against the test
 * server. The tile tests add a group named "@door_sensors" that holds a pod, open the sensor_pod
 * screen, wait through tiles until the grid has a tile, then read the first tile's text with
 * title. The banner test gives two pods low battery levels, waits until the app's cache holds
 * both, and checks the banner icon. tiles returns 0 until the fragment is a SensorDeviceFragment,
 * so it is used as the wait condition before title, which assumes a tile exists.
 */
package com.ralrevik.android.wink.core.devices.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorTypeItemView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SensorControlTest {
    @Test
    public void theDoorTileShowsThePodTotalledByTheStandInAndItsOpening() {
        String email = DeviceScreens.subscribedUser();
        // subscribedUser returns the email, so the uid that owns the new group is found by
        // matching it.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String id = DeviceScreens.newest("sensor_pods").get("object_id").getAsString();
        // Putting the newest pod into the "@door_sensors" group is what gives the grid its door
        // tile; the group's object_id names the channel waited on below.
        String group = AppTest.server().add("groups", JsonParser.parseString("{\"name\":\"@door_sensors\",\"members\":"
                + "[{\"object_type\":\"sensor_pod\",\"object_id\":\"" + id + "\"}]}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("sensor_pod");
        assertTrue(AppTest.refreshUntil(() -> tiles(activity) > 0)); // the group joins the app's cache
        // The pod starts closed.
        assertEquals("Door Closed", title(activity));
        // The app subscribes to the group's channel a second after the list came (Robolectric's clock).
        assertTrue(DeviceScreens.listening("group-" + group));

        // opened_changed_at is in whole seconds: currentTimeMillis() / 1000 truncates, so 5500 ms
        // gives 5.
        AppTest.server().report("sensor_pods", id, JsonParser.parseString("{\"opened\":true,\"opened_changed_at\":"
                + System.currentTimeMillis() / 1000 + "}").getAsJsonObject());

        // The tile's title must change from "Door Closed" to "Door Open".
        assertTrue(AppTest.waitFor(() -> "Door Open".equals(title(activity)), 10000));
    }

    @Test
    public void aDoorLeftUnlockedIsCountedAsUnlocked() {
        String email = DeviceScreens.subscribedUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The pod declares a boolean locked field and reports locked false, with locked_changed_at
        // set to now in seconds.
        String id = AppTest.server().add("sensor_pods", JsonParser.parseString("{\"name\":\"Front door lock\",\"last_reading\":"
                + "{\"connection\":true,\"locked\":false,\"locked_changed_at\":" + System.currentTimeMillis() / 1000 + "},"
                + "\"capabilities\":{\"fields\":[{\"field\":\"locked\",\"type\":\"boolean\"}]}}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        AppTest.server().add("groups", JsonParser.parseString("{\"name\":\"@door_sensors\",\"members\":"
                + "[{\"object_type\":\"sensor_pod\",\"object_id\":\"" + id + "\"}]}").getAsJsonObject(), uid);
        ControlScreenActivity activity = DeviceScreens.open("sensor_pod");
        assertTrue(AppTest.refreshUntil(() -> tiles(activity) > 0));
        GridView grid = activity.mDeviceFragment.getView().findViewById(com.ralrevik.android.wink.core.R.id.grid);
        // The expected title is "Door " followed by the app's unlocked label, read from resources
        // rather than written out.
        assertEquals("Door " + activity.getString(com.ralrevik.android.wink.core.R.string.sensor_unlocked_label),
                ((SensorTypeItemView) grid.getAdapter().getView(0, null, grid)).mTitle.getText().toString());
    }

    /** With two pods low on battery, the banner shows the lower level: an empty battery. */
    @Test
    public void theLowBatteryBannerShowsTheLowestLevel() {
        String email = DeviceScreens.subscribedUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The newest pod reports a battery level of 0.1.
        AppTest.server().report("sensor_pods", DeviceScreens.newest("sensor_pods").get("object_id").getAsString(),
                JsonParser.parseString("{\"battery\":0.1}").getAsJsonObject());
        // A second pod, added through wink_devices with object_type sensor_pod, starts with a
        // battery level of 0.0.
        AppTest.server().add("wink_devices", JsonParser.parseString("{\"object_type\":\"sensor_pod\",\"name\":\"Hall pod\","
                + "\"last_reading\":{\"connection\":true,\"battery\":0.0}}").getAsJsonObject(), uid);
        // Waits until both pods in the app's sensor_pod cache read below 0.2, so the screen opens
        // with both low.
        assertTrue(AppTest.refreshUntil(() -> CacheableApiElement.retrieveList("sensor_pod").stream()
                .filter(p -> ((WinkDevice) p).getDisplayDoubleValue("battery") < 0.2).count() == 2));
        ControlScreenActivity activity = DeviceScreens.open("sensor_pod");
        // The banner must be visible, and its left icon must be created from
        // R.drawable.battery_10, which the comment above calls an empty battery.
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof SensorDeviceFragment
                && ((SensorDeviceFragment) activity.mDeviceFragment).mLowBatteryView.getVisibility() == View.VISIBLE
                && shadowOf(((SensorDeviceFragment) activity.mDeviceFragment).mLowBatteryView.mLeftIcon.getDrawable())
                .getCreatedFromResId() == R.drawable.battery_10, 10000));
    }

    static int tiles(ControlScreenActivity activity) {
        // Returns 0 while the fragment is some other type, so a screen that is still loading reads
        // as empty.
        return activity.mDeviceFragment instanceof SensorDeviceFragment
                ? ((SensorDeviceFragment) activity.mDeviceFragment).mSensorAdapter.getCount() : 0;
    }

    static String title(ControlScreenActivity activity) {
        // Builds the first tile from the grid's adapter; callers make sure a tile exists first.
        GridView grid = activity.mDeviceFragment.getView().findViewById(com.ralrevik.android.wink.core.R.id.grid);
        return ((SensorTypeItemView) grid.getAdapter().getView(0, null, grid)).mTitle.getText().toString();
    }
}
