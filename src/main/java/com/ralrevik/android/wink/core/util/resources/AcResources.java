/*
 * Derives display values from an ObjectState. isPowered decides whether a mode or a detail applies
 * at all; calculatedMode falls back to inferring the mode from the set point and fan speed;
 * getDetailText formats the max set point.
 */
package com.ralrevik.android.wink.core.util.resources;

import com.ralrevik.android.wink.api.ObjectState;

public class AcResources {

    /**
     * An explicit mode always wins. When powered, the mode is inferred: max_set_point gives
     * cool_only, otherwise fan_speed gives fan_only, otherwise cool_only. When unpowered, the
     * result is null. For example, state holding only fan_speed counts as powered and gives
     * "fan_only".
     */
    public static String calculatedMode(ObjectState objectState) {
        String mode = objectState.getStringValue("mode");
        if (mode != null) {
            return objectState.getStringValue("mode");
        } else {
            if (isPowered(objectState)) {
                // Try to infer mode from the data
                if (objectState.getDoubleValueAllowNull("max_set_point") != null) {
                    return "cool_only";
                } else if (objectState.getDoubleValueAllowNull("fan_speed") != null) {
                    return "fan_only";
                } else {
                    return "cool_only";

                }
            } else {
                // Mode no longer relevant
                return null;
            }
        }
    }

    public static String getDetailText(ObjectState objectState) {
        // Returns text such as "72°" only when powered with a max set point; intValue drops any
        // fraction.
        if (isPowered(objectState)) {
            if (objectState.getDoubleValueAllowNull("max_set_point") != null) {
                return String.format("%d\u00b0", objectState.getTemperatureValue("max_set_point").intValue());
            }
        }
        return null;
    }


    public static boolean isPowered(ObjectState objectState) {
        // An explicit powered flag wins; without one, the presence of any of max_set_point,
        // fan_speed or mode counts as powered.
        if (objectState.getBooleanValueAllowNull("powered") != null) {
            return objectState.getBooleanValue("powered");
        } else {
            return objectState.getDoubleValueAllowNull("max_set_point") != null
                    || objectState.getDoubleValueAllowNull("fan_speed") != null
                    || objectState.getStringValue("mode") != null;
        }
    }


}
