/*
 * Drives BlinkUp provisioning of a test device. onBlinkupSlide seeds the device's UPC, supported
 * device and three-slide flow once per server and sets the blinkup.key and blinkup.plan
 * properties. It then signs a user in with a hub, grants the camera, scans the code through the
 * product picker's barcode screen, fills the Wi-Fi slide and returns the flow on slide 1. The
 * tests tap the countdown and advance the main looper themselves with idle, since the BlinkUp
 * steps are timed on Robolectric's clock. Afterwards they check the setup tokens, device records
 * and screens that follow.
 */
package com.ralrevik.android.wink.core.provisioning;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drarevel.blinkup.BlinkupController;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.blinkup.BlinkUpErrorFragment;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.provisioning.slideview.WifiSlideView;
import com.ralrevik.android.wink.core.util.barcode.BarcodeScanFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.blinkup.BlinkupDevice;
import stubs.server.ApiServer;

@RunWith(AppTestRunner.class)
public class BlinkupProvisioningTest {
    static void idle(long ms) {
        // Runs every main-looper task due within the next ms milliseconds of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A signed-in user scans an egg tray set up by BlinkUp and enters the network: the flow on its BlinkUp slide. */
    static ProvisioningActivity onBlinkupSlide() {
        ApiServer server = AppTest.server();
        // Seeds only once, so several tests sharing the server don't add duplicate flows for
        // egg-1.
        if (server.objects("provisioning_flows").stream().noneMatch(f -> "egg-1".equals(f.get("upc_code").getAsString()))) {
            server.add("upcs", json("{'code':'egg-1','primary_code':'egg-1'}"), null);
            server.add("supported_devices", json("{'primary_upc_code':'egg-1','model_name':'Egg tray','device_manufacturer':'trayco',"
                    + "'manufacturer_name':'Trayco','object_type':'eggtray','provisioning_version_android':'1','upc_codes':['egg-1'],"
                    + "'required_hub_models':[],'categories':[],'pairing_device_types':[]}"), null);
            server.add("provisioning_flows", json("{'provisioning_flow_id':'egg-flow','upc_code':'egg-1','version':'1',"
                    + "'title':'Add an egg tray','supported_upcs':['egg-1'],'provisioning_media':["
                    + "{'slide_type':'provisioning_slide_type_wifi','step':0,'copy':'Your network','media':[]},"
                    + "{'slide_type':'provisioning_slide_type_blinkup','step':1,'copy':'Hold the screen to the tray','media':[]},"
                    + "{'slide_type':'provisioning_slide_type_success','step':2,'copy':'Added','media':[]}]}"), null);
        }
        // The first test checks that the API key reaches the setup token and that the plan reaches
        // both the token and the device.
        System.setProperty("blinkup.key", "app-key");
        System.setProperty("blinkup.plan", "plan-7");
        // The flow needs a signed-in user with a hub; refresh reloads what the app holds after the
        // server changes.
        AddALorvonixProductTest.signedInUsersHub(false);
        AddALorvonixProductTest.refresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner menu needs both the camera permission and the camera feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        // The barcode menu item starts the scanner, whose intent builds the wrapper activity
        // below.
        shadowOf(picker).clickMenuItem(R.id.product_barcode_item);
        GenericFragmentWrapperActivity scanner = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        scanner.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BarcodeScanFragment)
                .map(f -> (BarcodeScanFragment) f).findFirst().get().onBarcodeScanned("egg-1");
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        // The three slides come from the server flow, so the test waits for them.
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        WifiSlideView wifi = (WifiSlideView) flow.mSlides.get(0);
        wifi.mNetworkEditTextView.setText("Home");
        wifi.mPasswordEditTextView.setText("home-pass");
        wifi.mShareWifiButton.performClick();
        // Sharing the Wi-Fi moves the pager to the BlinkUp slide without a wait.
        assertEquals(1, flow.mViewPager.getCurrentItem());
        return flow;
    }

