/*
 * Holds currency and temperature unit settings, and defaults the temperature unit on first read.
 */
package com.ralrevik.android.wink.api.configuration;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.base.TempUtil;

public class UnitConfiguration extends ApiElement {

    public String currency;
    public String temperature;

    public String getTemperatureUnit() {
        // A missing unit is filled from TempUtil.preferredUnit and kept, so later reads return the
        // same value.
        if (temperature == null) {
            temperature = TempUtil.preferredUnit();
        }
        return temperature;
    }

    public void setTemperatureUnit(String newUnit) {
        temperature = newUnit;
    }
}
