/*
 * An event sensor for the "loudness" key that reports sound detected or not detected. Its icons
 * depend only on whether the device is online.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class LoudnessSensor extends EventSensor {


    @Override
    public int getMedIconRes(boolean binaryValue, boolean onlineStatus) {
        // binaryValue is ignored, so the same icon appears whether or not sound was detected.
        return onlineStatus ? R.drawable.sensors_med_sound:R.drawable.sensors_med_sound_offline;
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        return onlineStatus ? R.drawable.sensors_small_sound:R.drawable.sensors_small_sound_offline;
    }

    @Override
    public String getDisplayKey() {
        return "loudness";
    }


    @Override
    public String getStatusLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.sound_detected: R.string.no_sound_detected);
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.sound);
    }
}
