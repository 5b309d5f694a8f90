package com.ralrevik.android.wink.core.util.resources;

import android.content.Context;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps thermostat mode strings to display resources. getOrderedModes yields a fixed-order list,
 * and getOptions, getColors, getPills and getBubblePills each return an array indexed like that
 * list. determineMode and getDetailText produce a one-line summary. isNest is null-safe and
 * switches the auto label and pill.
 */
public class ThermostatUtil {

    /**
     * A false powered flag gives "off" whatever the mode. A missing mode is inferred from the set
     * points: none gives off, only max gives cool_only, only min gives heat_only, both give auto.
     */
    public static String determineMode(ObjectState objectState) {
        if (!objectState.getBooleanValue("powered")) {
            return "off";
        }
        String mode = objectState.getStringValue("mode");
        if (mode == null) {
            // Infer the mode from which set points are present
            Double minTemp = objectState.getDoubleValueAllowNull("min_set_point");
            Double maxTemp = objectState.getDoubleValueAllowNull("max_set_point");
            if (minTemp == null && maxTemp  == null) {
                mode = "off";
            } else if (minTemp == null) {
                mode = "cool_only";
            } else if (maxTemp == null) {
                mode = "heat_only";
            } else {
                mode = "auto";
            }
        }
        return mode;
    }

    public static int getAutoModeRes(WinkDevice tstat) {
        if (isNest(tstat)) {
            return R.string.mode_heat_cool;
        }
        return R.string.mode_auto;

    }

    public static int[] getBubblePills(List<String> modes, WinkDevice tstat) {
        int pills[] = new int[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            // Auto on a device where isNest holds gets the long pill; every other entry gets the
            // standard one.
            if (modes.get(i).equals("auto") && isNest(tstat)) {
                pills[i] = R.drawable.blue_rounded_rect_long;
            } else {
                pills[i] = R.drawable.blue_rounded_rect;
            }
        }
        return pills;
    }

    public static int[] getColors(List<String> modes) {
        int colors[] = new int[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            String mode = modes.get(i);
            // Cool, off and auto share blue; heat and aux are red; eco is green. Any other string
            // leaves the default 0.
            if (mode.equals("cool_only") || mode.equals("off")) {
                colors[i] = R.color.wink_blue;
            } else if (mode.equals("auto")) {
                colors[i] = R.color.wink_blue;
            } else if (mode.equals("heat_only") || mode.equals("aux")) {
                colors[i] = R.color.wink_red;
            } else if (mode.equals("eco")) {
                colors[i] = R.color.wink_green;
            }
        }
        return colors;
    }

    public static String getDetailText(Context context, ObjectState objectState, String deviceId) {
        Double minTemp = objectState.getDoubleValueAllowNull("min_set_point");
        Double maxTemp = objectState.getDoubleValueAllowNull("max_set_point");

        Thermostat.retrieve(deviceId);
        String mode = determineMode(objectState);

        String detailText;
        // Cool shows the max set point and heat shows the min, each falling back to a label. Every
        // other mode, including aux and eco, shows the auto label. For example, powered with no
        // mode and only a min of 68 gives heat_only, so "68°".
        if (mode.equals("off")) {
            detailText = context.getString(R.string.off);
        } else if (mode.equals("cool_only")) {
            if (maxTemp != null) {
                detailText = String.format("%d\u00b0", objectState.getTemperatureValue("max_set_point").intValue());
            } else {
                detailText = context.getString(R.string.cool);
            }
        } else if (mode.equals("heat_only")) {
            if (minTemp != null) {
                detailText = String.format("%d\u00b0", objectState.getTemperatureValue("min_set_point").intValue());
            } else {
                detailText = context.getString(R.string.heat);
            }
        } else {
            detailText = context.getString(R.string.auto);
        }
        return detailText;

    }

    public static int[] getOptions(List<String> modes, WinkDevice tstat) {
        int options[] = new int[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            String m = modes.get(i);
            if (m.equals("cool_only")) {
                options[i] = R.string.cool;
            } else if (m.equals("auto")) {
                // The auto label depends on the device, via getAutoModeRes.
                options[i] = ThermostatUtil.getAutoModeRes(tstat);
            } else if (m.equals("heat_only")) {
                options[i] = R.string.heat;
            } else if (m.equals("aux")) {
                options[i] = R.string.aux;
            } else if (m.equals("eco")) {
                options[i] = R.string.eco;
            } else {
                // Off
                options[i] = R.string.off;
            }
        }
        return options;
    }

    /**
     * A null list means the four default modes. The output always follows the order cool_only,
     * auto, heat_only, aux, eco, drops unknown strings and collapses duplicates, so
     * ["eco","heat_only","off"] gives ["heat_only","eco"].
     */
    public static List<String> getOrderedModes(List<String> modes) {
        if (modes == null) {
            modes = (Arrays.asList("cool_only", "auto", "heat_only", "eco"));
        }
        List<String> availableModes = new ArrayList<>();

        if (modes.contains("cool_only")) {
            availableModes.add("cool_only");
        }
        if (modes.contains("auto")) {
            availableModes.add("auto");
        }
        if (modes.contains("heat_only")) {
            availableModes.add("heat_only");
        }
        if (modes.contains("aux")) {
            availableModes.add("aux");
        }
        if (modes.contains("eco")) {
            availableModes.add("eco");
        }
        return availableModes;
    }

    public static int[] getPills(List<String> modes, WinkDevice tstat) {
        int pills[] = new int[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            String mode = modes.get(i);
            if (mode.equals("cool_only") || mode.equals("off")) {
                // Small pills are used only above four modes, which from getOrderedModes means all
                // five. Auto on a device where isNest holds always uses the heat-cool pill, and
                // eco has no small variant.
                if (modes.size() > 4) {
                    pills[i] = R.drawable.pill_selector_cool_small;
                } else {
                    pills[i] = R.drawable.pill_selector_cool;
                }
            } else if (mode.equals("auto")) {
                if (isNest(tstat)) {
                    pills[i] = R.drawable.pill_selector_heatcool;
                } else if (modes.size() > 4) {
                    pills[i] = R.drawable.pill_selector_auto_small;
                } else {
                    pills[i] = R.drawable.pill_selector_auto;
                }
            } else if (mode.equals("heat_only") || mode.equals("aux")) {
                if (modes.size() > 4) {
                    pills[i] = R.drawable.pill_selector_heat_small;
                } else {
                    pills[i] = R.drawable.pill_selector_heat;
                }
            } else if (mode.equals("eco")) {
                pills[i] = R.drawable.pill_selector_eco;
            }
        }
        return pills;
    }

    public static boolean isNest(WinkDevice tstat) {
        return tstat != null && tstat.isNest();
    }

}
