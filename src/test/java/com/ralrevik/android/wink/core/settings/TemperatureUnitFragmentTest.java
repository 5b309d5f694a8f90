/*
 * Checks that the temperature units row in a water heater's settings changes the device to
 * Celsius. The test finds the new user's id, gives that user a valid wink_plus purchase and adds a
 * water heater to the user's last hub on the server. The heater starts in "f" and has a read-write
 * units selection. After sign-in it opens the settings, clicks the units row, opens the list that
 * starts and picks Celsius. It then expects "c" on the server and in the locally retrieved device.
 */
package com.ralrevik.android.wink.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TemperatureUnitFragmentTest {
    /** A subscriber's water heater: its settings' temperature units row switches it to Celsius. */
    @Test
    public void theUnitsRowSwitchesTheDeviceToCelsius() {
        String email = AppTest.newUser();
        // The user's object_id is needed to attach the purchase and the heater to this user.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                + "\"feature\":{\"supported_feature\":\"wink_plus\"}}").getAsJsonObject(), uid); // changes need a subscriber
        // The heater goes on the last hub in the server's list.
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // Starting from "f" means a later "c" can only come from the click.
        String id = AppTest.server().add("water_heaters", JsonParser.parseString("{\"name\":\"Boiler\",\"hub_id\":\"" + hubId
                + "\",\"last_reading\":{\"connection\":true,\"units\":{\"temperature\":\"f\"}},\"capabilities\":{\"fields\":"
                + "[{\"field\":\"units\",\"type\":\"selection\",\"mutability\":\"read-write\"}]}}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        // Sign-in and load come after the server changes, so the loaded data includes the purchase
        // and the heater.
        AppTest.signInAndLoad(email);
        WinkDevice heater = WinkDevice.retrieve("water_heater/" + id);
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(heater);
        SettingsFragment settings = (SettingsFragment) activity.mFragment;
        assertTrue(AppTest.waitFor(() -> settings.mAdapter != null, 10000));
        // The adapter exists before its rows are drawn; the short settle gives the rows time
        // before the click.
        AppTest.settle(300);
        RobotActivityTest.click(settings, "Temperature units");
        // The row click starts a new wrapper activity, built here from the intent the settings
        // activity started.
        GenericFragmentWrapperActivity units = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RobotActivityTest.click((SectionalListFragment) units.mFragment, "Celsius");
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("water_heaters", id).getAsJsonObject("last_reading")
                .getAsJsonObject("units").get("temperature").getAsString().equals("c"), 10000));
        // The device retrieved again must also show "c", not only the server.
        assertEquals("c", ((com.ralrevik.android.wink.api.configuration.UnitConfiguration) WinkDevice.retrieve(heater.getKey())
                .getDisplayValue("units")).getTemperatureUnit());
    }
}
