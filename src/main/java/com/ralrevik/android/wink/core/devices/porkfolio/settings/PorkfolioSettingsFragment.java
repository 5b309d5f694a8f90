/*
 * Builds the settings screen for a piggy bank. The deposit section goes after the device info
 * sections, and the movement section goes after the generic notification section. loadContent
 * hands the current device, cast to PiggyBank, to both sections before the base class loads, so
 * createSections must already have created them.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.settings;

import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class PorkfolioSettingsFragment extends SettingsFragment {
    public DepositSection mDepositSection;
    public MovementSection mMovementSection;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();

        mDepositSection = new DepositSection(getActivity());
        addSection(mDepositSection);

        addNotificationSection();

        mMovementSection = new MovementSection(getActivity());
        addSection(mMovementSection);

        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // Done before super.loadContent so both sections hold the bank when the base class loads
        // content.
        mDepositSection.setPiggyBank((PiggyBank)mDevice);
        mMovementSection.setPiggyBank((PiggyBank)mDevice);

        super.loadContent();
    }
}
