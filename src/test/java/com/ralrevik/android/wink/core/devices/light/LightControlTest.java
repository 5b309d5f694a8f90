/*
 * Opens the light_bulb control screen for a subscribed user, taps the first light row, and checks
 * that both the server's record and the row's device read powered.
 */
package com.ralrevik.android.wink.core.devices.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LightControlTest {
    @Test
    public void tappingTheLightTurnsItOnAtTheStandInAndOnScreen() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("light_bulbs").get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("light_bulb");
        LightView[] light = {null};
        // Waits until the device fragment is a LightsDeviceFragment, its recycler has a child, and
        // that child has a device bound; the array lets the lambda keep the view it found.
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof LightsDeviceFragment
                && ((LightsDeviceFragment) activity.mDeviceFragment).mLightsRecycler.getChildCount() > 0
                && (light[0] = (LightView) ((LightsDeviceFragment) activity.mDeviceFragment).mLightsRecycler.getChildAt(0))
                .getWinkDevice() != null, 10000));
        assertEquals("Kitchen light", light[0].mTitle.getText().toString());

        // DeviceScreens.tap acts on the row's clickable view, not on the row itself.
        DeviceScreens.tap(light[0].getClickableView());

        // The server's stored reading must turn powered true.
        assertTrue(DeviceScreens.stored("light_bulbs", id, o -> o.getAsJsonObject("last_reading").get("powered").getAsBoolean()));
        // The row's own device must then display powered as well.
        assertTrue(light[0].getWinkDevice().getDisplayBooleanValue("powered"));
    }
}
