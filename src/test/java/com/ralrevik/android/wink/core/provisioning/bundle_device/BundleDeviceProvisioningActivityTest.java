package com.ralrevik.android.wink.core.provisioning.bundle_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews.BasicSlideView;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BundleDeviceProvisioningActivityTest {
    /** As the lookout bundle screen opens it for one item of the hub's bundle. */
    static BundleDeviceProvisioningActivity open(String hubId) {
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
        AppTest.settle(300);
        assertEquals(1, now.mViewPager.getCurrentItem());
        assertEquals(3, LookoutBundle.retrieveLookoutState(now, hubId));

        BundleDeviceProvisioningActivity later = open(hubId);
        ((BasicSlideView) later.mSlides.get(0)).mSecondaryButton.performClick();
        assertTrue(later.isFinishing());
        assertEquals(4, LookoutBundle.retrieveLookoutState(later, hubId));
    }
}
