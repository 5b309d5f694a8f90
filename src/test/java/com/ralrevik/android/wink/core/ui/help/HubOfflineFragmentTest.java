/*
 * Exercises the offline-hub help screens, each hosted in GenericFragmentWrapperActivity, by
 * clicking buttons and following the intents they start. The main test reports the hub offline
 * before sign-in. The "what is it doing" help leads to the behaviour choices. Violet leads to the
 * Wi-Fi steps, whose last step starts WifiConnectionService with a prefix extra. The "none" choice
 * leads to contact, then to email help. Two smaller tests open the Wi-Fi steps for an offline
 * first-generation sensor pod, and the reconnect list with no hub. next checks which fragment an
 * intent names, and open builds that screen and requires that it stays open.
 */
package com.ralrevik.android.wink.core.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.help.EmailHelpFragment;
import com.ralrevik.android.wink.core.ui.LutronReconnectDevicesFragment;
import com.ralrevik.android.wink.core.util.WifiConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HubOfflineFragmentTest {
    /** An offline hub's help: what is it doing, flashing violet, update its Wi-Fi; or none of these, email us. */
    @Test
    public void theOfflineHelpLeadsToWifiAndToEmail() {
        String email = AppTest.newUser();
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // The offline reading is written before sign-in so that the hub loads with connection
        // false.
        AppTest.server().report("hubs", hubId, com.google.gson.JsonParser.parseString("{\"connection\":false}").getAsJsonObject());
        AppTest.signInAndLoad(email);
        Bundle args = new Bundle();
        args.putSerializable("configuration", HubOfflineFragment.OfflineHelpConfiguration.WHAT_IS_IT_DOING);
        args.putString("object_key", "hub/" + hubId);
        args.putString("object_id", hubId);
        Activity help = open(GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                HubOfflineFragment.class, args));
        help.findViewById(R.id.no_button).performClick();
        // The behaviour screen is kept in a variable because its none button is clicked again
        // later, after the Wi-Fi path.
        Activity behaviour = open(next(help, HubBehaviorFragment.class));
        behaviour.findViewById(R.id.violet_button).performClick();
        Activity violet = open(next(behaviour, HubOfflineFragment.class));
        violet.findViewById(R.id.yes_button).performClick();
        GenericFragmentWrapperActivity wifi = open(next(violet, WifiSettingsFragment.class));
        WifiSettingsFragment steps = (WifiSettingsFragment) wifi.mFragment;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clicks at most three times and stops early once the button has no tag or the current
        // step is step4; the bound stops the loop even if the steps never advance.
        for (int i = 0; i < 3 && steps.mShowStepButton.getTag() != null && !"step4".equals(steps.mCurrentStep); i++) {
            steps.mShowStepButton.performClick();
        }
        steps.mShowStepButton.performClick(); // Connect now: the phone joins the hub's own network
        Intent service;
        // Skips started service intents that have no component. If none has one,
        // getNextStartedService returns null and the loop throws NullPointerException.
        while ((service = shadowOf(wifi).getNextStartedService()).getComponent() == null) { } // Firebase's own come first
        assertEquals(WifiConnectionService.class.getName(), service.getComponent().getClassName());
        // The prefix extra tells the service which network names belong to the hub.
        assertEquals("WINKHUB", service.getStringExtra("wifi.prefix"));

        // The behaviour screen opened earlier is still live, so its none button is clicked
        // directly instead of walking the help screens again.
        behaviour.findViewById(R.id.none_button).performClick();
        Activity contact = open(next(behaviour, ContactUsFragment.class));
        contact.findViewById(R.id.email_us).performClick();
        // The email button starts a wrapper whose fragment extra is the EmailHelpFragment class.
        assertEquals(EmailHelpFragment.class, shadowOf(contact).getNextStartedActivity().getSerializableExtra("fragment"));
    }

    /** A first-generation Spotter, offline: its Wi-Fi settings row opens the steps to update its Wi-Fi. */
    @Test
    public void aFirstSpottersWifiSettingsOpen() {
        // nanoTime makes the email unique for each run, so seeding never hits an existing user.
        String email = "spotter" + System.nanoTime() + "@example.com";
        // seed returns the created user record, and its id becomes the owner of the pod added
        // next.
        String uid = AppTest.server().seed(email, "secret").get("object_id").getAsString();
        // The pod's last reading has connection false, so it loads as offline.
        String id = AppTest.server().add("sensor_pods", com.google.gson.JsonParser.parseString("{\"name\":\"Spotter\","
                + "\"device_manufacturer\":\"quirky_ge\",\"manufacturer_device_model\":\"quirky_ge_spotter\","
                + "\"last_reading\":{\"connection\":false}}").getAsJsonObject(), uid).get("object_id").getAsString();
        AppTest.signInAndLoad(email);
        Bundle args = new Bundle(); // as SensorSettingsFragment's Wi-Fi row passes them
        args.putString("object_key", "sensor_pod/" + id);
        args.putString("object_id", id);
        GenericFragmentWrapperActivity wifi = open(GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                WifiSettingsFragment.class, args));
        // A visible step-two view shows that the screen opened on the update steps for this pod.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.update_wifi_step2).getVisibility());
    }

    /** The Lutron reconnect list opened with no hub: Done leaves it. */
    @Test
    public void theLutronReconnectListWithNoHubCloses() {
        AppTest.signInAndLoad(AppTest.newUser());
        GenericFragmentWrapperActivity reconnect = open(GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                LutronReconnectDevicesFragment.class, new Bundle()));
        reconnect.findViewById(R.id.left_button).performClick();
        // The left button must close the screen even though no hub object was passed.
        assertTrue(reconnect.isFinishing());
    }

    /**
     * Consumes the next started intent and asserts that its fragment extra equals the given class.
     * It throws NullPointerException if nothing was started.
     */
    static Intent next(Activity from, Class<?> fragment) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(fragment, intent.getSerializableExtra("fragment"));
        return intent;
    }

    /**
     * Builds the wrapper and runs its lifecycle, then settles 200 ms. The not-finishing assertion
     * catches a screen that closes itself right after opening.
     */
    static GenericFragmentWrapperActivity open(Intent intent) {
        GenericFragmentWrapperActivity a = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, intent).setup().get();
        AppTest.settle(200);
        assertTrue(!a.isFinishing());
        return a;
    }
}
