/*
 * Schedule screen for these devices; it behaves like BaseScheduleFragment except that member rows
 * get no detail text.
 */
package com.ralrevik.android.wink.core.devices.canary;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class CanaryScheduleFragment extends BaseScheduleFragment {

    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
