package com.norrefen.onboarding;

import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Water Heater devices
 */
public class WaterHeaterOnboardingFragment extends BaseOnboardingFragment {
    /**
     * Every water heater gets this one coachmark image, whatever is in the device list.
     */
    @Override
    public String getCoachmarksFileName() {
        return "coachmarks_waterheater_android.png";
    }
}
