package com.ralrevik.android.wink.core.devices.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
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
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String id = DeviceScreens.newest("sensor_pods").get("object_id").getAsString();
        String group = AppTest.server().add("groups", JsonParser.parseString("{\"name\":\"@door_sensors\",\"members\":"
                + "[{\"object_type\":\"sensor_pod\",\"object_id\":\"" + id + "\"}]}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("sensor_pod");
        assertTrue(AppTest.refreshUntil(() -> tiles(activity) > 0)); // the group joins the app's cache
        assertEquals("Door Closed", title(activity));
        // The app subscribes to the group's channel a second after the list came (Robolectric's clock).
        assertTrue(DeviceScreens.listening("group-" + group));

        AppTest.server().report("sensor_pods", id, JsonParser.parseString("{\"opened\":true,\"opened_changed_at\":"
                + System.currentTimeMillis() / 1000 + "}").getAsJsonObject());

        assertTrue(AppTest.waitFor(() -> "Door Open".equals(title(activity)), 10000));
    }

    @Test
    public void aDoorLeftUnlockedIsCountedAsUnlocked() {
        String email = DeviceScreens.subscribedUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String id = AppTest.server().add("sensor_pods", JsonParser.parseString("{\"name\":\"Front door lock\",\"last_reading\":"
                + "{\"connection\":true,\"locked\":false,\"locked_changed_at\":" + System.currentTimeMillis() / 1000 + "},"
                + "\"capabilities\":{\"fields\":[{\"field\":\"locked\",\"type\":\"boolean\"}]}}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        AppTest.server().add("groups", JsonParser.parseString("{\"name\":\"@door_sensors\",\"members\":"
                + "[{\"object_type\":\"sensor_pod\",\"object_id\":\"" + id + "\"}]}").getAsJsonObject(), uid);
        ControlScreenActivity activity = DeviceScreens.open("sensor_pod");
        assertTrue(AppTest.refreshUntil(() -> tiles(activity) > 0));
        GridView grid = activity.mDeviceFragment.getView().findViewById(com.ralrevik.android.wink.core.R.id.grid);
        assertEquals("Door " + activity.getString(com.ralrevik.android.wink.core.R.string.sensor_unlocked_label),
                ((SensorTypeItemView) grid.getAdapter().getView(0, null, grid)).mTitle.getText().toString());
    }

    static int tiles(ControlScreenActivity activity) {
        return activity.mDeviceFragment instanceof SensorDeviceFragment
                ? ((SensorDeviceFragment) activity.mDeviceFragment).mSensorAdapter.getCount() : 0;
    }

    static String title(ControlScreenActivity activity) {
        GridView grid = activity.mDeviceFragment.getView().findViewById(com.ralrevik.android.wink.core.R.id.grid);
        return ((SensorTypeItemView) grid.getAdapter().getView(0, null, grid)).mTitle.getText().toString();
    }
}
