/*
 * Builds the fridge settings screen from an ordered list of sections. It places software versions,
 * notifications and fridge settings between the base header, name, location and help sections. The
 * three fridge-specific sections are kept in fields so that loadContent can give each one the
 * device later. Because of this, createSections must run before loadContent.
 */
package com.ralrevik.android.wink.core.devices.fridge.settings;

import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class FridgeSettingsFragment extends SettingsFragment {

    public SoftwareSection mSoftwareSection;
    public NotificationsSection mNotificationsSection;
    public SettingsSection mSettingsSection;

    @Override
    public void createSections() {
        addHeaderSection();
        addNameModelAndStatusSections();
        addSection(mSoftwareSection = new SoftwareSection(getActivity()));
        addSection(mNotificationsSection = new NotificationsSection(getActivity()));
        addSection(mSettingsSection = new SettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // Each section only shows rows once it has a fridge, so the device is handed over before
        // the base content load runs.
        mSoftwareSection.setFridge((Fridge) mDevice);
        mSettingsSection.setFridge(((Fridge) mDevice));
        mNotificationsSection.setFridge(((Fridge) mDevice));
        super.loadContent();
    }

}
