/*
 * Supplies the display logic for sensors that report momentary events rather than a lasting state.
 * Both the list label and the icon always use the "detected" (true) form, with the list label
 * followed by the time since the changed-at key was set. The main label is true as soon as the
 * aggregation has any update time. getValueModifier supplies the "_true" suffix.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

public abstract class EventSensor extends Sensor {

    public abstract String getStatusLabel(Context context, boolean binaryValue);

    @Override
    public String getActiveListUiStatusLabel(Context context, WinkDevice device) {
        String timeAgo = device.getDisplayAgoString(context, getChangedAtKey());
        return String.format("%s %s", getStatusLabel(context, true), timeAgo);
    }

    @Override
    public boolean hasActivity(WinkDevice device) {
        // Unlike the binary sensor check, this one also tolerates a null device and returns false
        // for it.
        return device != null && device.getDisplayValue(getChangedAtKey()) != null && super.hasActivity(device);
    }

    @Override
    public IconOrText getActiveIcon(Context context, WinkDevice device, boolean onlineStatus) {
        // The device is ignored, so every device shows the same icon as the aggregate.
        return getActiveIcon(context, onlineStatus);
    }

    @Override
    public IconOrText getActiveIcon(Context context, boolean onlineStatus) {
        int statusIconRes = getMedIconRes(true, onlineStatus);
        return new IconOrText(statusIconRes);
    }

    @Override
    public String getActiveMainUILabel(Context context) {
        boolean atLeastOneEvent = mAggregation.getUpdatedAt() != null;
        return getStatusLabel(context, atLeastOneEvent);
    }

    @Override
    public String getValueModifier() {
        return "_true";
    }

}
