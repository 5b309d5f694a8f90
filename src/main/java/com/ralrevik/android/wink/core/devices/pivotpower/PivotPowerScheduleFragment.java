/*
 * Schedule screen for outlets: sets the base class's object type to "outlet" after base creation
 * and supplies no detail text for any member.
 */
package com.ralrevik.android.wink.core.devices.pivotpower;

import android.os.Bundle;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class PivotPowerScheduleFragment extends BaseScheduleFragment {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mObjectType = "outlet";
    }


    @Override
    public String getDetailText(Member member) {
        return null;
    }
}
