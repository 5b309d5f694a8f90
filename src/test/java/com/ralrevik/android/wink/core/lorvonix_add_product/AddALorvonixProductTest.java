/*
 * Tests the product picker and the pairing flow against a catalogue seeded into the test server.
 * `catalogue` adds, once per server, one bulb under a Lights category, its UPCs and a three-slide
 * provisioning flow. `refresh` runs the catalogue job directly, and `signedInUsersHub` creates and
 * signs in a user, with a wink_plus purchase when paid, then waits until home has loaded the hub.
 * Each test seeds, signs in and refreshes, then drives `AddALorvonixProduct`, using `click` to tap
 * list rows. The tests follow the banner to its slide, the bulb through `ProvisioningActivity`
 * back to home, and a scanned barcode to the bulb's set-up.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.LorvonixRefresh;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;
import com.ralrevik.android.wink.core.util.barcode.BarcodeScanFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

@RunWith(AppTestRunner.class)
public class AddALorvonixProductTest {
    public static JsonObject json(String s) {
        // Single quotes become double quotes so JSON can be written inline; as a result, the text
        // can't hold a literal apostrophe.
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    /** The catalogue of the lorvonix service: one bulb in "Lights", and its slide show. */
    public static void catalogue(ApiServer server) {
        // Seeding is skipped when `supported_devices` already has entries, so repeat calls on the
        // same server add no duplicates; only that collection is checked.
        if (!server.objects("supported_devices").isEmpty()) {
            return;
        }
        // The third argument is null for catalogue rows, while `signedInUsersHub` passes a user id
        // when it adds a purchase.
        server.add("upcs", json("{'code':'bulb-1','primary_code':'bulb-1'}"), null);
        server.add("upcs", json("{'code':'wink_hub','primary_code':'wink_hub'}"), null);
        // The bulb ties the pieces together: UPC bulb-1 appears in the Lights category and in the
        // flow's supported_upcs, it requires the wink_hub model, and its provisioning version 1
        // equals the flow's version.
        server.add("supported_devices", json("{'primary_upc_code':'bulb-1','model_name':'Link bulb',"
                + "'device_manufacturer':'ge','manufacturer_name':'GE','object_type':'light_bulb','pairing_mode':'zigbee',"
                + "'provisioning_version_android':'1','upc_codes':['bulb-1'],'required_hub_models':['wink_hub'],"
                + "'categories':['add_to_wink:lights'],'pairing_device_types':[]}"), null);
        // add_to_wink names lights as its subcategory, and the bulb's category string
        // add_to_wink:lights joins the two.
        server.add("categories", json("{'code':'add_to_wink','name':'Add','subcategories':['lights'],'upcs':[]}"), null);
        server.add("categories", json("{'code':'lights','name':'Lights','subcategories':[],'upcs':['bulb-1']}"), null);
        // Three slides at steps 0 to 2 (introduction, connect-only and success); the pairing test
        // presses next on the first two and done on the last.
        server.add("provisioning_flows", json("{'provisioning_flow_id':'bulb-flow','upc_code':'bulb-1','version':'1',"
                + "'title':'Add a bulb','supported_upcs':['bulb-1'],'provisioning_media':["
                + "{'slide_type':'provisioning_slide_type_introduction','step':0,'copy':'Screw it in','media':[]},"
                + "{'slide_type':'provisioning_slide_type_connect_only','step':1,'copy':'Connect','media':[]},"
                + "{'slide_type':'provisioning_slide_type_success','step':2,'copy':'Added','media':[]}]}"), null);
    }

    /** The refresh job of the catalogue, as the system runs it. */
    public static void refresh() {
        // Called outside `JobIntentService`, so the work runs on the caller's thread and is
        // finished when this returns.
        Robolectric.buildService(LorvonixRefresh.class).create().get()
                .onHandleWork(new Intent().putExtra(LorvonixRefresh.EXTRA_IGNORE_CACHED, true));
    }

    /**
     * A new user (with a Wink+ purchase when paid) signs in on the start screen, which opens home;
     * home's paywall check starts the app's API service, which lists the user's devices. Returns
     * the id of the user's hub.
     */
    public static String signedInUsersHub(boolean paid) {
        String email = AppTest.newUser();
        // `reduce((a, b) -> b)` takes the last record in each collection, which is taken to be the
        // new user's; `get()` throws if the collection is empty.
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        String uid = AppTest.server().objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        if (paid) {
            // The purchase goes on the server under the user's id before sign-in, with a valid
            // status.
            AppTest.server().add("purchases", json("{'feature':{'supported_feature':'wink_plus'},'status':'valid','purchased_at':1}"), uid);
        }
        // As in a fresh launch with no account, so `WinkActivity` shows
        // `EmailFirstSignUpFragment`, which the cast below relies on.
        User.forgetAuthUser();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WinkActivity start = Robolectric.buildActivity(WinkActivity.class).setup().get();
        assertTrue(AppTest.waitFor(() -> !start.getSupportFragmentManager().getFragments().isEmpty(), 10000));
        EmailFirstSignUpFragment login = (EmailFirstSignUpFragment) start.getSupportFragmentManager().getFragments().get(0);
        login.mEmail.setText(email);
        login.mPassword.setText("secret");
        login.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000));
        // Only `setup` is needed; the controller it returns is dropped.
        Robolectric.buildActivity(ControlScreenActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // The hub counts as loaded once `Hub.retrieve` finds it locally, which the pairing test
        // needs.
        assertTrue(AppTest.waitFor(() -> Hub.retrieve(hubId) != null, 20000));
        if (paid) { // a second later the app follows the live updates of the user's device list (Wink+ only)
            assertTrue(DeviceScreens.listening("wink_devices-" + uid));
        }
        return hubId;
    }

    public static void click(RecyclerView list, int position) {
        // A `RecyclerView` creates no view holders until it is measured and laid out, so a 1080 by
        // 1920 pass is forced first; `findViewHolderForAdapterPosition` gives null for a row
        // outside that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The banner at the top of the picker opens the bundle's what's new slide, laid out with its title below the picture. */
    @Test
    public void theBannerOpensTheBundlesWhatsNewSlide() {
        catalogue(AppTest.server());
        signedInUsersHub(true);
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        // The picker exists before the refresh runs, and the settle gives its list time to show
        // the refreshed catalogue.
        refresh();
        AppTest.settle(200);
        click(picker.mRecyclerView, 0);
        AppTest.settle(200);
        // The slide is found by its whats_new tag, and the title is looked up under the background
        // image's parent, so the two views must share that parent.
        DialogFragment slides = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("whats_new");
        View title = ((View) slides.getDialog().getWindow().getDecorView().findViewById(R.id.background_image).getParent())
                .findViewById(R.id.title);
        assertTrue(DeviceScreens.shown(() -> title.isShown() && title.getHeight() > 0));
    }

    @Test
    public void aBulbPickedFromTheCatalogueIsPairedThroughItsSlidesAndOpens() {
        ApiServer server = AppTest.server();
        catalogue(server);
        String hubId = signedInUsersHub(true); // the categories are for Wink+ users

        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        // The catalogue is not in Realm yet: the screen asked for the refresh job, which the system runs.
        refresh();
        AppTest.settle(200);
        // Row 0 is the banner, so the first category, Lights, is at row 1; clicking it replaces
        // the rows with that category's products, with the bulb first.
        assertEquals("Lights", picker.mAdapter.mProducts.getItems().get(1).getTitle());
        click(picker.mRecyclerView, 1);
        assertEquals("Link bulb", picker.mAdapter.mProducts.getItems().get(0).getTitle());
        click(picker.mRecyclerView, 0);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(ProvisioningActivity.class.getName(), started.getComponent().getClassName());

        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, started).setup().get();
        // `mSlides` fills once the flow is loaded, and three matches the seeded steps.
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        flow.mSlides.get(0).findViewById(R.id.next_button).performClick();
        assertEquals(1, flow.mViewPager.getCurrentItem());
        // The server is told that a bulb has powered on near the hub before connect is pressed, so
        // the pairing check has a device to find.
        server.powerOnNear(hubId, json("{'object_type':'light_bulb','name':'GE bulb','upc_code':'bulb-1'}"));
        flow.mSlides.get(1).findViewById(R.id.next_button).performClick();
        assertTrue(AppTest.waitFor(() -> flow.mWaitingForDevice, 10000));
        // Advances the main looper by one poll interval, so the pending check for the new device
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProvisioningActivity.PAIRING_POLL_MS));
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 2, 10000));
        flow.mSlides.get(2).findViewById(R.id.done_button).performClick();

        Intent control = shadowOf(flow).getNextStartedActivity();
        assertEquals(ControlScreenActivity.class.getName(), control.getComponent().getClassName());
        // The first provisioned key must end with the server id of the new bulb, and that bulb
        // must belong to the user's hub.
        String key = control.getStringArrayListExtra("provisioned_keys").get(0);
        JsonObject bulb = server.objects("light_bulbs").stream().filter(b -> b.get("name").getAsString().equals("GE bulb"))
                .findFirst().get();
        assertEquals(hubId, bulb.get("hub_id").getAsString());
        assertTrue(key.endsWith(bulb.get("object_id").getAsString()));
    }

    @Test
    public void aScannedBarcodeOpensTheProductsSetUp() {
        catalogue(AppTest.server());
        signedInUsersHub(true);
        refresh();
        // The camera permission and the camera feature are both set before the picker opens, since
        // the barcode item leads to a camera scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        shadowOf(picker).clickMenuItem(R.id.product_barcode_item);
        GenericFragmentWrapperActivity scanner = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        BarcodeScanFragment scan = (BarcodeScanFragment) scanner.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BarcodeScanFragment).findFirst().get();
        // An unknown code must start nothing; bulb-1, a known UPC, must open provisioning with
        // itself as the upc extra and close the scanner.
        scan.onBarcodeScanned("nothing-known");
        assertNull(shadowOf(scanner).getNextStartedActivity());
        scan.onBarcodeScanned("bulb-1");
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ProvisioningActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bulb-1", started.getStringExtra("upc"));
        assertTrue(scanner.isFinishing());
    }
}
