/*
 * Signs in a new user and hosts AccountSettingsFragment in GenericFragmentWrapperActivity, only to
 * use its child fragment manager. It then shows the onboarding dialog the application names for
 * each listed device type, with an empty provisioned_keys list, checks that the dialog was added
 * with a view, and dismisses it before the next one. Finally it shows the what's-new screen for
 * the first service that has a what's-new description and checks that it was added under the tag
 * "whats_new".
 */
package com.norrefen.onboarding;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.norrefen.WinkApplication;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;
import com.ralrevik.android.wink.core.model.WinkService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class OnboardingTest {
    @Test
    public void eachDevicesOnboardingAndWhatsNewOpen() throws Exception {
        AppTest.signInAndLoad(AppTest.newUser());
        WinkApplication app = (WinkApplication) RuntimeEnvironment.getApplication();
        // The activity's mFragment serves as host, so each dialog is a child of a fragment that is
        // actually attached.
        Fragment host = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(app, AccountSettingsFragment.class)).setup().get().mFragment;
        // Each string is passed to getOnboardingDialogClass exactly as written, and it is also the
        // dialog's tag and the assertion message, so a failure names the type.
        for (String type : Arrays.asList("air_conditioner", "door_bell", "eggtray", "light_bulb", "lock", "cloud_clock",
                "powerstrip", "propane_tank", "sensor_pod", "gang", "camera", "garage_door", "shade", "hub",
                "refrigerator", "piggy_bank", "remote", "Relay", "siren", "smoke_detector", "thermostat",
                "water_heater", "shutoff_value", "premium_service")) {
            // newInstance needs a public no-argument constructor; a reflection error fails the
            // test.
            DialogFragment dialog = app.getOnboardingDialogClass(type).newInstance();
            Bundle args = new Bundle();
            args.putStringArrayList("provisioned_keys", new ArrayList<>());
            dialog.setArguments(args);
            dialog.show(host.getChildFragmentManager(), type);
            AppTest.settle(100);
            // Both are checked: being added is not enough, the dialog must also have made its
            // view.
            assertTrue(type, dialog.isAdded() && dialog.getView() != null);
            dialog.dismiss();
        }
        // findFirst().get() throws when no service has a non-zero what's-new description resource.
        app.getWhatsNewOnboardingClass().newInstance().showServiceFragment(
                WinkService.getAllServices(app).stream()
                        .filter(s -> s.getWhatsNewDescriptionRes() != 0).findFirst().get(), host.getChildFragmentManager());
        AppTest.settle(200);
        // findFragmentByTag returns null if nothing was added under "whats_new", and getView then
        // throws.
        assertTrue(host.getChildFragmentManager().findFragmentByTag("whats_new").getView() != null);
    }
}
