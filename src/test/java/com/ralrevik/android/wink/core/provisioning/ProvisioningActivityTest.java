/*
 * Exercises ProvisioningActivity against the stub server in four cases: a pairing that times out
 * and is retried, a linked account whose new device is shown, the right action-bar button in a
 * flow for a UPC with no catalogue entry, and a KiddeSwitchSlideView paged away and back. Each
 * test builds the activity from an intent with a "upc" extra and waits until mSlides holds as many
 * slides as the flow defines. It then clicks buttons or calls the activity's callbacks directly.
 * Outcomes are read from fields such as mViewPager, mWaitingForDevice, mPairingAttempts and
 * mNewDevices. Time-based steps run by advancing the main looper's clock.
 */
package com.ralrevik.android.wink.core.provisioning;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.provisioning.slideview.KiddeSwitchSlideView;
import com.ralrevik.android.wink.core.ui.LabelAndToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ProvisioningActivityTest {
    @Test
    public void whenNothingPairsInTimeTryAgainPairsOnceMore() {
        AddALorvonixProductTest.catalogue(AppTest.server());
        String hubId = AddALorvonixProductTest.signedInUsersHub(true);
        AddALorvonixProductTest.refresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class).putExtra("upc", "bulb-1");
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        // The bulb-1 flow from the catalogue has three slides: slide 0 titled Introduction and
        // slide 2 the last step, "Step 2 of 2".
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        assertEquals("Introduction", flow.mProvisioningFlow.getProvisioningSlideTitle(0));
        assertEquals("Step 2 of 2", flow.mProvisioningFlow.getProvisioningSlideTitle(2));
        // showNextSlide moves straight to slide 1. Its next button starts pairing, which the wait
        // sees as mWaitingForDevice turning true.
        flow.showNextSlide();
        flow.mSlides.get(1).findViewById(R.id.next_button).performClick();
        assertTrue(AppTest.waitFor(() -> flow.mWaitingForDevice, 10000));

        flow.onPairingTimeout(); // as the poll does once PAIRING_TIMEOUT_MS have passed
        // The timeout must clear the waiting flag and keep the pager on slide 1. It must also
        // leave a dialog whose positive button retries.
        assertFalse(flow.mWaitingForDevice);
        assertEquals(1, flow.mViewPager.getCurrentItem());
        // The bulb is powered on near the hub only after the first attempt has ended, so only the
        // retry can find it. That retry is the second attempt, as the count checks.
        AppTest.server().powerOnNear(hubId, json("{'object_type':'light_bulb','name':'Late bulb'}"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(() -> flow.mWaitingForDevice, 10000));
        assertEquals(2, flow.mPairingAttempts);
        // Advancing the looper by one PAIRING_POLL_MS lets one poll run. The poll finds the late
        // bulb and moves the pager to the success slide at index 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProvisioningActivity.PAIRING_POLL_MS));
        assertTrue(AppTest.waitFor(() -> flow.mViewPager.getCurrentItem() == 2, 10000));
        assertEquals("Late bulb", flow.mNewDevices.get(0).getName());
    }

    @Test
    public void linkingAnAccountOpensOnlyTheDevicesItAdded() {
        AddALorvonixProductTest.catalogue(AppTest.server());
        AddALorvonixProductTest.signedInUsersHub(true); // the user already has a bulb
        AddALorvonixProductTest.refresh();
        // The last user the server holds is the one just signed in. The device added after the
        // link is owned by that user.
        String uid = AppTest.server().objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class).putExtra("upc", "bulb-1");
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        // Pushes an empty fragment tagged "auth" onto the back stack so onThirdPartyAuthSuccess
        // has a page to leave. executePendingTransactions makes it present before the callback
        // runs.
        flow.getSupportFragmentManager().beginTransaction().add(new Fragment(), "auth").addToBackStack(null).commit();
        flow.getSupportFragmentManager().executePendingTransactions(); // the account's sign-in page
        flow.onThirdPartyAuthSuccess();
        // The device is added only after the callback. Exactly one new device must then be listed,
        // so the bulb the user already had is not counted.
        AppTest.server().add("wink_devices", json("{'object_type':'light_bulb','name':'Linked bulb'}"), uid);
        assertTrue(AppTest.refreshUntil(() -> flow.mViewPager.getCurrentItem() == 2));
        assertEquals(1, flow.mNewDevices.size());
        assertEquals("Linked bulb", flow.mNewDevices.get(0).getName());
    }

    @Test
    public void helpInAFlowForAnUnlistedProductLeavesTheFlowOpen() {
        AddALorvonixProductTest.signedInUsersHub(false);
        // The flow's only slide is a success slide, hence one entry in mSlides. No catalogue is
        // seeded, so unlisted-1 has no upcs or supported_devices entry.
        AppTest.server().add("provisioning_flows", json("{'upc_code':'unlisted-1','version':'1','title':'Set up','supported_upcs':"
                + "['unlisted-1'],'provisioning_media':[{'slide_type':'provisioning_slide_type_success','step':0,'copy':'Added','media':[]}]}"), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class).putExtra("upc", "unlisted-1");
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 1, 10000));
        // Pressing the right action-bar button must leave the activity running.
        flow.mActionBar.getRightButton().performClick();
        assertFalse(flow.isFinishing());
    }

    @Test
    public void theKiddeSwitchesShowOnceAfterPagingBackToThem() {
        AddALorvonixProductTest.signedInUsersHub(false);
        // Three slides for this UPC: the custom slide at step 0, which the cast below expects to
        // be a KiddeSwitchSlideView, then two standard slides.
        AppTest.server().add("provisioning_flows", json("{'upc_code':'047871106257','version':'1','title':'Set up','supported_upcs':"
                + "['047871106257'],'provisioning_media':[{'slide_type':'provisioning_slide_type_custom','step':0,'copy':'Code',"
                + "'media':[]},{'slide_type':'provisioning_slide_type_standard','step':1,'copy':'Press','media':[]},"
                + "{'slide_type':'provisioning_slide_type_standard','step':2,'copy':'Wait','media':[]}]}"), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class).putExtra("upc", "047871106257");
        ProvisioningActivity flow = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        assertTrue(AppTest.waitFor(() -> flow.mSlides.size() == 3, 10000));
        flow.mViewPager.setCurrentItem(2, false); // the switches' slide leaves the pager, then comes back
        flow.mViewPager.setCurrentItem(0, false);
        // After the round trip, each toggle must hold exactly one child and its dip switch one
        // child. A higher count means the switch views were added again when the slide came back.
        LabelAndToggleButton toggle = ((KiddeSwitchSlideView) flow.mSlides.get(0)).mLabelAndToggleButtons.get(0);
        assertEquals(1, toggle.getChildCount());
        assertEquals(1, toggle.mDipSwitch.getChildCount());
    }
}
