/*
 * Checks that a light's owner can delete it from its settings screen. The test signs in a new
 * user, takes the newest light bulb on the server and opens its settings the way the side menu
 * does. It waits for the sharing check to finish, presses delete and confirms the dialog. It then
 * expects the activity to finish and the bulb to be gone from the server.
 */
package com.ralrevik.android.wink.core.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {
    /** The owner deletes a light from its settings (opened as the side menu opens them). */
    @Test
    public void theOwnerDeletesALightFromItsSettings() {
        AppTest.signInAndLoad(AppTest.newUser());
        // reduce keeps the last light bulb in the server's list.
        String id = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        WinkDevice light = WinkDevice.retrieve("light_bulb/" + id);
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(light);
        SettingsFragment settings = (SettingsFragment) activity.mFragment;
        // Delete is pressed only after the fragment has found the user can manage sharing.
        assertTrue(AppTest.waitFor(() -> settings.mCurrentUserCanManageSharing, 10000));
        RobotActivityTest.press(settings, "Device settings delete action");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(activity::isFinishing, 10000));
        // The server returns null for the bulb once it is deleted.
        assertNull(AppTest.server().object("light_bulbs", id));
    }
}
