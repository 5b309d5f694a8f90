/*
 * Drives a Philips Hue set-up from start to finish under Robolectric. The stub server is seeded
 * with one product, its UPC and a two-level category tree, and the product picker is clicked
 * through to start ProvisioningActivity with that UPC. The link button on the first bridge the Hue
 * SDK reports is pressed before the flow's connect button is clicked. Once three matching bulbs
 * reach the server, the done slide opens ControlScreenActivity. Taps on its light rows are then
 * checked against the bridge's cached light state, which the two static helpers read from the
 * screen side and the bridge side.
 */
package com.ralrevik.android.wink.core.provisioning;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ApiServer;

@RunWith(AppTestRunner.class)
public class HueBridgeProvisioningTest {
    /**
     * Scans only the rows the recycler currently holds as children, so a light that is not laid
     * out yet returns null. A row with no device is skipped even if its title matches. Callers
     * poll this until both lamps appear.
     */
    static LightView light(LightsDeviceFragment lights, String name) {
        for (int i = 0; i < lights.mLightsRecycler.getChildCount(); i++) {
            LightView view = (LightView) lights.mLightsRecycler.getChildAt(i);
            if (view.getWinkDevice() != null && name.equals(view.mTitle.getText().toString())) return view;
        }
        return null;
    }

    /**
     * Takes the first cached light with that name and reads its last known state. Optional.get
     * throws NoSuchElementException when the bridge has no light of that name, so callers must
     * pass a name the bridge holds.
     */
    static boolean on(PHBridge bridge, String name) {
        return bridge.getResourceCache().getAllLights().stream().filter(l -> name.equals(l.getName())).findFirst()
                .map(PHLight::getLastKnownLightState).get().isOn();
    }

    @Test
    public void aBridgeLinkedWithItsButtonBringsItsLightsWhichSwitchAtTheBridge() {
        ApiServer server = AppTest.server();
        // The entries chain by code: the UPC maps to primary code philips_hue, the supported
        // device lists that code under add_to_wink:lights, and the two categories nest lights
        // under add_to_wink with philips_hue at the leaf.
        server.add("upcs", json("{'code':'philips_hue','primary_code':'philips_hue'}"), null);
        server.add("supported_devices", json("{'primary_upc_code':'philips_hue','model_name':'Philips Hue',"
                + "'device_manufacturer':'philips','manufacturer_name':'Philips','object_type':'light_bulb',"
                + "'provisioning_version_android':'1','upc_codes':['philips_hue'],'required_hub_models':[],"
                + "'categories':['add_to_wink:lights'],'pairing_device_types':[]}"), null);
        server.add("categories", json("{'code':'add_to_wink','name':'Add','subcategories':['lights'],'upcs':[]}"), null);
        server.add("categories", json("{'code':'lights','name':'Lights','subcategories':[],'upcs':['philips_hue']}"), null);
        AddALorvonixProductTest.signedInUsersHub(true); // the categories are for Wink+ users
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        AddALorvonixProductTest.refresh();
        AppTest.settle(200);
        // The click at position 1 of the first list must lead to a list whose first product is
        // Philips Hue. The click at position 0 then picks it, and the started intent must carry
        // its UPC.
        AddALorvonixProductTest.click(picker.mRecyclerView, 1);
        assertEquals("Philips Hue", picker.mAdapter.mProducts.getItems().get(0).getTitle());
        AddALorvonixProductTest.click(picker.mRecyclerView, 0);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals("philips_hue", started.getStringExtra("upc"));

        // Keeps the controller as well as the activity, so the test can pause, stop and destroy
        // the set-up itself around building the control screen.
        ActivityController<ProvisioningActivity> setUp = Robolectric.buildActivity(ProvisioningActivity.class, started).setup();
        ProvisioningActivity flow = setUp.get();
        // This flow has three slides: slide 1 holds the connect button and slide 2 the done
        // button.
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        flow.mSlides.get(0).findViewById(R.id.next_button).performClick();
        Button connect = flow.mSlides.get(1).findViewById(R.id.next_button);
        // The bridge is found and waits for its button.
        assertTrue(AppTest.waitFor(() -> connect.getVisibility() == View.VISIBLE, 10000));
        assertEquals(flow.getString(R.string.connect_bridge), connect.getText().toString());

        // The first bridge the SDK lists is taken as the one the flow found. Its link button is
        // pressed before connect is clicked so the link can complete.
        PHBridge bridge = PHHueSDK.create().bridgesOnNetwork().get(0);
        bridge.pressLinkButton();
        connect.performClick();
        // The wait ends only when exactly three bulbs with that device-id prefix are on the
        // server. Any other count keeps polling until the 10 s limit.
        assertTrue(AppTest.waitFor(() -> server.objects("light_bulbs").stream()
                .filter(b -> b.has("manufacturer_device_id") && b.get("manufacturer_device_id").getAsString().startsWith("00:17:88")).count() == 3, 10000));
        // The set-up polls the app's cache each PAIRING_POLL_MS (Robolectric's clock) until the lamps, cached as each add answers, are in.
        assertTrue(DeviceScreens.shown(() -> flow.mViewPager.getCurrentItem() == 2));
        flow.mSlides.get(2).findViewById(R.id.done_button).performClick();

        // The lights screen opens over the set-up, which then closes.
        setUp.pause();
        // Robolectric does not start the next activity by itself, so the control screen is built
        // from the intent the set-up recorded. This happens after the set-up is paused and before
        // it is stopped and destroyed.
        ControlScreenActivity screen = Robolectric.buildActivity(ControlScreenActivity.class,
                shadowOf(flow).getNextStartedActivity()).setup().get();
        setUp.stop().destroy();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the fragment it found to the taps below.
        LightsDeviceFragment[] lights = {null};
        assertTrue(AppTest.waitFor(() -> screen.mDeviceFragment instanceof LightsDeviceFragment
                && light(lights[0] = (LightsDeviceFragment) screen.mDeviceFragment, "Hue ambiance lamp 1") != null
                && light(lights[0], "Hue white lamp 1") != null, 10000));

        // In the bridge cache the white lamp starts off and the ambiance lamp starts on. Each tap
        // is therefore checked as a toggle: off to on for one lamp, on to off for the other.
        assertFalse(on(bridge, "Hue white lamp 1"));
        DeviceScreens.tap(light(lights[0], "Hue white lamp 1").getClickableView());
        assertTrue(AppTest.waitFor(() -> on(bridge, "Hue white lamp 1"), 10000));
        assertTrue(on(bridge, "Hue ambiance lamp 1"));
        DeviceScreens.tap(light(lights[0], "Hue ambiance lamp 1").getClickableView());
        assertTrue(AppTest.waitFor(() -> !on(bridge, "Hue ambiance lamp 1"), 10000));
    }
}
