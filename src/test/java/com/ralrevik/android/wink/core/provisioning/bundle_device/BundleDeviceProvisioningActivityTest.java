/*
 * Tests BundleDeviceProvisioningActivity on items of the lookout bundle for the signed-in user's
 * hub. The open helper builds the activity for the SIREN item. The first test presses the first
 * slide's primary button in one activity and its secondary button in a second one, reading the
 * hub's stored lookout state after each. The second test seeds two pending sensor pods and starts
 * with the first door/window sensor. It puts that sensor off on its battery slide, then checks
 * that no dialog is showing after looper time passes and that the motion sensor heads the item
 * queue.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews.BasicSlideView;
import com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews.BatteryTabSlideView;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BundleDeviceProvisioningActivityTest {
    /** As the lookout bundle screen opens it for one item of the hub's bundle. */
    static BundleDeviceProvisioningActivity open(String hubId) {
        // The hub id and the item to set up travel as extras; the activity reads nothing else from
        // this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundleDeviceProvisioningActivity.class)
                .putExtra(BundleDeviceProvisioningActivity.EXTRA_HUB_ID, hubId)
                .putExtra(BundleDeviceProvisioningActivity.EXTRA_PROVISION_TYPE, LookoutBundle.LookoutItem.SIREN);
        return Robolectric.buildActivity(BundleDeviceProvisioningActivity.class, intent).setup().get();
    }

    @Test
    public void theSirenSetUpNowMovesOnAndLaterLeavesItForTheNextStage() {
        String hubId = AddALorvonixProductTest.signedInUsersHub(false);
        BundleDeviceProvisioningActivity now = open(hubId);
        ((BasicSlideView) now.mSlides.get(0)).mPrimaryButton.performClick();
        // settle lets the posted slide change run before the pager position is read.
        AppTest.settle(300);
        assertEquals(1, now.mViewPager.getCurrentItem());
        // The primary choice must store state 3 for this hub, and the secondary choice below must
        // store state 4; the test checks each value against the same hub id.
        assertEquals(3, LookoutBundle.retrieveLookoutState(now, hubId));

        // A second activity on the same hub starts again at slide 0. Its secondary button finishes
        // the activity at once.
        BundleDeviceProvisioningActivity later = open(hubId);
        ((BasicSlideView) later.mSlides.get(0)).mSecondaryButton.performClick();
        assertTrue(later.isFinishing());
        assertEquals(4, LookoutBundle.retrieveLookoutState(later, hubId));
    }

    @Test
    public void aSensorPutOffOnItsBatterySlideRaisesNoTimeoutOverTheNextSensor() {
        String hubId = AddALorvonixProductTest.signedInUsersHub(false);
        // The last user on the server is the signed-in one; the pods are added under that owner.
        String uid = AppTest.server().objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // Two pods: local_id 1 with no UPC, and local_id 9 with the motion-sensor UPC. Both are
        // offline with pending_action lookout_bundle_setup, and once the cache refreshes
        // getPendingSensorLookoutItems must return both.
        for (String sensor : new String[]{"'local_id':'1'", "'local_id':'9','upc_code':'wink_motion_sensor'"}) { // bought in the bundle, not yet on
            AppTest.server().add("sensor_pods", AddALorvonixProductTest.json("{'name':'Sensor','hub_id':'" + hubId + "'," + sensor
                    + ",'last_reading':{'connection':false,'pending_action':'lookout_bundle_setup'}}"), uid);
        }
        assertTrue(AppTest.refreshUntil(() -> LookoutBundle.getPendingSensorLookoutItems(hubId).size() == 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundleDeviceProvisioningActivity.class)
                .putExtra(BundleDeviceProvisioningActivity.EXTRA_HUB_ID, hubId)
                .putExtra(BundleDeviceProvisioningActivity.EXTRA_PROVISION_TYPE, LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1);
        BundleDeviceProvisioningActivity setup = Robolectric.buildActivity(BundleDeviceProvisioningActivity.class, intent).setup().get();
        ((BasicSlideView) setup.mSlides.get(0)).mPrimaryButton.performClick(); // set up now
        AppTest.settle(300);
        BatteryTabSlideView battery = (BatteryTabSlideView) setup.mSlides.get(1);
        battery.mSecondaryButton.performClick(); // later: on to the motion sensor
        // Runs 31 s of main-looper time so any delayed task posted within that span runs. The
        // battery slide's dialog must still be hidden afterwards, and the queue must have moved on
        // to MOTION_SENSOR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(battery.dialog.isShowing());
        assertEquals(LookoutBundle.LookoutItem.MOTION_SENSOR, setup.mItemQueue.get(0));
    }
}
