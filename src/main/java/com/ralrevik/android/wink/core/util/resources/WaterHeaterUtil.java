/*
 * Produces a mode and a one-line summary from an ObjectState; a missing mode counts as "off".
 */
package com.ralrevik.android.wink.core.util.resources;

import android.content.Context;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.core.R;

public class WaterHeaterUtil {

    public static String determineMode(ObjectState objectState) {
        String mode = objectState.getStringValue("mode");
        if (mode == null) {
            mode = "off";
        }
        return mode;
    }

    /**
     * Off gives the off label. Any other mode shows the set point, such as "120°", when present;
     * otherwise eco gives its label and any other mode gives the perf label.
     */
    public static String getDetailText(Context context, ObjectState objectState) {

        Double minTemp = objectState.getDoubleValueAllowNull("set_point");

        String mode = determineMode(objectState);

        String detailText;
        if (mode.equals("off")) {
            detailText = context.getString(R.string.off);
        } else {
            if (minTemp != null) {
                detailText = String.format("%d\u00b0", objectState.getTemperatureValue("set_point").intValue());
            } else if (mode.equals("eco")) {
                detailText = context.getString(R.string.mode_eco);
            } else {
                detailText = context.getString(R.string.perf);
            }
        }
        return detailText;
    }
}
