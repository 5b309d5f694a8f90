/*
 * Turns on a hub's firmware updates from its settings and checks the update window stored on the
 * test server. The test waits for the settings fragment to allow sharing management, opens the
 * firmware row, enables updates in the time-restriction fragment, checks its 12 AM and 11 PM
 * labels, then presses Done and waits for that fragment to go.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.hub.settings.HubFirmwareTimeSettings;
import com.ralrevik.android.wink.core.devices.hub.settings.HubSettingsFragment;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HubSettingsChangeTest {
    /** A hub's firmware updates: enabled from its settings, the window reaches the hub at the stand-in. */
    @Test
    public void aHubsFirmwareUpdatesAreEnabled() {
        DeviceScreens.subscribedUser();
        String hubId = DeviceScreens.newest("hubs").get("object_id").getAsString();
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(WinkDevice.retrieve("hub/" + hubId));
        HubSettingsFragment settings = (HubSettingsFragment) SettingsScreensTest.loaded(activity);
        // The firmware row is clicked only after mCurrentUserCanManageSharing becomes true.
        assertTrue(AppTest.waitFor(() -> settings.mCurrentUserCanManageSharing, 10000));
        RobotActivityTest.click(settings, activity.getString(R.string.firmware_updates));
        // The click puts the firmware window into settings.timeRestrictionSettingFragment, which
        // is read straight after it.
        HubFirmwareTimeSettings window = settings.timeRestrictionSettingFragment;
        RobotActivityTest.press(window, activity.getString(R.string.enable));
        assertTrue(SettingsScreensTest.shows(window, "12 AM") && SettingsScreensTest.shows(window, "11 PM"));
        RobotActivityTest.done(window);
        // The stored window runs from hour 0 to hour 23, matching the 12 AM and 11 PM labels; has
        // is checked first, so a missing ota_enabled fails the predicate instead of throwing.
        assertTrue(DeviceScreens.stored("hubs", hubId, o -> o.getAsJsonObject("last_reading").has("ota_enabled")
                && o.getAsJsonObject("last_reading").get("ota_enabled").getAsBoolean()
                && o.getAsJsonObject("last_reading").get("ota_window_start").getAsInt() == 0
                && o.getAsJsonObject("last_reading").get("ota_window_end").getAsInt() == 23));
        // After Done the window fragment must no longer be added.
        assertTrue(AppTest.waitFor(() -> !window.isAdded(), 10000));
    }
}
