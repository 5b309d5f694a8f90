/*
 * Schedule screen for thermostats, where each rule's detail text comes from ThermostatUtil using
 * the rule's desired state and object id.
 */
package com.ralrevik.android.wink.core.devices.thermostat;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;

public class ThermostatScheduleFragment extends BaseScheduleFragment {
    @Override
    public String getDetailText(Member rule) {
        String detailText = ThermostatUtil.getDetailText(getActivity(), rule.desired_state, rule.object_id);
        return detailText;
    }
}
