/*
 * Chooses the camera coachmark file from the first entry in mDevices.
 */
package com.norrefen.onboarding;

import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.core.BaseOnboardingFragment;

public class CameraOnboardingFragment extends BaseOnboardingFragment {

    @Override
    public String getCoachmarksFileName() {
        // This default is kept when mDevices is null or empty, when its first entry is not a
        // Camera, or when no check below matches.
        String fileName = "coachmarks_dropcam_android.png";
        if (mDevices != null && mDevices.size() > 0 && mDevices.get(0) instanceof Camera) {
            Camera camera = (Camera) mDevices.get(0);
            // The checks run in order and the first true one wins.
            if (camera.isArloCam()) {
                fileName= "coachmarks_arlo_android.png";
            } else if (camera.isArloQ()) {
                fileName= "coachmarks_arlo_q_android.png";
            } else if (camera.isRing()) {
                fileName= "coachmarks_ringstickupcam_android.png";
            }
        }
        return fileName;
    }
}
