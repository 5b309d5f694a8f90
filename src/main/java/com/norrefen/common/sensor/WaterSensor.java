/*
 * Describes a binary liquid sensor where true means liquid is present, and maps that value to wet
 * or dry labels and icons. Big and medium icons also vary by online state, while small icons vary
 * only by value.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class WaterSensor extends BinarySensor {

    @Override
    public String getDisplayKey() {
        return "liquid_detected";
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.water);
    }

    @Override
    public String getStatusLabel(Context context, boolean value) {
        return value ? context.getString(R.string.wet) : context.getString(R.string.dry);
    }

    @Override
    public String getActionLabel(Context context, boolean value) {
        return value ? context.getString(R.string.moisture_detected) : context.getString(R.string.sensor_dry);
    }

    @Override
    public int getBigIconRes(boolean value, boolean online) {
      // There are four combinations: online picks the plain or offline drawable set, then value
      // picks wet or dry within it.
      if (online) {
          return value ? R.drawable.sensors_big_waxman_wet : R.drawable.sensors_big_waxman_dry;
      } else {
          return (value ? R.drawable.sensors_big_waxman_wet_offline : R.drawable.sensors_big_waxman_dry_offline);
      }
    }

    @Override
    public int getMedIconRes(boolean value, boolean online) {
        if (online) {
            return value ? R.drawable.sensors_med_waxman_wet : R.drawable.sensors_med_waxman_dry;
        } else {
            return (value ? R.drawable.sensors_med_waxman_wet_offline : R.drawable.sensors_med_waxman_dry_offline);
        }
    }

    @Override
    public int getSmallIconRes(boolean value, boolean online) {
        // The online flag is ignored here, so the result matches the static overload below.
        return value ? R.drawable.ic_device_liquid_wet_stroke : R.drawable.ic_device_liquid_dry_stroke;
    }

    /**
     * The static form lets callers get the small icon from a value alone, without a sensor
     * instance.
     */
    public static int getSmallIconRes(boolean value) {
        return value ? R.drawable.ic_device_liquid_wet_stroke : R.drawable.ic_device_liquid_dry_stroke;
    }

    @Override
    public boolean getUndesiredStateValue() {
        // True marks the wet state as the undesired one.
        return true;
    }

    @Override
    public String getComplimentaryTypeKey() {
        return null;
    }
}
