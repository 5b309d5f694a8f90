/*
 * Holds the data for one hub-list row: an upper-cased label, a device count, an icon resource and,
 * for an unknown device, the device itself, for which the caller sets showSwitch.
 */
package com.ralrevik.android.wink.core.devices.hub.ui;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

/**
 * Lightweight summary (type and number) of attached devices for the hub UI
 */

public class DeviceSummary extends CacheableApiElement {
    public String type;
    public int number;
    public int iconRes;
    /**
     * Always false from the constructor; BaseHubLayout sets it to true only for unknown-device
     * summaries.
     */
    public boolean showSwitch;
    public WinkDevice device;

    public DeviceSummary (String type,
                          int number,
                          int iconRes,
                          WinkDevice device) {
        this.type = type;
        this.number = number;
        this.iconRes = iconRes;
        this.showSwitch = false;
        this.device = device;

    }

    /**
     * All three overrides return null, so a summary carries no API type or id of its own.
     */
    @Override
    public String getPluralType() {
        return null;
    }

    @Override
    public String getDeprecatedType() {
        return null;
    }

    @Override
    public String getDeprecatedId() {
        return null;
    }
}
