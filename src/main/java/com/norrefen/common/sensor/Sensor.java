/*
 * Holds a group's reading aggregation, connection aggregation, category and low-battery flag, and
 * builds titles, subtitles, status labels and icons from them. getSensor(Context, String, Group)
 * is the entry point: it finds the subclass by display key, instantiates it reflectively and sets
 * the category. It then fills in the aggregations and the battery flag. The main-UI methods read
 * these fields, so they expect mConnectionAggregation to be set, while the list and detail methods
 * work from a WinkDevice passed in. Reading keys come from getDisplayKey plus suffixes such as
 * "_updated_at" and "_changed_at".
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.ObjectWithReading;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.reading.Aggregation;
import com.ralrevik.android.wink.api.reading.BooleanAggregation;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.norrefen.common.DeviceType;
import com.norrefen.common.R;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Sensor extends ApiElement {

    public static final Logger log = LoggerFactory.getLogger(Sensor.class);

    /**
     * Reading summary for the group; may be null, which the main-UI label methods check for.
     */
    public Aggregation mAggregation;
    public String mCategory;
    /**
     * Connection state for the group; a true count above zero counts as connected.
     */
    public BooleanAggregation mConnectionAggregation;
    public boolean mHasLowBattery;

    public abstract int getMedIconRes(boolean scalarValue, boolean hasConnection);
    public abstract int getSmallIconRes(boolean value, boolean hasConnection);
    /**
     * Defaults to the medium icon; subclasses override it when they have a distinct large
     * drawable.
     */
    public int getBigIconRes(boolean value, boolean connected) {
        return getMedIconRes(value, connected);
    }
    public abstract IconOrText getActiveIcon(Context context, boolean connected);
    public abstract String getDisplayKey();

    /**
     * Returns null when the group has no aggregation for sensorName, so callers must check.
     * Otherwise the sensor is built with the group's name as category and sensorName as display
     * key. It then gets the reading, connection and battery data from the same group.
     */
    public static Sensor getSensor(Context context, String sensorName, Group group) {
        Sensor sensor = null;
        Aggregation aggregation = group.getAggregation(sensorName);
        if (aggregation != null) {
            sensor = getSensor(group.getName(), sensorName);
            sensor.setAggregation(aggregation);


            sensor.setConnectionAggregation(group.getConnectionAggregation(context, sensorName));
            sensor.setHasLowBattery(group.hasLowBattery(sensorName));
        }

        return sensor;
    }


    /**
     * Display-key-to-class table, filled on the first getSensorClass call.
     */
    public static HashMap<String,Class> sSensorClassMap;

    /**
     * Builds the table on the first call and reuses it afterwards; an unlisted key returns null.
     */
    public static Class<? extends Sensor> getSensorClass(String displayKey) {
        if (sSensorClassMap == null) {
            sSensorClassMap = new HashMap<String,Class>();
            sSensorClassMap.put("temperature", TemperatureSensor.class);
            sSensorClassMap.put("humidity", HumiditySensor.class);
            sSensorClassMap.put("motion", MotionSensor.class);
            sSensorClassMap.put("vibration", VibrationSensor.class);
            sSensorClassMap.put("loudness", LoudnessSensor.class);
            sSensorClassMap.put("brightness", BrightnessSensor.class);
            sSensorClassMap.put("opened", OpenedSensor.class);
            sSensorClassMap.put("liquid_detected", WaterSensor.class);
            sSensorClassMap.put("locked", LockedSensor.class);
            sSensorClassMap.put("occupied", OccupancySensor.class);
            sSensorClassMap.put("pest_control_state", PestControlSensor.class);
        }

        return sSensorClassMap.get(displayKey);
    }

    /**
     * Singular string for a category; returns 0 for an unlisted or null category.
     */
    public static int getStringResForCategory(String category) {
        if ("@door_sensors".equals(category)) {
            return R.string.door;
        }
        if ("@sliding_door_sensors".equals(category)) {
            return R.string.patio_door;
        }
        if ("@cabinet_sensors".equals(category)) {
            return R.string.cabinet;
        }
        if ("@window_sensors".equals(category)) {
            return R.string.window;
        }
        if ("@garage_door_sensors".equals(category)) {
            return R.string.garage_door;
        }
        if ("@drawer_sensors".equals(category)) {
            return R.string.drawer;
        }
        return 0;
    }



    /**
     * Instantiates through Class.newInstance, so each mapped subclass needs an accessible
     * no-argument constructor; type becomes the category.
     */
    public static Sensor getSensor(String type, String displayKey) {
        Class<? extends Sensor> cls =  getSensorClass(displayKey);
        Sensor sensor = null;
        try {
            sensor = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        sensor.setCategory(type);
        return sensor;
    }


    public void setCategory(String cateory) {
        mCategory = cateory;
    }

    /**
     * Plural resource for the category, used by OpenedSensor.getTitleLabel; 0 means no match.
     */
    public int getCategoryPluralRes() {
        if ("@window_sensors".equals(mCategory)) {
            return R.plurals.window;
        }
        if ("@door_sensors".equals(mCategory)) {
            return R.plurals.door;
        }
        if ("@cabinet_sensors".equals(mCategory)) {
            return R.plurals.cabinet;
        }
        if ("@garage_door_sensors".equals(mCategory)) {
            return R.plurals.garage_door;
        }
        if ("@sliding_door_sensors".equals(mCategory)) {
            return R.plurals.patio_door;
        }
        if ("@drawer_sensors".equals(mCategory)) {
            return R.plurals.drawer;
        }
        return 0;
    }

    public String getEnabledField() {
        return getDisplayKey() + "_enabled";
    }

    /**
     * Checks for the display key plus "_updated_at", without the value modifier that
     * getUpdatedAtKey adds.
     */
    public boolean hasReading(ObjectWithReading element) {
        return element.getDisplayValue(getDisplayKey() + "_updated_at") != null;
    }


    /**
     * A null modifier counts as empty, so an "opened" sensor gives "opened_changed_at".
     */
    public String getChangedAtKey() {
        String valueModifier = getValueModifier();
        if (valueModifier == null) {
            valueModifier = "";
        }
        return getDisplayKey() + valueModifier + "_changed_at";
    }

    public String getUpdatedAtKey() {
        String valueModifier = getValueModifier();
        if (valueModifier == null) {
            valueModifier = "";
        }
        return getDisplayKey() + valueModifier + "_updated_at";
    }

    public int getCount() {
        return 0;
    }

    public String getValueModifier() {
        return null;
    }


    /**
     * Returns null and logs when the device has no "connection_changed_at"; callers treat null as
     * having no time to show.
     */
    public String getConnectionChangedAtAgoString(Context context, WinkDevice device) {
        String value = null;
        Long changed = device.getDisplayLongValueAllowNull("connection_changed_at");
        if (changed != null) {
            value = getConnectionAgoString(context, changed);
        } else {
            log.debug("hmmm, connection is false, but we don't have a connection_changed_at field!");
        }
        return value;
    }

    /**
     * Same as above but for "connection_updated_at", which the detail last-update label uses.
     */
    public String getConnectionUpdatedAtAgoString(Context context, WinkDevice device) {
        String value = null;
        Long changed = device.getDisplayLongValueAllowNull("connection_updated_at");
        if (changed != null) {
            value = getConnectionAgoString(context, changed);
        } else {
            log.debug("hmmm, connection is false, but we don't have a connection_updated_at field!");
        }
        return value;
    }

    public abstract IconOrText getActiveIcon(Context context, WinkDevice device, boolean connected);
    /**
     * A null device counts as disconnected here, the opposite of what getListUiStatusLabel does.
     */
    public IconOrText getListUiIcon(Context context, WinkDevice device) {
        boolean hasConnection = device != null && device.hasConnection(context);
        return getActiveIcon(context, device, hasConnection);
    }

    /**
     * Connected when at least one member of the group reports a connection.
     */
    public IconOrText getMainUiIcon(Context context) {
        return getActiveIcon(context, mConnectionAggregation.getTrueCount() > 0);
    }

    public boolean hasLowBattery() {
        return mHasLowBattery;
    }

    /**
     * Shows the formatted category title when offline or without activity, and shows the
     * subclass's active label only when both hold. Activity is never checked when offline.
     */
    public String getMainUiTitleLabel(Context context) {
        boolean connected = mConnectionAggregation.getTrueCount() != 0;
        boolean hasActivity = connected && mAggregation != null && mAggregation.hasActivity();
        String value;
        if (!connected || !hasActivity) {
            value = String.format(context.getString(R.string.sensor_title_format), getTitleLabel(context));
        } else {
            value = getActiveMainUILabel(context);
        }
        return value;
    }

    public abstract String getTitleLabel(Context context);

    /**
     * Timestamps are in seconds and Date expects milliseconds, so 1500 becomes 1500000 ms; the
     * relative string is then wrapped in the "ago" format.
     */
    public final String getConnectionAgoString(Context context, long connectionChangedAt) {
        final Date d = new Date(connectionChangedAt * 1000);
        final String relativeDate = BaseUtils.getRelativeDateString(context, d, false);
        return String.format(context.getString(R.string.ago_format), relativeDate);
    }

    public String getDetailUiStatusTitle(Context context, WinkDevice device) {
        return null;
    }

    public int getDetailUiIconRes(Context context, WinkDevice device) {
        return DeviceType.getSelectionRes(device.getNavigationType());
    }

    public String getDetailUiStatusLabel(Context context, WinkDevice device) {
        return null;
    }

    /**
     * The order matters: the unplugged-spotter message wins over everything, and a missing reading
     * then gives "no activity". An offline device shows when its connection was last updated, if
     * that time exists. Otherwise it falls back to the reading's update time.
     */
    public String getDetailUiLastUpdateLabel(Context context, WinkDevice device) {
        if (requiresPlug(device)) {
            return context.getString(R.string.sensor_requires_spotter_to_be_plugged_in);
        } if (!hasReading(device)) {
            return context.getString(R.string.no_activity);
        } else {
            if (!device.hasConnection(context)) {
                String connectionUpdatedAtAgo = getConnectionUpdatedAtAgoString(context, device);
                if (connectionUpdatedAtAgo != null) {
                    return connectionUpdatedAtAgo;
                }
            }
            return device.getDisplayAgoString(context, getDisplayKey() + "_updated_at");
        }
    }


    // A v1 spotter only reports these readings while it runs on external power.
    public final boolean requiresPlug(WinkDevice device) {
        // True only when all four hold: the device is a SensorPod, it is a v1 spotter, the display
        // key is one of these three, and the external_power value reads false.
        final HashSet<String> plugStateDependentKeys = Sets.newHashSet("temperature", "humidity", "loudness");
        return (device instanceof SensorPod) &&
            ((SensorPod)device).isSpotterV1() &&
            plugStateDependentKeys.contains(getDisplayKey()) &&
            !device.getDisplayBooleanValue("external_power", true);
    }

    /**
     * Checks run in order: offline first, then a null or inactive aggregation, and only then the
     * time since the aggregation last changed.
     */
    public String getMainUiSubtitleLabel(Context context) {
        String subtitle;
        if (mConnectionAggregation.getTrueCount() == 0) {
            subtitle = context.getString(R.string.offline);
        } else if (mAggregation == null  || !mAggregation.hasActivity()) {
            subtitle = context.getString(R.string.no_activity);
        } else {
            subtitle = getActiveMainUiSubtitleLabel(context);
        }
        return subtitle;
    }

    /**
     * Like getConnectionAgoString, converts the changed-at seconds to milliseconds before
     * formatting.
     */
    public String getActiveMainUiSubtitleLabel(Context context) {
        Date d = new Date(mAggregation.getChangedAt() * 1000);
        String relativeDateString_noJustNow = BaseUtils.getRelativeDateString(context, d, false);
        return String.format(context.getString(R.string.ago_format), relativeDateString_noJustNow);
    }

    public abstract String getActiveMainUILabel(Context context);

    public int getListUiBackgroundRes(WinkDevice device) {
        return R.drawable.sensorcell_list;
    }

    /**
     * A null device is treated as connected and skips the plug and activity checks, so
     * getActiveListUiStatusLabel receives null. When offline, a missing connection time becomes an
     * empty string inside the offline format.
     */
    public String getListUiStatusLabel(Context context, WinkDevice device) {
        boolean hasConnection = device == null || device.hasConnection(context);

        String status;
        if (!hasConnection) {
            String ago = getConnectionChangedAtAgoString(context, device);
            if (ago == null) {
                ago = "";
            }
            status = String.format(context.getString(R.string.offline_list_status_format), ago);
        } else if (device != null && requiresPlug(device)) {
            status = context.getString(R.string.sensor_requires_spotter_to_be_plugged_in);
        } else if (device != null && !hasActivity(device)) {
            status = context.getString(R.string.no_activity);
        } else {
            status = getActiveListUiStatusLabel(context, device);
        }

        return status;
    }

    /**
     * Activity here means the device holds any value under the display key.
     */
    public boolean hasActivity(WinkDevice device) {
        return device != null && device.getDisplayValue(getDisplayKey()) != null;
    }

    public abstract String getActiveListUiStatusLabel(Context context, WinkDevice device);


    public void setAggregation(Aggregation aggregation) {
        mAggregation = aggregation;
    }

    public void setConnectionAggregation(BooleanAggregation connectionAggregation) {
        mConnectionAggregation = connectionAggregation;
    }

    public void setHasLowBattery(boolean lowBattery) {
        mHasLowBattery = lowBattery;
    }

    /**
     * Inner, non-static class, so it is created from a Sensor instance; each constructor sets only
     * one field.
     */
    public class IconOrText {
        public int mIconRes;
        public String mText;

        public IconOrText(int iconRes) {
            mIconRes = iconRes;
        }

        public IconOrText(String text) {
            mText = text;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public String getText() {
            return mText;
        }

        /**
         * Text wins when set; otherwise callers use the icon, which stays 0 after the text
         * constructor.
         */
        public boolean isText() {
            return mText != null;
        }
    }

    public String getCategory() {
        return mCategory;
    }
}
