/*
 * Models a window shade device. It supplies its type names and the "position" field that
 * automations control, and it is always usable as both a cause and an effect.
 */
package com.ralrevik.android.wink.api.blind;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

/**
 * API model for generic shades.
 */
public class Blind extends WinkDevice {

    public String shade_id;

    @Override
    public String getDeprecatedId() {
        return shade_id;
    }

    @Override
    public String getDeprecatedType() {
        return "shade";
    }

    @Override
    public String getPluralType() {
        return "shades";
    }

    public static Blind retrieve(String id) {
        return (Blind) WinkDevice.retrieve("shade", id);
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("position");
    }

    @Override
    public String getHubId() {
        return hub_id;
    }

    /**
     * A null radio_type returns true at once, so the later radio_type.equals("zwave") never sees
     * null. A "level" capability also grants control, and so does a zwave radio from the "pella"
     * manufacturer.
     */
    public boolean canControlPosition() {
        return radio_type == null || radio_type.equals("lutron") ||
                (getCapabilities() != null && getCapabilities().hasField("level")) ||
                        (radio_type.equals("zwave") && "pella".equals(getDeviceManufacturer()));
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    @Override
    public boolean reportsState(Context context) {
        // Somfy shades never report state, whatever the base class says.
        return !isSomfy() && super.reportsState(context);
    }


}
