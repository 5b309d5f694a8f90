/*
 * Picks the thermostat coachmark image by brand from the first device in mDevices: Nest, Carrier
 * and Ecobee each have their own image, and any other brand gets a generic one.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

/**
 * Coachmarks and onboarding fragment for Thermostat devices
 */
public class ThermostatOnboardingFragment extends BaseOnboardingFragment {
    @Override
    public String getCoachmarksFileName() {
        for (WinkDevice device : mDevices) {
            if (device != null) {
                if (device.isNest()) {
                    return "coachmarks_nest_thermostat_android.png";
                } else if (device.isCarrier()) {
                    return "coachmarks_carrier_thermostat_android.png";
                } else if (device.isEcobee()) {
                    return "coachmarks_ecobee_thermostat_android.png";
                } else {
                    return "coachmarks_thermostat_android.png";
                }
            }

            // Reached only when the first entry is null, and that case also gets the generic
            // image; every pass of the loop returns, so later devices are never looked at.
            return "coachmarks_thermostat_android.png";
        }
        // Only reached when mDevices is empty.
        return null;
    }
}
