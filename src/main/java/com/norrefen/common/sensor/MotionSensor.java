/*
 * An event sensor for the "motion" key. Its icons depend only on whether the device is online. Its
 * detail status label reads the device's actual motion value, where event sensors elsewhere always
 * use the detected form.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.norrefen.common.R;

public class MotionSensor extends EventSensor {

    @Override
    public String getDisplayKey() {
        return "motion";
    }

    @Override
    public int getMedIconRes(boolean binaryValue, boolean onlineStatus) {
        return onlineStatus ? R.drawable.sensors_med_motion:R.drawable.sensors_med_motion_offline;
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        return onlineStatus ? R.drawable.sensors_small_motion:R.drawable.sensors_small_motion_offline;
    }

    @Override
    public String getStatusLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.motion_detected: R.string.no_motion_detected);
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.motion);
    }
    @Override
    public String getDetailUiStatusTitle(Context context, WinkDevice device) {
        return context.getString(R.string.status);
    }

    @Override
    public String getDetailUiStatusLabel(Context context, WinkDevice device) {
        // Connection is checked before activity, so an offline device reports offline rather than
        // no activity.
        if (!device.hasConnection(context)) {
            return context.getString(R.string.offline);
        } else if (!hasActivity(device)) {
            return context.getString(R.string.no_activity);
        }

        // A missing motion reading defaults to true, shown as motion detected. No secondary label
        // is appended.
        boolean displayState = device.getDisplayBooleanValue(getDisplayKey(), true);
        String primaryLabel = getStatusLabel(context, displayState);
        return primaryLabel;
    }
}
