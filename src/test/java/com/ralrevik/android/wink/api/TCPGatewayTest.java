/*
 * Checks that a light belonging to a TCP gateway is switched by a command sent to that gateway
 * once the app has logged in to it. Before sign-in, the test gives the user a valid purchase, a
 * gateway hub and a light with local id 7 on that hub. It then starts a gateway server and points
 * SSDP at it. After sign-in it refreshes until the service holds a TCPGateway for the hub that has
 * a token, taps that light's row and checks the gateway's first command. Advancing the main looper
 * past one poll must then show the light online and powered.
 */
package com.ralrevik.android.wink.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.LocalHubServer;

@RunWith(AppTestRunner.class)
public class TCPGatewayTest {
    @Test
    public void aLightOnAFoundGatewayIsSwitchedThroughItAfterLogin() throws Exception {
        String email = AppTest.newUser();
        // Finds the new user's object_id by email, since the server's add calls below take an
        // owner id; get throws if no user matches.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // Records a valid wink_plus purchase for the user before sign-in, so the account loads
        // with it.
        AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                + "\"feature\":{\"supported_feature\":\"wink_plus\"}}").getAsJsonObject(), uid);
        // The hub's manufacturer is tcp, and the loop below expects the service to hold a
        // TCPGateway for this hub id.
        String hubId = AppTest.server().add("hubs", JsonParser.parseString("{\"name\":\"Gateway\",\"device_manufacturer\":\"tcp\","
                + "\"manufacturer_device_id\":\"gw-1\",\"last_reading\":{\"connection\":true},\"desired_state\":{}}")
                .getAsJsonObject(), uid).get("object_id").getAsString();
        // Reuses the newest bulb's fields with a new name, the gateway's hub_id and local_id 7.
        // Adding it returns the object_id that the row search below looks for.
        JsonObject porch = DeviceScreens.newest("light_bulbs");
        porch.addProperty("name", "Porch light");
        porch.addProperty("hub_id", hubId);
        porch.addProperty("local_id", "7");
        String id = AppTest.server().add("light_bulbs", porch, uid).get("object_id").getAsString();
        LocalHubServer gateway = LocalHubServer.startGateway(AppTest.server(), hubId);
        System.setProperty("ssdp.port", String.valueOf(gateway.ssdpPort()));
        AppTest.signInAndLoad(email);
        APIService service = APIService.getAPIService();
        boolean found = false;
        // Unlike the local hub test, being found is not enough here: the gateway must also hold a
        // token, meaning the app has logged in.
        for (int i = 0; i < 15 && !found; i++) { // searches until found and logged in
            service.refreshLocalHubs();
            found = AppTest.waitFor(() -> service.getLocalHub(hubId) instanceof TCPGateway
                    && ((TCPGateway) service.getLocalHub(hubId)).hasToken(), 2000);
        }
        assertTrue("gateway found", found);

        ControlScreenActivity activity = DeviceScreens.open("light_bulb");
        LightView[] light = {null};
        // Scans every row and keeps the last one whose device id is this light's id, so the test
        // does not depend on where the light sits in the list.
        assertTrue(AppTest.waitFor(() -> {
            if (!(activity.mDeviceFragment instanceof LightsDeviceFragment)) return false;
            androidx.recyclerview.widget.RecyclerView list = ((LightsDeviceFragment) activity.mDeviceFragment).mLightsRecycler;
            for (int i = 0; i < list.getChildCount(); i++) {
                LightView v = (LightView) list.getChildAt(i);
                if (v.getWinkDevice() != null && id.equals(v.getWinkDevice().getId())) light[0] = v;
            }
            return light[0] != null;
        }, 10000));
        DeviceScreens.tap(light[0].getClickableView());
        assertTrue(AppTest.waitFor(() -> !gateway.received.isEmpty(), 10000));
        // The command addresses did 7, the light's local id, with power value 1 for on.
        assertTrue(gateway.received.get(0),
                gateway.received.get(0).startsWith("DeviceSendCommand <did>7</did><cmd><type>power</type><value>1</value></cmd>"));
        // The next poll of the gateway (each 10 s on Robolectric's clock) brings its reading back (online, powered).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Both powered and connection must be true in the retrieved device's last reading.
        assertTrue(DeviceScreens.shown(() -> {
            ObjectState reading = ((WinkDevice) service.retrieve(light[0].getWinkDevice().getReference())).getLastReading();
            return reading.getBooleanValue("powered") && reading.getBooleanValue("connection");
        }));
        gateway.stop();
    }
}
