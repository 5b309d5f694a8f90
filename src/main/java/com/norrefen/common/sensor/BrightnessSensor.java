/*
 * An event sensor for the "brightness" key that reports light detected or not detected. Its icons
 * depend only on whether the device is online.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class BrightnessSensor extends EventSensor {


    @Override
    public int getMedIconRes(boolean binaryValue, boolean onlineStatus) {
        // binaryValue is ignored, so the same icon appears whether or not light was detected.
        return onlineStatus ? R.drawable.sensors_med_light:R.drawable.sensors_med_light_offline;
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        return onlineStatus ? R.drawable.sensors_small_light:R.drawable.sensors_small_light_offline;
    }

    @Override
    public String getDisplayKey() {
        return "brightness";
    }

    @Override
    public String getStatusLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.light_detected : R.string.no_light_detected);
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.light);
    }
}
