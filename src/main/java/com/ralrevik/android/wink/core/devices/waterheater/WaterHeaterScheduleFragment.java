package com.ralrevik.android.wink.core.devices.waterheater;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;
import com.ralrevik.android.wink.core.util.resources.WaterHeaterUtil;

/**
 * This class is used for displaying the Water Heater Schedule
 */

public class WaterHeaterScheduleFragment extends BaseScheduleFragment {

    @Override
    public String getDetailText(Member member) {
        // Each schedule entry's detail line is built from that member's desired_state.
        return WaterHeaterUtil.getDetailText(getActivity(), member.desired_state);

    }
}
