/*
 * A climate sensor for the "humidity" key, whose value is shown as a whole percentage.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.norrefen.common.R;

public class HumiditySensor extends ClimateSensor {


    @Override
    public int getMedOfflineIconRes() {
        return R.drawable.sensors_med_humidity_offline;
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        return onlineStatus ? R.drawable.sensors_small_humidity:R.drawable.sensors_small_humidity_offline;
    }

    @Override
    public String getDisplayKey() {
        return "humidity";
    }

    @Override
    public String getStatusLabel(Context context, double doubleValue) {
        // The fraction is scaled and truncated, for example 0.456 becomes 45.6, then (int) gives
        // 45, shown as "45%". The "%%" produces a literal percent sign.
        return String.format("%d%%", (int)(doubleValue*100));

    }

    @Override
    public String getAbbrTitleLabel(Context context) {
        // The abbreviated title is simply the full title.
        return getTitleLabel(context);
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.humidity);
    }

    @Override
    public String getDetailUiStatusTitle(Context context, WinkDevice device) {
        return context.getString(R.string.ambient_humidity);
    }

}
