/*
 * Picks the smoke alarm coachmark image from the first device in mDevices: the Nest Protect image
 * for a Nest device and the generic image otherwise.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Smoke Alarm devices
 */
public class SmokeAlarmOnboardingFragment extends BaseOnboardingFragment {
    @Override
    public String getCoachmarksFileName() {
        for (WinkDevice device : mDevices) {
            if (device.isNest()) {
                return "coachmarks_nest_protect_android.png";
            } else {
                return "coachmarks_smokealarm_android.png";
            }
        }
        // Only reached when mDevices is empty.
        return null;
    }
}
