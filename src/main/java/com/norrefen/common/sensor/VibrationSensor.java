/*
 * Maps a vibration event sensor's triggered and online flags to label strings and drawable
 * resources for the EventSensor hooks.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class VibrationSensor extends EventSensor {

    @Override
    public String getDisplayKey() {
        return "vibration";
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.vibration);
    }

    @Override
    public String getStatusLabel(Context context, boolean eventTriggered) {
        // A true flag yields the detected string, and false yields the no-vibration string.
        return eventTriggered ? context.getString(R.string.vibration_detected) :
                 context.getString(R.string.no_vibration_detected);
    }

    @Override
    public int getMedIconRes(boolean eventTriggered, boolean online) {
        // Only the online flag picks the icon, so a triggered sensor shows the same drawable as an
        // idle one. The small icon below follows the same rule.
        return online ? R.drawable.sensors_med_vibration :
                 R.drawable.sensors_med_vibration_offline;
    }

    @Override
    public int getSmallIconRes(boolean eventTriggered, boolean online) {
        return online ? R.drawable.sensors_small_vibration :
                 R.drawable.sensors_small_vibration_offline;
    }
}
