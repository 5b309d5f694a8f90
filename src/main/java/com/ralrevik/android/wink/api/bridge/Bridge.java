/*
 * Models a bridge as a hub that can only be an effect. Devices attach to it through their bridge
 * id, and putting it into pairing mode sets a discovery flag in its own state.
 */
package com.ralrevik.android.wink.api.bridge;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class Bridge extends Hub {

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    @Override
    public String getDeprecatedType() {
        return "bridge";
    }

    @Override
    public String getPluralType() {
        return "bridges";
    }

    public static void fetch(String id, Context context, WinkDevice.ResponseHandler responseHandler) {
        CacheableApiElement.fetch("bridges", id, context, responseHandler);
    }

    @Override
    public boolean shouldDisplay() {
        // Visibility depends only on whether a hidden-at value exists, bypassing the Hub display
        // rules.
        return getHiddenAt() == null;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("sleep_mode");
    }

    @Override
    public boolean deviceIsAttached(WinkDevice device) {
        // The bridge never counts itself as attached, even if its own bridge id matches its id.
        return !device.equals(this) && (getId().equals(device.getBridgeId()));
    }

    @Override
    public void setPairingMode(String hub_id) {
        // The hub_id argument is not used. Pairing sets discovery_mode to true in this bridge's
        // local state.
        setState("discovery_mode", Boolean.TRUE);
    }
}
