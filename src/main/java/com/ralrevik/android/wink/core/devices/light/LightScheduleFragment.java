/*
 * Schedule screen for lights that reuses BaseScheduleFragment and gives no detail text for any
 * member.
 */
package com.ralrevik.android.wink.core.devices.light;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class LightScheduleFragment extends BaseScheduleFragment {

    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
