/*
 * Builds the short detail line shown for a fridge schedule entry from the entry's desired state.
 * The set points are read as nullable doubles only to test whether they are present. The text
 * itself is built from the temperature value, cut to a whole number and followed by a degree sign,
 * so a refrigerator value of 36.8 shows as "36°". When only the freezer set point is present, that
 * one is shown instead. When neither is present, the text is empty.
 */
package com.ralrevik.android.wink.core.devices.fridge;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.core.BaseScheduleFragment;

public class FridgeScheduleFragment extends BaseScheduleFragment {

    @Override
    public String getDetailText(Member member) {

        ObjectState state = member.desired_state;

        Double refVal = state.getDoubleValueAllowNull("refrigerator_set_point");
        Double freezerVal = state.getDoubleValueAllowNull("freezer_set_point");

        // Prioritize fridge over freezer

        String text = "";
        if (refVal != null) {
            text = String.format("%d\u00B0",
                    state.getTemperatureValue("refrigerator_set_point").intValue());

        } else if (freezerVal != null) {
            text = String.format("%d\u00B0",
                    state.getTemperatureValue("freezer_set_point").intValue());

        }

        return text;
    }
}
