package com.norrefen.onboarding;

import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Porkfolio devices
 */
public class PorkfolioOnboardingFragment extends BaseOnboardingFragment {
    /**
     * Every Porkfolio device gets this one coachmark image, whatever is in the device list.
     */
    @Override
    public String getCoachmarksFileName() {
        return "coachmarks_porkfolio_android.png";
    }
}
