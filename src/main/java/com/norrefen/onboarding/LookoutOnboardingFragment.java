package com.norrefen.onboarding;

import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Lookout devices
 */
public class LookoutOnboardingFragment extends BaseOnboardingFragment {
    /**
     * Every Lookout device gets this one coachmark image, whatever is in the device list.
     */
    @Override
    public String getCoachmarksFileName() {
        return "coachmarks_lookout_android.png";
    }
}
