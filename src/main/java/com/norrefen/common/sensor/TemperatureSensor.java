/*
 * Supplies the temperature sensor's display text, icon resources and key for the ClimateSensor
 * hooks, and converts a stored reading into the user's preferred unit.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.norrefen.common.R;

public class TemperatureSensor extends ClimateSensor {

    @Override
    public String getStatusLabel(Context context, double value) {
        // The value goes through celsiusToPreferred, so readings must arrive in Celsius. TempUtil
        // then formats the converted number, and the context argument goes unused.
        String temp = TempUtil.formattedTemperature(TempUtil.celsiusToPreferred(value));
        return temp;
    }

    @Override
    public int getSmallIconRes(boolean undesired, boolean online) {
        // Both flags are ignored, so one icon covers every state.
        return R.drawable.ic_temperature;
    }

    @Override
    public int getMedOfflineIconRes() {
        return R.drawable.sensors_med_temp_offline;
    }

    @Override
    public String getDisplayKey() {
        return "temperature";
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.temperature);
    }

    @Override
    public String getAbbrTitleLabel(Context context) {
        return context.getString(R.string.temp);
    }

    @Override
    public String getDetailUiStatusTitle(Context context, WinkDevice device) {
        return context.getString(R.string.ambient_temperature);
    }
}
