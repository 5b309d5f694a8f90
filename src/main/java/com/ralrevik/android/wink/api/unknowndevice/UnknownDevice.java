package com.ralrevik.android.wink.api.unknowndevice;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

/**
 * A device the app has no model for, such as a Pella or Somfy bridge. It takes part in no robot.
 */
public class UnknownDevice extends WinkDevice {
    public String unknown_device_id;

    @Override
    public String getPluralType() {
        return "unknown_devices";
    }

    @Override
    public String getDeprecatedType() {
        return "unknown_device";
    }

    @Override
    public String getDeprecatedId() {
        return unknown_device_id;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    /**
     * Flips the desired "powered" state locally; update() then sends it.
     */
    public void togglePower() {
        setState("powered", !getDisplayBooleanValue("powered"));
    }

    public boolean isPellaBridge() {
        return "pella".equals(getDeviceManufacturer());
    }

    public boolean isSomfyBridge() {
        return isSomfy();
    }
}
