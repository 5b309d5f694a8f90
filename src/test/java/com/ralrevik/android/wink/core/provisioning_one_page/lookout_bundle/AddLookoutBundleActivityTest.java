/*
 * Tests AddLookoutBundleActivity for a signed-in user whose hub comes from
 * signedInUsersHub(false). One test runs the "go to Lookout" path: the activity finishes after the
 * user takes a free home_alerts feature, and the subscription flag stays false. The other starts
 * the screen with extras for a hub found on the network. It checks that the hub row's start button
 * passes those extras on to the activity it starts.
 */
package com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle;

import static com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AddLookoutBundleActivityTest {
    @Test
    public void goToLookoutTakesTheFreeLookoutFeatureWhileWinkPlusStaysUnpaid() {
        // A zero-price home_alerts feature must exist on the server before the screen opens, so
        // the button has a feature to take.
        AppTest.server().add("features", json("{'name':'home_alerts_free','supported_feature':'home_alerts','price':0.0}"), null);
        String hubId = AddALorvonixProductTest.signedInUsersHub(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLookoutBundleActivity.class)
                .putExtra("hub_id", hubId).putExtra("resume_banner", true);
        AddLookoutBundleActivity screen = Robolectric.buildActivity(AddLookoutBundleActivity.class, intent).setup().get();
        ((AddLookoutView) screen.mAddHubView).mGoToLookout.performClick();
        // Finishing the activity marks the purchase as done; the server is only checked after
        // that.
        assertTrue(AppTest.waitFor(screen::isFinishing, 10000));
        // reduce keeps the last purchase in the server's list, the one this click made.
        JsonObject purchase = AppTest.server().objects("purchases").stream().reduce((a, b) -> b).get();
        assertEquals("home_alerts", purchase.getAsJsonObject("feature").get("supported_feature").getAsString());
        assertEquals(User.retrieveAuthUser().getId(), purchase.get("user_id").getAsString());
        // Taking the free feature must not set the subscription flag.
        assertFalse(User.isSubscribed);
    }

    @Test
    public void theHubRowOfAHubFoundOnTheNetworkOpensTheHubSetUpWithThatHub() {
        AddALorvonixProductTest.signedInUsersHub(false);
        // These extras describe a hub found at a local address; the started activity must get the
        // same two values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLookoutBundleActivity.class)
                .putExtra("hub_detected_extra", true).putExtra("hub_detected_url_extra", "https://192.168.1.20").putExtra("bundle_id", "Sensors");
        AddLookoutBundleActivity screen = Robolectric.buildActivity(AddLookoutBundleActivity.class, intent).setup().get();
        ((AddLookoutView) screen.mAddHubView).mRecyclerView.getChildAt(0).findViewById(R.id.startButton).performClick();
        Intent hub = shadowOf(screen).getNextStartedActivity();
        assertTrue(hub.getBooleanExtra("hub_detected_extra", false));
        assertEquals("https://192.168.1.20", hub.getStringExtra("hub_detected_url_extra"));
    }
}
