/*
 * Supplies the display logic for sensors with numeric readings, which are shown as formatted text
 * instead of a status icon. The per-device icon formats the device's reading through
 * getStatusLabel while online and falls back to the offline icon otherwise. The aggregate icon
 * uses the average from the NumericAggregation instead. The main label wraps the abbreviated title
 * in the avg_format string. The subtitle uses the connection aggregation to report offline when no
 * device is online, no activity when the reading aggregation has none, and otherwise nothing.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.reading.NumericAggregation;
import com.norrefen.common.R;

public abstract class ClimateSensor extends Sensor {

    public abstract String getStatusLabel(Context context, double doubleValue);

    public abstract String getAbbrTitleLabel(Context context);

    public abstract int getMedOfflineIconRes();

    @Override
    public int getMedIconRes(boolean value, boolean onlineStatus) {
        // Online, the reading is shown as text, so the offline icon is the only medium icon.
        return getMedOfflineIconRes();
    }

    @Override
    public String getActiveListUiStatusLabel(Context context, WinkDevice device) {
        String timeAgo = device.getDisplayAgoString(context, getChangedAtKey());
        return String.format(context.getString(R.string.last_changed_format), timeAgo);
    }

    @Override
    public String getDetailUiStatusLabel(Context context, WinkDevice device) {
        Double val = device.getDisplayDoubleValueAllowNull(getDisplayKey()); // checking this key instead of changed_at key (in hasActivity)

        // Connection is checked first, so an offline device never shows a stale value.
        if (!device.hasConnection(context)) {
            return context.getString(R.string.offline);
        } else if (val == null) {
            return context.getString(R.string.no_activity);
        }

        return getStatusLabel(context, val);
    }

    @Override
    public String getActiveMainUILabel(Context context) {
        return String.format(context.getString(R.string.avg_format), getAbbrTitleLabel(context));
    }

    @Override
    public String getMainUiSubtitleLabel(Context context) {
        int onlineCount = mConnectionAggregation.getTrueCount();

        // Zero online devices takes priority over the activity check.
        if (onlineCount == 0) {
            return context.getString(R.string.offline);
        } else if (!mAggregation.hasActivity()) {
            return context.getString(R.string.no_activity);
        } else {
            // Returning null means no subtitle is shown while readings are available.
            return null;
        }
    }

    @Override
    public IconOrText getActiveIcon(Context context, WinkDevice device, boolean onlineStatus) {
        if (onlineStatus) {

            Double doubleValue = device.getDisplayDoubleValue(getDisplayKey());
            return new Sensor.IconOrText(getStatusLabel(context, doubleValue));

        } else {
            return new IconOrText(getMedOfflineIconRes());
        }
    }

    @Override
    public IconOrText getActiveIcon(Context context, boolean onlineStatus) {
        Double doubleValue = ((NumericAggregation) mAggregation).getAverage();
        // The offline icon is also returned while online if the aggregation has no average yet.
        if (onlineStatus) {
            if (doubleValue != null) {
                return new Sensor.IconOrText(getStatusLabel(context, doubleValue));
            }
        }

        return new IconOrText(getMedOfflineIconRes());
    }
}
