package com.ralrevik.android.wink.core.provisioning_one_page;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.util.barcode.BarcodeScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class AddHubFirstStepTest {
    /** A hub scanned from the product picker opens on its first step alone: Next, and no Retry, Got it or later steps. */
    @Test
    public void aScannedHubOpensOnItsFirstStepAlone() {
        AddALorvonixProductTest.catalogue(AppTest.server());
        AppTest.server().add("upcs", json("{'code':'856908006169','primary_code':'wink_hub_2'}"), null);
        AddALorvonixProductTest.signedInUsersHub(false);
        AddALorvonixProductTest.refresh();
        AddHubActivityTest.phone();
        shadowOf(AddHubActivityTest.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(AddHubActivityTest.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AddALorvonixProduct picker = Robolectric.buildActivity(AddALorvonixProduct.class).setup().get();
        shadowOf(picker).clickMenuItem(R.id.product_barcode_item);
        GenericFragmentWrapperActivity scanner = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        scanner.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BarcodeScanFragment)
                .map(f -> (BarcodeScanFragment) f).findFirst().get().onBarcodeScanned("856908006169");
        ActivityController<AddHubActivity> controller = Robolectric.buildActivity(AddHubActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup();
        AddHubView view = (AddHubView) controller.get().mAddHubView;

        assertTrue(view.mNextButton.isShown());
        assertFalse(view.mErrorRetryButton.isShown());
        assertFalse(view.mGotItButton.isShown());
        assertFalse(view.mHubDetectedAddButton.isShown());
        assertFalse(view.mCancelScanButton.isShown());
        controller.pause().stop(); // else it would follow the next test's set-up events
    }
}
