/*
 * Picks the hub coachmark file from the first Hub found in mDevices, according to which kind of
 * hub it reports.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

public class HubOnboardingFragment extends BaseOnboardingFragment {

    @Override
    public String getCoachmarksFileName() {

        for (WinkDevice winkDevice : mDevices) {
            if (winkDevice instanceof  Hub) {
                Hub hub = (Hub)winkDevice;
                // isLinkHub is checked before isWinkHub2, and any other hub gets the remaining
                // file.
                if (hub.isLinkHub()) {
                    return "coachmarks_link_hub_android.png";
                } else if (hub.isWinkHub2()) {
                    return "coachmarks_winkhub2_android.png";
                } else {
                    return "coachmarks_winkhub_android.png";
                }
            }
        }
        // Null when no entry in mDevices is a Hub.
        return null;
    }
}
