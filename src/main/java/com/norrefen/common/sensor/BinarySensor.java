/*
 * Supplies the display logic for sensors whose reading is a single true/false value, where one of
 * the two values is treated as the undesired state that gets flagged. Per-device methods read the
 * value stored under getDisplayKey(). When that value is absent, they default to the opposite of
 * getUndesiredStateValue(), so a missing reading counts as the desired state. Aggregate methods
 * cast the shared mAggregation field to BooleanAggregation and count the devices in the undesired
 * state, falling back to zero or false when the field is null. A subclass can name a complementary
 * key, and that sensor's action label is then appended after " | " in the list and detail labels.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.reading.BooleanAggregation;
import com.norrefen.common.R;

public abstract class BinarySensor extends Sensor {

    public abstract String getStatusLabel(Context context, boolean binaryValue);

    public abstract String getActionLabel(Context context, boolean binaryValue);

    @Override
    public String getActiveListUiStatusLabel(Context context, WinkDevice device) {
        // The primary label is the action label for the device's current value, followed by a
        // space and the time since the changed-at key was set.
        String timeAgo = device.getDisplayAgoString(context, getChangedAtKey());
        String primaryLabel = String.format("%s %s", getActionLabel(context, device.getDisplayBooleanValue(getDisplayKey(), !getUndesiredStateValue())), timeAgo);

        String secondaryLabel = getSecondaryListUiStatusLabel(context, device);
        return secondaryLabel != null ? String.format("%s | %s", primaryLabel, secondaryLabel) : primaryLabel;
    }

    @Override
    public boolean hasActivity(WinkDevice device) {
        // A device counts as active only if it has a changed-at value and also passes the base
        // class's activity check.
        return device.getDisplayValue(getChangedAtKey()) != null && super.hasActivity(device);
    }

    @Override
    public String getActiveMainUILabel(Context context) {
        boolean displayState;
        int count = 0;
        int categoryPluralRes = 0;

        // The headline shows the undesired state whenever at least one device is in it, and the
        // desired state otherwise. For example, with undesired value false and 2 of 5 devices
        // false, displayState is false and count is 2. With none false, displayState is true and
        // count is getCount(true).
        BooleanAggregation aggregation = (BooleanAggregation) mAggregation;
        if (aggregation != null) {
            boolean hasBadDevices = aggregation.getCount(getUndesiredStateValue()) > 0;
            displayState = hasBadDevices ? getUndesiredStateValue() : !getUndesiredStateValue();
            count = aggregation.getCount(displayState);
        } else {
            // Without an aggregation, the state is false and the count stays 0, whichever value is
            // undesired.
            displayState = false;
        }

        categoryPluralRes = getCategoryPluralRes();

        String s = getStatusLabel(context, displayState);
        // The category plural is prefixed only when the subclass returns a non-zero resource, and
        // count selects its quantity form.
        if (categoryPluralRes != 0) {
            s = String.format("%s %s", context.getResources().getQuantityString(categoryPluralRes, count), s);
        }
        return s;
    }

    @Override
    public String getActiveMainUiSubtitleLabel(Context context) {
        BooleanAggregation aggregation = (BooleanAggregation) mAggregation;
        if (aggregation != null) {
            // The subtitle formats three values: the number of undesired devices, the total count,
            // and the undesired status label. When no device is undesired, the base subtitle is
            // used instead.
            int badCount = aggregation.getCount(getUndesiredStateValue());

            if (badCount > 0) {
                int onlineCount = aggregation.getTotalCount();
                return String.format(context.getString(
                        R.string.undesired_state_format
                ), badCount, onlineCount, getStatusLabel(context,
                        getUndesiredStateValue()));
            }
        }

        return super.getActiveMainUiSubtitleLabel(context);
    }

    @Override
    public int getDetailUiIconRes(Context context, WinkDevice device) {
        boolean connected = device.hasConnection(context);
        boolean displayState = device.getDisplayBooleanValue(getDisplayKey(), !getUndesiredStateValue());
        // A zero resource id means the subclass supplies no big icon, so the base class's icon is
        // used.
        int resId = getBigIconRes(displayState, connected);

        return resId == 0 ? super.getDetailUiIconRes(context, device) : resId;
    }

    @Override
    public String getDetailUiStatusTitle(Context context, WinkDevice device) {
        return context.getString(R.string.status);
    }

    @Override
    public String getDetailUiStatusLabel(Context context, WinkDevice device) {
        Double val = device.getDisplayDoubleValueAllowNull(getDisplayKey());
        // Offline is checked before activity, so a disconnected device reports offline even if it
        // has no activity.
        if (!device.hasConnection(context)) {
            return context.getString(R.string.offline);
        } else if (!hasActivity(device)) {
            return context.getString(R.string.no_activity);
        }

        boolean displayState = device.getDisplayBooleanValue(getDisplayKey(), !getUndesiredStateValue());
        String primaryLabel = getStatusLabel(context, displayState);

        String secondaryLabel = getSecondaryListUiStatusLabel(context, device);

        return secondaryLabel != null ? String.format("%s | %s", primaryLabel, secondaryLabel) : primaryLabel;
    }

    /**
     * Returns null when no complementary key is set, when the device lacks that field, or when its
     * value is null. Otherwise it uses the action label of the sensor registered for that key in
     * the same category. If that sensor is not a BinarySensor, the cast throws ClassCastException.
     */
    public final String getSecondaryListUiStatusLabel(Context context, WinkDevice device) {
        String s = null;

        String typeKey = getComplimentaryTypeKey();
        if (typeKey != null && device.supportsField(typeKey)) {
            Boolean secondaryStatus = device.getDisplayBooleanValueAllowNull(typeKey);
            if (secondaryStatus != null) {
                s = ((BinarySensor) Sensor.getSensor(mCategory, typeKey)).getActionLabel(context, secondaryStatus);
            }
        }

        return s;
    }

    @Override
    public Sensor.IconOrText getActiveIcon(Context context, WinkDevice device, boolean onlineStatus) {
        // A null device is shown with the false-state icon.
        boolean status = device != null ? device.getDisplayBooleanValue(getDisplayKey(), !getUndesiredStateValue()) : false;
        int statusIconRes = getMedIconRes(status, onlineStatus);
        return new Sensor.IconOrText(statusIconRes);
    }

    @Override
    public Sensor.IconOrText getActiveIcon(Context context, boolean onlineStatus) {
        // Because == binds tighter than ^, this evaluates as undesired XOR (count == 0). With
        // undesired false, a count of 0 gives true and a count of 3 gives false. With undesired
        // true, a count of 0 gives false. Either way, the icon shows the undesired state if any
        // device is in it.
        boolean status = getUndesiredStateValue() ^ 0 == this.getCount();
        int statusIconRes = getMedIconRes(status, onlineStatus);
        return new Sensor.IconOrText(statusIconRes);
    }

    @Override
    public int getCount() {
        BooleanAggregation aggregation = (BooleanAggregation) mAggregation;
        // Counts only the devices in the undesired state, or returns 0 when there is no
        // aggregation.
        int count = aggregation != null ? aggregation.getCount(getUndesiredStateValue()) : 0;
        return count;
    }

    @Override
    public int getListUiBackgroundRes(WinkDevice device) {
        // Devices in the undesired state get the tagged list background.
        return inUndesiredState(device) ? R.drawable.sensorcell_list_tag : R.drawable.sensorcell_list;
    }

    public boolean inUndesiredState(WinkDevice device) {
        // A null device, or a device with no reading (which defaults to the desired value), is
        // never reported as undesired.
        if (device == null) return false;
        boolean displayState = device.getDisplayBooleanValue(getDisplayKey(), !getUndesiredStateValue());
        return displayState == getUndesiredStateValue();
    }

    /**
     * The value that marks a device as needing attention. It drives counts, defaults, icons and
     * backgrounds throughout this class.
     */
    public abstract boolean getUndesiredStateValue();

    /**
     * The field key of a related binary sensor whose label is appended to this one, or null for
     * none.
     */
    public abstract String getComplimentaryTypeKey();
}