    @Test
    public void aTrayHeldToTheFlashingScreenClaimsItsTokenAndJoinsTheUsersDevices() {
        ProvisioningActivity flow = onBlinkupSlide();
        // A device with this id and attributes, which records what the flashes carried in
        // received.
        BlinkupDevice tray = BlinkupDevice.holdToScreen("0c2a69f3c6ab1e2e", json("{'object_type':'eggtray','name':'Egg tray'}"));
        flow.mSlides.get(1).findViewById(R.id.start_countdown_button).performClick();
        // countdown, frames, the tray online, the token's status, the device added, then in the device list
        assertTrue(AppTest.waitFor(() -> {
            // Each poll advances one second, so the countdown, flashing and status polling
            // proceed; thirty seconds of real time bound the loop.
            idle(1000);
            return flow.mViewPager.getCurrentItem() == 2;
        }, 30000));
        // Slots 0, 1 and 3 of received hold the network name, password and plan; slot 2 holds the
        // token id checked next.
        assertEquals(List.of("Home", "home-pass", "plan-7"), List.of(tray.received[0], tray.received[1], tray.received[3]));
        JsonObject token = AppTest.server().object("setup_tokens", tray.received[2]);
        assertEquals("plan-7", token.get("plan_id").getAsString());
        assertEquals("app-key", token.get("api_key").getAsString());
        // The last eggtray the server lists is the one this flow added.
        JsonObject added = AppTest.server().objects("eggtrays").stream().reduce((a, b) -> b).get();
        assertEquals(tray.impeeId, added.get("impee_id").getAsString());
        assertEquals(tray.agentUrl, added.get("endpoint").getAsString());
        assertEquals("Egg tray", flow.mNewDevices.get(0).getName());
        flow.mSlides.get(2).findViewById(R.id.done_button).performClick();
        Intent control = shadowOf(flow).getNextStartedActivity();
        assertEquals(ControlScreenActivity.class.getName(), control.getComponent().getClassName());
        // The first provisioned key must end with the new device's id, so its control screen opens
        // on it.
        assertTrue(control.getStringArrayListExtra("provisioned_keys").get(0).endsWith(added.get("object_id").getAsString()));
    }

    @Test
    public void aTokenNoDeviceClaimsEndsInTheErrorWhoseTryAgainFlashesANewOne() {
        ProvisioningActivity flow = onBlinkupSlide();
        flow.mSlides.get(1).findViewById(R.id.start_countdown_button).performClick();
        assertTrue(AppTest.waitFor(() -> {
            // Steps the clock one poll interval at a time until the error fragment reports it is
            // initialized.
            idle(BlinkupController.POLL_MS);
            Object error = flow.getSupportFragmentManager().findFragmentByTag("blinkup_error");
            return error != null && ((BlinkUpErrorFragment) error).mInitialized;
        }, 30000));
        int tokens = AppTest.server().objects("setup_tokens").size();
        ((BlinkUpErrorFragment) flow.getSupportFragmentManager().findFragmentByTag("blinkup_error")).mTryAgainButton.performClick();
        assertTrue(AppTest.waitFor(() -> BlinkupController.getInstance().mDialog != null, 10000));
        // Try again must create exactly one more token and show the flashing dialog for it.
        assertEquals(tokens + 1, AppTest.server().objects("setup_tokens").size());
    }

    @Test
    public void leavingBeforeTheTokenCameFlashesNothing() {
        ProvisioningActivity flow = onBlinkupSlide();
        int tokens = AppTest.server().objects("setup_tokens").size();
        flow.mSlides.get(1).findViewById(R.id.start_countdown_button).performClick();
        // Leaves right after the countdown starts, before the token request returns.
        flow.finish();
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("setup_tokens").size() > tokens, 10000));
        // The token is still created, but no flashing dialog may appear in the next two seconds;
        // this assertion always waits the full two seconds.
        assertFalse(AppTest.waitFor(() -> BlinkupController.getInstance().mDialog != null, 2000));
    }
}
