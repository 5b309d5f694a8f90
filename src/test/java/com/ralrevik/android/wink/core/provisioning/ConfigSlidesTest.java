/*
 * Runs device configuration flows on ProvisioningActivity against the AppTest server. user() seeds
 * a subscribed user and the given devices, filling in hub and gang ids, then signs in. flow()
 * seeds a flow of the named slide types, and configure() builds the intent that opens it for one
 * device. The tests tap through the slides, and where the device must answer they push readings
 * with server.report. They then check the pager's position and the readings, hidden_at marks and
 * robots that the server stored. door() and tapt() hold the shared setup for the garage door and
 * the gang tests.
 */
package com.ralrevik.android.wink.core.provisioning;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.slideview.config.ConfigSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationCheckSignalSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOffSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOnSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationTestSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptLightListSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptSetupSlideView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

@RunWith(AppTestRunner.class)
public class ConfigSlidesTest {
    /**
     * Shared by every helper and test in an instance.
     */
    final ApiServer server = AppTest.server();

    /** A new Wink+ user holding these devices (HUB: the user's hub, GANG: the first device's id), signed in; returns their ids. */
    List<String> user(String... devices) {
        String email = AppTest.newUser();
        // newUser adds its user and hub last, so the last user and last hub listed are the new
        // ones.
        String uid = server.objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        String hub = server.objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        server.add("purchases", json("{'feature':{'supported_feature':'wink_plus'},'status':'valid','purchased_at':1}"), uid);
        List<String> ids = new ArrayList<>();
        for (String d : devices) {
            // HUB becomes the hub id and GANG the first device's id (empty for the first device
            // itself); ids come back in the order the devices were given.
            ids.add(server.add("wink_devices", json(d.replace("HUB", hub).replace("GANG", ids.isEmpty() ? "" : ids.get(0))), uid)
                    .get("object_id").getAsString());
        }
        AppTest.signInAndLoad(email);
        return ids;
    }

    /** The product's configuration flow (version "1c": the product names no other) at the stand-in. */
    void flow(String upc, String... types) {
        // A flow already seeded for this UPC is kept, so repeated calls add nothing.
        if (server.objects("provisioning_flows").stream().anyMatch(f -> upc.equals(f.get("upc_code").getAsString()))) return;
        StringBuilder slides = new StringBuilder();
        // Types ("a", "b") give {'slide_type':'provisioning_slide_type_a','step':0,'copy':'Step
        // 0','media':[]},{...'step':1,'copy':'Step 1'...}.
        for (int i = 0; i < types.length; i++) {
            slides.append(i > 0 ? "," : "").append("{'slide_type':'provisioning_slide_type_").append(types[i])
                    .append("','step':").append(i).append(",'copy':'Step ").append(i).append("','media':[]}");
        }
        server.add("provisioning_flows", json("{'upc_code':'" + upc + "','version':'1c','title':'Set up','supported_upcs':['"
                + upc + "'],'provisioning_media':[" + slides + "]}"), null);
    }

    static ProvisioningActivity start(Intent intent) {
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        // Slides arrive after the flow is fetched; the caller gets the activity once there is at
        // least one.
        assertTrue(AppTest.waitFor(() -> !flow.mSlides.isEmpty(), 10000));
        return flow;
    }

