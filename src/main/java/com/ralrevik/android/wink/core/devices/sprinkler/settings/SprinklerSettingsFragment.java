/*
 * Builds the sprinkler settings screen from the shared settings sections: header, device info,
 * location, then users, help and delete, in that order.
 */
package com.ralrevik.android.wink.core.devices.sprinkler.settings;

import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class SprinklerSettingsFragment extends SettingsFragment {

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }
}
