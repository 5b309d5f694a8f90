/*
 * Checks that a light command goes straight to a hub found on the local network, and goes to the
 * cloud once that hub has stopped. The test starts a local hub server for the user's newest hub
 * and points SSDP discovery at that server's port. It refreshes until the API service reports the
 * hub connected, then taps the first light on the control screen. It expects one PUT to the hub
 * and a powered reading echoed back. It then stops the hub, waits for the service to drop it, and
 * taps again: the server's stored light must change while the hub's log stays at one request.
 */
package com.ralrevik.android.wink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.LocalHubServer;

@RunWith(AppTestRunner.class)
public class LocalHubControlTest {
    @Test
    public void aLightGoesToTheLocalHubWhenFoundAndToTheCloudWhenNot() throws Exception {
        DeviceScreens.subscribedUser();
        String hubId = DeviceScreens.newest("hubs").get("object_id").getAsString();
        String id = DeviceScreens.newest("light_bulbs").get("object_id").getAsString();
        String localId = DeviceScreens.newest("light_bulbs").get("local_id").getAsString();
        LocalHubServer lan = LocalHubServer.start(AppTest.server(), hubId);
        // The search has to reach this server's SSDP port, so the property is set before the loop
        // below asks for any search.
        System.setProperty("ssdp.port", String.valueOf(lan.ssdpPort()));
        APIService service = APIService.getAPIService();
        boolean found = false;
        // Runs up to 15 rounds of up to 2 s each, so about 30 s in all. Each round posts a refresh
        // event and starts a new search, and the loop stops early once the hub is connected.
        for (int i = 0; i < 15 && !found; i++) { // the app learns the hub's local id, searches, resolves
            EventBus.getDefault().post(new RequestRefreshEvent());
            service.refreshLocalHubs();
            found = AppTest.waitFor(() -> service.getLocalHub(hubId) != null && service.getLocalHub(hubId).isConnected(), 2000);
        }
        assertTrue("local hub found", found);

        ControlScreenActivity activity = DeviceScreens.open("light_bulb");
        // A one-element array, because a lambda can only capture effectively final locals; the
        // wait below stores the found view in it.
        LightView[] light = {null};
        // The assignment inside the condition keeps the first row's view, once the fragment has
        // rows and that row has a device bound.
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof LightsDeviceFragment
                && ((LightsDeviceFragment) activity.mDeviceFragment).mLightsRecycler.getChildCount() > 0
                && (light[0] = (LightView) ((LightsDeviceFragment) activity.mDeviceFragment).mLightsRecycler.getChildAt(0))
                .getWinkDevice() != null, 10000));
        DeviceScreens.tap(light[0].getClickableView());
        assertTrue(AppTest.waitFor(() -> !lan.received.isEmpty(), 10000));
        // The first request must be a PUT on the light's local id rather than its cloud object id,
        // with powered true as its first field. The request itself is the failure message.
        assertTrue(lan.received.get(0), lan.received.get(0).startsWith("PUT /light_bulbs/" + localId + " {\"powered\":true"));
        // The hub reports back through its update stream.
        assertTrue(AppTest.waitFor(() -> ((WinkDevice) service.retrieve(light[0].getWinkDevice().getReference()))
                .getLastReading().getBooleanValue("powered"), 10000));

        lan.stop();
        // 15 s gives the service time to notice that the hub is gone before the second tap.
        assertTrue(AppTest.waitFor(() -> service.getLocalHub(hubId) == null || !service.getLocalHub(hubId).isConnected(), 15000));
        DeviceScreens.tap(light[0].getClickableView());
        // With the hub gone, the tap must reach the server. Its stored light gets
        // desired_powered_changed_at and powered false, the reverse of the first tap.
        assertTrue(DeviceScreens.stored("light_bulbs", id,
                o -> o.getAsJsonObject("last_reading").has("desired_powered_changed_at") // the cloud's own copy carried it out
                        && !o.getAsJsonObject("last_reading").get("powered").getAsBoolean()));
        // The count still being one shows that the second tap did not reach the stopped hub.
        assertEquals(1, lan.received.size());
    }
}
