/*
 * Runs PhilipsManager against the Hue SDK available to the tests. Starting the manager finds a
 * bridge that first needs its link button pressed; pushlink authentication then connects, and the
 * manager lists the bridge's lights. One unpowered light is switched on at half brightness through
 * updateLocalState, and reading the lights back from the manager confirms the change.
 */
package com.ralrevik.android.wink.core.external.philips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PhilipsManagerTest {
    @Test
    public void findsTheBridgeListsAndSetsItsLights() {
        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        BaseActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(activity.isPresent());
        // The listener records every connection state it is given, so CONNECTED is still seen even
        // if other states follow it.
        List<PhilipsManager.ConnectionState> states = new ArrayList<>();
        PhilipsManager manager = PhilipsManager.getManager(activity);
        manager.start(new PhilipsManager.PhilipsConnectionListener() {
            public void onConnectionStateChanged(PhilipsManager.ConnectionState state) {
                states.add(state);
            }

            public void onPhilipsDataSetChanged() {
            }

            public BaseActivity getActivityContext() {
                return activity;
            }
        }, true);
        AppTest.settle(100);
        // After a 100 ms settle, the manager must be waiting for the bridge's link button.
        assertEquals(PhilipsManager.ConnectionState.NEEDS_BUTTON_PRESS, manager.getConnectionState());
        // The link button is pressed on the first bridge the SDK reports, before pushlink
        // authentication starts.
        PHHueSDK.create().bridgesOnNetwork().get(0).pressLinkButton();
        manager.startPushlinkAuthentication();
        AppTest.settle(100);
        assertTrue(states.contains(PhilipsManager.ConnectionState.CONNECTED));

        List<PhilipsLightBulb> lights = manager.getLights();
        assertEquals(3, lights.size());
        PhilipsLightBulb off = lights.stream().filter(l -> !l.getDisplayBooleanValue("powered")).findFirst().get();
        off.setState("powered", true);
        off.setState("brightness", 0.5);
        // A one-element array lets the anonymous handler set a flag that the test can poll. Only
        // onSuccess sets it, so a failure shows up as the 5 second wait running out.
        boolean[] done = {false};
        off.updateLocalState(activity, new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                done[0] = true;
            }
        });
        assertTrue(AppTest.waitFor(() -> done[0], 5000));
        // The light is found again by manufacturer id in a fresh list, so the check reads the
        // manager's state rather than the object that was changed.
        PhilipsLightBulb after = manager.getLights().stream()
                .filter(l -> l.getManufacturerId().equals(off.getManufacturerId())).findFirst().get();
        assertTrue(after.getDisplayBooleanValue("powered"));
        // Brightness is compared with a tolerance of 0.01.
        assertEquals(0.5, after.getDisplayDoubleValueAllowNull("brightness"), 0.01);
    }
}
