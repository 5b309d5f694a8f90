/*
 * Schedule screen for fans that keeps the base schedule behavior and gives members no detail text.
 */
package com.ralrevik.android.wink.core.devices.fan;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class FanScheduleFragment extends BaseScheduleFragment {
    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