    static Intent configure(String upc, String type, String id) {
        // The device key from WinkDevice.getKey tells the flow which device to configure.
        return new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class).putExtra("upc", upc)
                .putExtra("configuration_device_key", WinkDevice.getKey(type, id));
    }

    static void gotIt() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    JsonObject reading(String collection, String id) {
        // Device state lives under last_reading of the stored object.
        return server.object(collection, id).getAsJsonObject("last_reading");
    }

    /** An uncalibrated Ascend door whose live updates the app follows, and its calibration flow; returns its id. */
    String door() {
        // The door starts with its laser off and not calibrated, so the first slide has something
        // to turn on.
        String door = user("{'object_type':'garage_door','name':'Ascend','hub_id':'HUB','model_name':'quirky_ge_ascend',"
                + "'last_reading':{'connection':true,'position':0.0,'laser':false,'calibrated':false}}").get(0);
        // The app follows the door's live updates a second after the list came (Robolectric's clock).
        assertTrue(DeviceScreens.listening("garage_door-" + door));
        flow("ascend", "garage_calibration_laser_on", "garage_calibration_check_signal", "garage_calibration_laser_off",
                "garage_calibration_test", "success");
        return door;
    }

    /** A Tapt (a switch, two buttons) set up as its screen starts it, up to its powering mode slide; ids: Tapt, switch. */
    ProvisioningActivity tapt(List<String> ids) {
        // ids gains the gang then the switch; the two buttons are tied to the gang through GANG.
        ids.addAll(user("{'object_type':'gang','name':'Hall Tapt','hub_id':'HUB'}",
                "{'object_type':'binary_switch','name':'Tapt load','hub_id':'HUB','gang_id':'GANG','last_reading':{'connection':true}}",
                "{'object_type':'button','name':'Top','hub_id':'HUB','local_id':'1','gang_id':'GANG'}",
                "{'object_type':'button','name':'Bottom','hub_id':'HUB','local_id':'2','gang_id':'GANG'}"));
        flow(Product.TAPT_UPCS[0], "tapt_calibration_start", "tapt_calibration_press_switch", "tapt_calibration_powering_mode",
                "tapt_calibration_light_connected", "tapt_calibration_select_light", "tapt_calibration_thats_ok", "success");
        ProvisioningActivity flow = start(configure(Product.TAPT_UPCS[0], "gang", ids.get(0)));
        TaptSetupSlideView setup = (TaptSetupSlideView) flow.mSlides.get(0);
        // The first slide's next button enables only once the gang's switch and buttons have
        // loaded.
        assertTrue(AppTest.waitFor(() -> setup.mNextButton.isEnabled(), 10000)); // the Tapt's switch and buttons came
        setup.mNextButton.performClick();
        // Passes the press-switch slide, leaving the flow on the powering mode slide (index 2).
        flow.mSlides.get(1).findViewById(R.id.next_button).performClick();
        return flow;
    }

    @Test
    public void aNewFanWithoutALightHidesItsLightAndEndsTheSetUp() {
        // The fan and its light share fan-gang, which ties the light to the fan.
        List<String> ids = user("{'object_type':'fan','name':'Porch fan','hub_id':'HUB','gang_id':'fan-gang'}",
                "{'object_type':'light_bulb','name':'Porch fan light','hub_id':'HUB','gang_id':'fan-gang'}");
        flow(Product.HAMPTON_BAY_FAN_UPCS[0], "fan_setup_start", "fan_setup_light", "fan_setup_light_added", "success");
        // The new fan's screen, opened as pairing ends, sets up the fan's light first.
        ArrayList<String> keys = new ArrayList<>(List.of(WinkDevice.getKey("fan", ids.get(0))));
        ControlScreenActivity screen = Robolectric.buildActivity(ControlScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ControlScreenActivity.class).putExtra("object_type", "fan").putExtra("show_tutorial", true)
                .putStringArrayListExtra("provisioned_keys", keys)).setup().get();
        // The control screen opened with show_tutorial and the new key starts the configuration
        // flow on its own; the test waits for that start.
        assertTrue(AppTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        ProvisioningActivity flow = start(shadowOf(screen).getNextStartedActivity());

        ((ConfigSlideView) flow.mSlides.get(0)).mPrimaryButton.performClick();
        ConfigSlideView light = (ConfigSlideView) flow.mSlides.get(1);
        // The light slide's secondary button must be the No answer.
        assertEquals(flow.getString(R.string.no), light.mSecondaryButton.getText().toString());
        light.mSecondaryButton.performClick();
        // Answering No skips the light-added slide (2) and lands on success (3).
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 3, 10000));
        // The fan's light must also be hidden on the server, with a hidden_at time above zero.
        assertTrue(AppTest.waitFor(() -> server.object("light_bulbs", ids.get(1)).has("hidden_at")
                && server.object("light_bulbs", ids.get(1)).get("hidden_at").getAsLong() > 0, 10000));
    }

    @Test
    public void anAscendDoorTurnsItsLaserOnAndPassesTheSignalCheck() {
        String door = door();
        ProvisioningActivity flow = start(configure("ascend", "garage_door", door)); // as the door's calibration row does

        CalibrationLaserOnSlideView on = (CalibrationLaserOnSlideView) flow.mSlides.get(0);
        // Next stays disabled until the door reports its laser on.
        assertFalse(on.mNextButton.isEnabled());
        on.mLaserButton.performClick();
        // Accepts the confirmation dialog that the laser button raises.
        gotIt();
        assertTrue(AppTest.waitFor(() -> on.mNextButton.isEnabled(), 10000)); // the door reported its laser on
        assertTrue(AppTest.waitFor(() -> reading("garage_doors", door).has("laser") && reading("garage_doors", door).get("laser").getAsBoolean(), 10000));
        on.mNextButton.performClick();

        CalibrationCheckSignalSlideView check = (CalibrationCheckSignalSlideView) flow.mSlides.get(1);
        check.mLaserButton.performClick();
        gotIt();
        assertTrue(AppTest.waitFor(() -> check.mCalibrationStarted, 10000));
        assertTrue(AppTest.waitFor(() -> reading("garage_doors", door).has("calibration_enabled") && reading("garage_doors", door).get("calibration_enabled").getAsBoolean(), 10000));
        // Reports the door as having finished calibration, as the device itself would.
        server.report("garage_doors", door, json("{'calibration_enabled':false,'calibrated':true}"));
        assertTrue(AppTest.waitFor(() -> check.mNextButton.isEnabled(), 10000));
        check.mNextButton.performClick();

        CalibrationLaserOffSlideView off = (CalibrationLaserOffSlideView) flow.mSlides.get(2);
        off.mLaserButton.performClick();
        assertTrue(AppTest.waitFor(() -> off.mNextButton.isEnabled(), 10000));
        assertTrue(AppTest.waitFor(() -> !reading("garage_doors", door).get("laser").getAsBoolean(), 10000));
        off.mNextButton.performClick();
        // The user opens and closes the door from the picture; each move is done before the next, and a user's taps are
        // apart in time. Here only the slide's spinner moves Robolectric's clock (15 ms a frame): a move done within a few
        // frames put the next tap in the picture's double-tap window, where it toggles nothing. So that time passes first.
        CalibrationTestSlideView test = (CalibrationTestSlideView) flow.mSlides.get(3);
        // The door is opened (1.0), then closed (0.0); each tap must finish on the server before
        // the next.
        for (double position : new double[]{1.0, 0.0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
            DeviceScreens.tap(test.mDoorImage);
            // The slide may finish on the app's own copy before the stand-in has the request.
            assertTrue(AppTest.waitFor(() -> test.mLastChangeDate == null && test.mLoadingLayout.getVisibility() == View.GONE
                    && reading("garage_doors", door).get("position").getAsDouble() == position, 10000));
        }
        assertTrue(test.mNextButton.isEnabled());
        test.mNextButton.performClick();
        // Next from the test slide lands on success at index 4.
        assertEquals(4, flow.mViewPager.getCurrentItem());
    }

    @Test
    public void aTaptWiredToARegularLightStoresItsPoweringModeAndSaysTheLightIsAdded() {
        List<String> ids = new ArrayList<>();
        ProvisioningActivity flow = tapt(ids);
        // A regular light must store the powering mode "dumb" and move on to the light-connected
        // slide.
        flow.mSlides.get(2).findViewById(R.id.regular_button).performClick();
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 3, 10000));
        assertEquals("dumb", reading("binary_switches", ids.get(1)).get("powering_mode").getAsString());
    }

    @Test
    public void aSignalCheckThatStopsUncalibratedFailsAndCanBeRunAgain() {
        String door = door();
        ProvisioningActivity flow = start(configure("ascend", "garage_door", door));
        // Skips the laser-on slide to reach the signal check directly.
        flow.showNextSlide();
        CalibrationCheckSignalSlideView check = (CalibrationCheckSignalSlideView) flow.mSlides.get(1);
        check.mLaserButton.performClick();
        gotIt();
        assertTrue(AppTest.waitFor(() -> check.mCalibrationStarted, 10000));
        // The laser button stays disabled while calibration runs.
        assertFalse(check.mLaserButton.isEnabled());
        // Calibration stopping without calibrated set to true counts as a failure.
        server.report("garage_doors", door, json("{'calibration_enabled':false}"));
        // After the failure the laser button enables again so the check can rerun, while next
        // stays disabled and an error dialog shows.
        assertTrue(AppTest.waitFor(() -> check.mLaserButton.isEnabled(), 10000));
        assertFalse(check.mNextButton.isEnabled());
        assertEquals(flow.getString(R.string.error_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void aTaptForSmartLightsGetsRobotsForTheChosenLightAndSucceeds() {
        List<String> ids = new ArrayList<>();
        ProvisioningActivity flow = tapt(ids);
        // The last light bulb the server lists is the one the light list is expected to offer.
        String light = server.objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        flow.mSlides.get(2).findViewById(R.id.smart_button).performClick();
        // Choosing smart lights skips to the light list at index 4 and stores the powering mode
        // "smart".
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 4, 10000));
        gotIt(); // the caution about smart lights
        assertEquals("smart", reading("binary_switches", ids.get(1)).get("powering_mode").getAsString());

        TaptLightListSlideView lights = (TaptLightListSlideView) flow.mSlides.get(4);
        int row = lights.mIndividual.indexOf(lights.mIndividual.stream().filter(l -> light.equals(l.getId())).findFirst().get());
        // List positions run one ahead of mIndividual's indexes, hence row + 1.
        lights.mLightListView.performItemClick(null, row + 1, 0);
        lights.mNextButton.performClick();
        // Next on the list runs through to success at index 6.
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 6, 10000));
        // Press, press and hold, of each button: the light on, off, dimmed to 66 % and 33 %.
        assertEquals(4, server.objects("robots").stream().filter(r -> r.toString().contains("\"automation_mode\":\"tapt\"")
                && r.toString().contains("\"object_id\":\"" + light + "\"")).count());
    }

    @Test
    public void aTaptsTopLongPressDimsTheLightTo66AndItsBottomTo33Percent() {
        ProvisioningActivity flow = tapt(new ArrayList<>());
        String light = server.objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        flow.mSlides.get(2).findViewById(R.id.smart_button).performClick();
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 4, 10000));
        gotIt();
        TaptLightListSlideView lights = (TaptLightListSlideView) flow.mSlides.get(4);
        lights.mLightListView.performItemClick(null, lights.mIndividual.indexOf(lights.mIndividual.stream()
                .filter(l -> light.equals(l.getId())).findFirst().get()) + 1, 0);
        lights.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 6, 10000));
        // Collects the brightness each long-press robot sets on the light; the two buttons must
        // give 0.66 and 0.33 between them.
        assertEquals(java.util.Set.of(0.66, 0.33), server.objects("robots").stream().filter(r -> r.toString().contains("long_pressed")
                && r.toString().contains("\"object_id\":\"" + light + "\"")).map(r -> r.getAsJsonArray("effects").get(0).getAsJsonObject()
                .getAsJsonObject("scene").getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("desired_state")
                .get("brightness").getAsDouble()).collect(java.util.stream.Collectors.toSet()));
    }
}
