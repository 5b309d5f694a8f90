/*
 * Points the shared coachmark onboarding screen at the blinds coachmark image file.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.core.BaseOnboardingFragment;

public class BlindOnboardingFragment extends BaseOnboardingFragment {

    @Override
    public String getCoachmarksFileName() {
        return "coachmarks_blinds_android.png";
    }
}
