/*
 * Chooses the coachmark image from the devices being onboarded: the first Remote in mDevices
 * decides, and only a Lutron Zigbee remote gets an image.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Remote devices
 */
public class RemoteOnboardingFragment extends BaseOnboardingFragment {
    @Override
    public String getCoachmarksFileName() {
        for (WinkDevice device: mDevices) {
            if (device instanceof Remote) {
                Remote remote = (Remote) device;
                if (remote.isLutronZigbeeRemote()) {
                    return "coachmarks_lutron_remote_android.png";
                }
                break; // only the first remote is considered
            }
        }
        // Reached when mDevices holds no Remote, or when its first Remote is not a Lutron Zigbee
        // remote.
        return null;
    }
}
