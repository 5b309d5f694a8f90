package com.norrefen.onboarding;

import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Relay devices
 */
public class RelayOnboardingFragment extends BaseOnboardingFragment {
    /**
     * Every Relay device gets this one coachmark image, whatever is in the device list.
     */
    @Override
    public String getCoachmarksFileName() {
        return "coachmarks_relay_android.png";
    }
}
