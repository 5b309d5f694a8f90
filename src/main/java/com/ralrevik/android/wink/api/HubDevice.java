/*
 * A device record reported by a hub, identified by hub_device_id and stored under the "hub_device"
 * and "hub_devices" types. It is neither a robot cause nor an effect, cannot cause itself and has
 * no automated desired-state fields.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import java.util.List;

public class HubDevice extends WinkDevice {

    public String deviceName;
    public Long updated_at;
    public Long discovered_at;
    public String hub_device_id;

    @Override
    public String getDeprecatedId() {
        // The deprecated id is local_id while getId returns hub_device_id, so the two identifiers
        // differ.
        return local_id;
    }

    @Override
    public String getId() {
        return hub_device_id;
    }

    @Override
    public String getPluralType() {
        return "hub_devices";
    }

    @Override
    public String getDeprecatedType() {
        return "hub_device";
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
}
