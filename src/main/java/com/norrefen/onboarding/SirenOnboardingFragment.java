/*
 * Picks the Siren coachmark image from the first device in mDevices, with its own image for Wink
 * and for Dome sirens and a generic image otherwise.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Siren devices
 */
public class SirenOnboardingFragment extends BaseOnboardingFragment {
    @Override
    public String getCoachmarksFileName() {
        // The type string is checked before the cast, so a first device that is not a siren, or an
        // empty or null list, falls through to the generic image.
        if (mDevices != null && mDevices.size() > 0
                && mDevices.get(0) != null &&
                "siren".equals(mDevices.get(0).getType())) {
            Siren siren = (Siren) mDevices.get(0);

            if (siren.isWink()) {
                return "coachmarks_siren_wink_android.png";
            } else if (siren.isDome()) {
               return "coachmarks_siren_dome_android.png";
            }

        }
        return "coachmarks_siren_android.png";
    }
}
