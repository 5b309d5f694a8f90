/*
 * Schedule screen for blind devices that returns null detail text for every item.
 */
package com.ralrevik.android.wink.core.devices.blind;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class BlindScheduleFragment extends BaseScheduleFragment {
    @Override
    public String getDetailText(Member item) {
        return null;
    }
}
