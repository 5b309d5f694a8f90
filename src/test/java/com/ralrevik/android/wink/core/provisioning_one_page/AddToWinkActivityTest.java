/*
 * Tests AddToWinkActivity, the screen that adds a bulb through the signed-in user's hub, against
 * the AppTest server. Each test starts from open(), which loads a catalogue, signs in and waits
 * until the screen has its provisioning flow, its hub and the existing devices. The tests then
 * change the hub on the server through reports, capability changes or a bulb powered on near it.
 * They check the result on the screen or on the server: pairing mode, the Connect button, the step
 * pictures and the error fragment.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.Fragment;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class AddToWinkActivityTest {
    @Test
    public void theHubPairsTheBulbOnConnectAndTheBannerOpensIt() {
        // open() returns only after getHub() is non-null, so the hub id can be read at once.
        AddToWinkActivity screen = open().get();
        String hubId = screen.getHub().getId();
        // The bulb's upc_code "bulb-1" matches the "upc" extra that open() puts on the intent.
        AppTest.server().powerOnNear(hubId, json("{'object_type':'light_bulb','name':'Porch bulb','upc_code':'bulb-1'}"));
        assertEquals(screen.getString(R.string.connect), screen.mConnectButton.getText().toString());
        // The click must put the hub into "zigbee" pairing mode, which the test reads from the
        // hub's last_reading on the server rather than from the screen.
        screen.mConnectButton.performClick();
        assertTrue(AppTest.waitFor(() -> "zigbee".equals(AppTest.server().object("hubs", hubId)
                .getAsJsonObject("last_reading").get("pairing_mode").getAsString()), 10000));
        // The hub reports the new bulb; the live updates bring it to the screen.
        assertTrue(AppTest.waitFor(() -> screen.mNewDevices.size() == 1, 15000));
        // The done button sits inside the connecting notification view and starts the next
        // activity.
        screen.mConnectingNotification.findViewById(R.id.done_button).performClick();

        Intent control = shadowOf(screen).getNextStartedActivity();
        assertEquals(ControlScreenActivity.class.getName(), control.getComponent().getClassName());
        // The bulb's server id is found by its name, and the first provisioned key the control
        // screen gets must end with that id.
        String id = AppTest.server().objects("light_bulbs").stream()
                .filter(b -> b.get("name").getAsString().equals("Porch bulb")).findFirst().get().get("object_id").getAsString();
        assertTrue(control.getStringArrayListExtra("provisioned_keys").get(0).endsWith(id));
    }

    /** The bulb's screen for a signed-in Wink+ user, loaded, with the user's hub. */
    static ActivityController<AddToWinkActivity> open() {
        // Loads the catalogue, then the signed-in user's hub, then refreshes; open() does these
        // before building the activity.
        AddALorvonixProductTest.catalogue(AppTest.server());
        AddALorvonixProductTest.signedInUsersHub(true);
        AddALorvonixProductTest.refresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddToWinkActivity.class).putExtra("upc", "bulb-1");
        // setup() runs the activity through its start-up lifecycle, but the loads it starts finish
        // later, hence the wait below.
        ActivityController<AddToWinkActivity> controller = Robolectric.buildActivity(AddToWinkActivity.class, intent).setup();
        AddToWinkActivity screen = controller.get();
        // All three fields must be set before any test uses them; each test reads them directly
        // after open().
        assertTrue(AppTest.waitFor(() -> screen.mProvisioningFlow != null && screen.getHub() != null
                && screen.mExistingDevices != null, 15000));
        return controller;
    }

    @Test
    public void aHubThatFinishesUpdatingConnectsTheBulbAgain() {
        AddToWinkActivity screen = open().get();
        String hubId = screen.getHub().getId();
        // A hub reporting a firmware update disables Connect, and the report that ends the update
        // must enable it again with the Connect label.
        AppTest.server().report("hubs", hubId, json("{'updating_firmware':true}"));
        assertTrue(AppTest.waitFor(() -> !screen.mConnectButton.isEnabled(), 10000));
        AppTest.server().report("hubs", hubId, json("{'updating_firmware':false}"));
        assertTrue(AppTest.waitFor(() -> screen.mConnectButton.isEnabled(), 10000));
        assertEquals(screen.getString(R.string.connect), screen.mConnectButton.getText().toString());
        screen.mConnectButton.performClick();
        assertTrue(AppTest.waitFor(() -> "zigbee".equals(AppTest.server().object("hubs", hubId)
                .getAsJsonObject("last_reading").get("pairing_mode").getAsString()), 10000));
    }

    @Test
    public void theStepsShowTheirRoundedPictures() {
        AddToWinkActivity screen = open().get();
        // The picture loads later, so the test waits for a BitmapDrawable before checking that its
        // bitmap is not recycled.
        assertTrue(AppTest.waitFor(() -> screen.mStep1View.mImage.getDrawable() instanceof BitmapDrawable, 10000));
        assertFalse(((BitmapDrawable) screen.mStep1View.mImage.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Returns the first ErrorFragment among the activity's fragments, or null if none is shown.
     */
    static Fragment error(AddToWinkActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ErrorFragment).findFirst().orElse(null);
    }

    @Test
    public void aHubWithoutPairingModeSaysItDidNotPairAlsoAfterARotation() {
        ActivityController<AddToWinkActivity> controller = open();
        String hubId = controller.get().getHub().getId();
        // An empty capability field list leaves the hub without pairing_mode, so the click must
        // show the error instead of pairing.
        AppTest.server().change("hubs", hubId, json("{'capabilities':{'fields':[]}}"));
        assertTrue(AppTest.waitFor(() -> !controller.get().getHub().supportsField("pairing_mode"), 10000));
        controller.get().mConnectButton.performClick();
        assertTrue(AppTest.waitFor(() -> error(controller.get()) != null, 10000));
        // After recreate(), controller.get() is the new activity, and the error fragment must
        // still be there for its try-again button to dismiss it.
        controller.recreate();
        error(controller.get()).getView().findViewById(R.id.try_again_button).performClick();
        assertTrue(AppTest.waitFor(() -> error(controller.get()) == null, 5000));
    }
}
