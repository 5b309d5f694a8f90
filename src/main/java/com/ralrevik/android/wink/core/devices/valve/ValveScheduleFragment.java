/*
 * Schedule screen for valves that gives no detail text for any member; it always returns null.
 */
package com.ralrevik.android.wink.core.devices.valve;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class ValveScheduleFragment extends BaseScheduleFragment {
    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
