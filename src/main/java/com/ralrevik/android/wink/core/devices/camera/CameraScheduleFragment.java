/*
 * Schedule screen for cameras that gives no detail text for any member.
 */
package com.ralrevik.android.wink.core.devices.camera;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class CameraScheduleFragment extends BaseScheduleFragment {
    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
