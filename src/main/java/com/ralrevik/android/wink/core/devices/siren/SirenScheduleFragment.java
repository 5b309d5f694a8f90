/*
 * Schedule screen for sirens that shows no detail text under any member row.
 */
package com.ralrevik.android.wink.core.devices.siren;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class SirenScheduleFragment extends BaseScheduleFragment {


    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
