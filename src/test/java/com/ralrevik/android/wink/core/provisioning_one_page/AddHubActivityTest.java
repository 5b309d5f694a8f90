/*
 * Tests hub set-up against the stub server and a simulated Bluetooth LE hub (BleHub). The cases
 * are: a scanned hub on Ethernet found and claimed, Wi-Fi networks listed strongest first with a
 * wrong password reported, a typed network name corrected, no hub in reach timing out followed by
 * a hub that reports a router error, and a Wi-Fi hub moved to another network from its settings.
 * phone() sets the shadows so Bluetooth, location and the BLEProvisionService binding are
 * available. open() builds AddHubActivity, records its controller in opened and waits for the
 * service to bind. idle() runs main-looper time so delayed steps and timeouts fire. Progress is
 * read from AddHubView's mAddHubViewStateEvent and view visibility, and results from the server's
 * hubs and the BleHub's fields.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubViewStateEvent.FOUND;
import static com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubViewStateEvent.GOT_NETWORKS;
import static com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubViewStateEvent.NAME_HUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.provisioning.SelectWifiFragment;
import com.ralrevik.android.wink.core.provisioning.WifiPasswordFragment;
import com.ralrevik.android.wink.core.ui.help.Hub2WifiSettingsFragment;
import com.ralrevik.android.wink.core.util.barcode.BarcodeScanFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ble.BleHub;

@RunWith(AppTestRunner.class)
public class AddHubActivityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone: Bluetooth LE on, location on and allowed, the set-up service there to bind. */
    static void phone() {
        // Each setting is one the screens can check before scanning: the LE feature, an enabled
        // adapter, fine-location permission and an enabled GPS provider.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A real service instance is created, and bindService for its component is made to return
        // that instance's binder, so the screens call it in-process.
        BLEProvisionService service = Robolectric.buildService(BLEProvisionService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BLEProvisionService.class), service.onBind(null));
    }

    /** Screens left open would go on following the set-up events of the next test's app. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void leave() {
        // Pausing and stopping each recorded controller, then emptying the static list, keeps
        // controllers from carrying over into the next test.
        opened.forEach(c -> c.pause().stop());
        opened.clear();
    }

    static AddHubActivity open(Intent intent) {
        ActivityController<AddHubActivity> controller = Robolectric.buildActivity(AddHubActivity.class, intent).setup();
        opened.add(controller);
        AddHubActivity screen = controller.get();
        // Each test calls phone() before open, so the bind has a service to return. Without it the
        // flag stays false and this assertion fails after 5 s.
        assertTrue(AppTest.waitFor(() -> screen.mServiceBound, 5000));
        return screen;
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms, running every task posted for that span,
        // then settles for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppTest.settle(100);
    }

    static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        // Returns the first attached fragment of that type, or null when none is attached. The
        // tests use null to see that a screen has been removed.
        return type.cast(screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null));
    }

    @Test
    public void aScannedHubOnTheRouterIsFoundOverBluetoothAndJoinsTheUsersHubs() {
        AddALorvonixProductTest.catalogue(AppTest.server());
        // The scanned code maps to primary code wink_hub_2, which the server must store as the new
        // hub's primary_upc_code.
        AppTest.server().add("upcs", json("{'code':'856908006169','primary_code':'wink_hub_2'}"), null);
        AddALorvonixProductTest.signedInUsersHub(false);
        AddALorvonixProductTest.refresh();
        phone();
        // Camera permission and feature let the barcode menu item start the scanner activity.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        shadowOf(picker).clickMenuItem(R.id.product_barcode_item);
        GenericFragmentWrapperActivity scanner = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // Injects the scan by calling onBarcodeScanned on the scanner fragment rather than using
        // the camera. The scanner then records the AddHubActivity intent that open() builds from.
        scanner.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BarcodeScanFragment)
                .map(f -> (BarcodeScanFragment) f).findFirst().get().onBarcodeScanned("856908006169");
        AddHubActivity screen = open(shadowOf(scanner).getNextStartedActivity());
        AddHubView view = (AddHubView) screen.mAddHubView;
        // The first step shows alone: Next, and no Retry, Got it or later steps.
        assertTrue(view.mNextButton.isShown());
        assertFalse(view.mErrorRetryButton.isShown() || view.mGotItButton.isShown()
                || view.mHubDetectedAddButton.isShown() || view.mCancelScanButton.isShown());
        // Powered on with true, unlike the hubs in the Wi-Fi tests. Later the hub's last request
        // must report ethernet as true.
        BleHub hub = BleHub.powerOn("00:11:22:33:44:55", true);

        view.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == FOUND, 10000));
        // Three seconds of looper time let the screen's delayed step run, after which Next reads
        // "Add to wink".
        idle(3000);
        assertEquals("Add to wink", view.mNextButton.getText().toString());
        view.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == NAME_HUB, 10000));
        // reduce keeps the last hub on the server, which is the one just added. Its id must equal
        // the screen's mHub.
        JsonObject added = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get();
        assertEquals("wink_hub_2", added.get("primary_upc_code").getAsString());
        assertEquals(added.get("object_id").getAsString(), screen.mHub.getId());
        assertTrue(hub.requests.get(hub.requests.size() - 1).get("ethernet").getAsBoolean());
        idle(4000); // the naming screen, then "added"
        assertEquals(View.VISIBLE, view.mSuccessLayout.getVisibility());
        view.mGotItButton.performClick();
        // Got it starts ControlScreenActivity, with the new hub's key first in provisioned_keys.
        Intent control = shadowOf(screen).getNextStartedActivity();
        assertEquals(ControlScreenActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(screen.mHub.getKey(), control.getStringArrayListExtra("provisioned_keys").get(0));
    }

    @Test
    public void onWifiTheHubsNetworksComeStrongestFirstAndAWrongPasswordIsSaidSo() {
        AddALorvonixProductTest.signedInUsersHub(false);
        phone();
        // The third value orders the list: 80, 50 and 20 give Home, Cafe, Attic, which the
        // assertion below expects.
        BleHub hub = BleHub.powerOn("00:11:22:33:44:66", false)
                .sees("Attic", "attic-pass", 20).sees("Home", "home-pass", 80).sees("Cafe", "", 50);
        AddHubActivity screen = open(new Intent(app(), AddHubActivity.class).putExtra("upc", "wink_hub_2"));
        AddHubView view = (AddHubView) screen.mAddHubView;

        view.mConnectWifiButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == GOT_NETWORKS, 10000));
        idle(3000);
        SelectWifiFragment networks = shown(screen, SelectWifiFragment.class);
        assertTrue(AppTest.waitFor(() -> networks.mNetworks != null, 5000));
        assertEquals(List.of("Home", "Cafe", "Attic"), networks.mNetworks.stream().map(n -> n.ssid).collect(Collectors.toList()));
        // List positions run one ahead of mNetworks: position 1 is Home, the first network.
        networks.mListView.performItemClick(null, 1, 0);
        AppTest.settle(200);
        WifiPasswordFragment password = shown(screen, WifiPasswordFragment.class);
        assertEquals("Home", password.mSSID);

        // The first join uses another network's password, so the screen must show
        // wifi_pwd_incorrect. The correct password must close the password fragment and bring the
        // hub online.
        password.mPasswordEditText.setText("attic-pass");
        password.mJoinButton.performClick();
        assertTrue(AppTest.waitFor(() -> password.mErrorLayout.getVisibility() == View.VISIBLE, 5000));
        assertEquals(app().getString(R.string.wifi_pwd_incorrect), password.mErrorTextView.getText().toString());
        password.mPasswordEditText.setText("home-pass");
        password.mJoinButton.performClick();
        assertTrue(AppTest.waitFor(() -> shown(screen, WifiPasswordFragment.class) == null, 5000));
        assertTrue(hub.online);

        idle(1000);
        view.mNextButton.performClick(); // "Add to wink": the hub, online on Wi-Fi, claims itself
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == NAME_HUB, 10000));
        // Claiming over Wi-Fi must also create a server hub, and its id must be the screen's mHub.
        assertEquals(AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString(), screen.mHub.getId());
    }

    @Test
    public void aMistypedOtherNetworkNameCorrectedJoinsTheCorrectedNetwork() {
        AddALorvonixProductTest.signedInUsersHub(false);
        phone();
        BleHub hub = BleHub.powerOn("00:11:22:33:44:99", false).sees("Home", "home-pass", 80).sees("Home 2", "other-pass", 60);
        AddHubActivity screen = open(new Intent(app(), AddHubActivity.class).putExtra("upc", "wink_hub_2"));
        AddHubView view = (AddHubView) screen.mAddHubView;
        view.mConnectWifiButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == GOT_NETWORKS, 10000));
        idle(3000);
        SelectWifiFragment networks = shown(screen, SelectWifiFragment.class);
        assertTrue(AppTest.waitFor(() -> networks.mNetworks != null, 5000));
        // With two networks at positions 1 and 2, position 3 is the Other row, where the user
        // types a name.
        networks.mListView.performItemClick(null, 3, 0); // "Other"
        AppTest.settle(200);
        WifiPasswordFragment password = shown(screen, WifiPasswordFragment.class);
        // "Home 2" exists but takes other-pass, so home-pass fails on it. After the name is
        // corrected to Home, the same password joins and hub.wifi becomes Home.
        password.mNetworkEditTextView.setText("Home 2");
        password.mPasswordEditText.setText("home-pass");
        password.mJoinButton.performClick();
        assertTrue(AppTest.waitFor(() -> password.mErrorLayout.getVisibility() == View.VISIBLE, 5000));
        password.mNetworkEditTextView.setText("Home");
        password.mJoinButton.performClick();
        assertTrue(AppTest.waitFor(() -> "Home".equals(hub.wifi), 5000));
    }

    @Test
    public void noHubInReachTimesOutAndAnUnpluggedHubSaysToCheckTheRouter() {
        AddALorvonixProductTest.signedInUsersHub(false);
        phone();
        AddHubActivity screen = open(new Intent(app(), AddHubActivity.class).putExtra("upc", "wink_hub_2"));
        AddHubView view = (AddHubView) screen.mAddHubView;
        view.mNextButton.performClick();
        AppTest.settle(500);
        // No BleHub is powered on, so the scan runs out after SCAN_TIMEOUT_MS of looper time and
        // the error layout shows.
        idle(BLEProvisionService.SCAN_TIMEOUT_MS);
        assertEquals(View.VISIBLE, view.mErrorLayout.getVisibility());

        // The hub count is taken before the retry. The unchanged count at the end shows that the
        // failed add claimed nothing.
        int hubs = AppTest.server().objects("hubs").size();
        // Powered on with false after the timeout, so Retry finds it. Add then reports the
        // router/Ethernet error.
        BleHub.powerOn("00:11:22:33:44:77", false);
        view.mErrorRetryButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mAddHubViewStateEvent == FOUND, 10000));
        idle(3000);
        view.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> view.mErrorLayout.getVisibility() == View.VISIBLE, 10000));
        assertEquals(app().getString(R.string.internet_router_ethernet_error_description), view.mErrorDescriptionTextView.getText().toString());
        assertEquals(hubs, AppTest.server().objects("hubs").size());
    }

    @Test
    public void aHub2OnWifiIsMovedToAnotherNetworkFromItsSettings() {
        AddALorvonixProductTest.signedInUsersHub(false);
        phone();
        String uid = AppTest.server().objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // The stored hub carries the MAC address the BleHub below is powered on with.
        // fetchAndPersistAll fills the app cache, and the wait runs until Hub.retrieve finds the
        // hub there.
        String id = AppTest.server().add("hubs", json("{'name':'Hub 2','primary_upc_code':'wink_hub_2',"
                + "'last_reading':{'connection':true,'mac_address':'00:11:22:33:44:88'}}"), uid).get("object_id").getAsString();
        WinkDevice.fetchAndPersistAll(app(), null);
        assertTrue(AppTest.waitFor(() -> Hub.retrieve(id) != null, 10000));
        BleHub hub = BleHub.powerOn("00:11:22:33:44:88", false).sees("Home", "home-pass", 80).sees("Office", "office-pass", 60);
        // The simulated hub starts on Home, online and already claimed.
        hub.wifi = "Home";
        hub.online = hub.claimed = true;
        Bundle args = new Bundle();
        // The settings fragment locates the hub by this object_key argument.
        args.putString("object_key", Hub.retrieve(id).getKey());
        ActivityController<GenericFragmentWrapperActivity> controller = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(app(), Hub2WifiSettingsFragment.class, args)).setup();
        opened.add(controller);
        GenericFragmentWrapperActivity screen = controller.get();
        Hub2WifiSettingsFragment settings = shown(screen, Hub2WifiSettingsFragment.class);
        // The settings fragment binds the set-up service itself, like AddHubActivity. Its flag is
        // waited on before any button is pressed.
        assertTrue(AppTest.waitFor(() -> settings.mServiceBound, 5000));

        settings.mUpdateButton.performClick(); // the hub forgets "Home" and, off Ethernet, waits for a network
        assertTrue(AppTest.waitFor(() -> hub.wifi == null && settings.mNextButton.isEnabled(), 10000));
        settings.mNextButton.performClick();
        AppTest.settle(200);
        SelectWifiFragment networks = shown(screen, SelectWifiFragment.class);
        networks.mActionBar.getRightButton().performClick(); // refresh
        // Waits for exactly the two networks the hub sees. Position 2 then picks Office, the
        // second of them.
        assertTrue(AppTest.waitFor(() -> networks.mNetworks != null && networks.mNetworks.size() == 2, 5000));
        networks.mListView.performItemClick(null, 2, 0);
        AppTest.settle(200);
        WifiPasswordFragment password = shown(screen, WifiPasswordFragment.class);
        password.mPasswordEditText.setText("office-pass");
        password.mJoinButton.performClick();
        assertTrue(AppTest.waitFor(() -> "Office".equals(hub.wifi), 5000));
        idle(3000);
        // The move is done once the hub is on Office and either the wrapper activity is finishing
        // or the settings fragment is gone.
        assertTrue(screen.isFinishing() || shown(screen, Hub2WifiSettingsFragment.class) == null);
    }
}
