/*
 * Maps an open/close sensor's category string and boolean state to drawable and string resources
 * for several display styles. Six categories are recognized: window, door, cabinet, garage door,
 * sliding door and drawer. Each lookup returns 0 for anything else, including null. The static
 * lookups take the category as an argument, so callers can use them without an instance. The
 * overridden instance methods read mCategory, which Sensor.getSensor sets through setCategory
 * right after creating the object. A true value means open throughout, and getUndesiredStateValue
 * marks open as the state to flag.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binary sensor bound to the "opened" display key, which Sensor.getSensorClass maps to this class.
 */
public class OpenedSensor extends BinarySensor {


    /**
     * Used by getTitleLabel to log categories it cannot name.
     */
    public static final Logger log = LoggerFactory.getLogger(OpenedSensor.class);

    public static int getDisplayIconRes(String category, boolean opened) {
        if ("@window_sensors".equals(category)) {
            return opened ? R.drawable.ic_device_window_open_display : R.drawable.ic_device_window_closed_display;
        }
        if ("@door_sensors".equals(category)) {
            return opened ? R.drawable.ic_device_door_open_display : R.drawable.ic_device_door_closed_display;
        }
        if ("@cabinet_sensors".equals(category)) {
            return opened ? R.drawable.ic_device_cabinet_open_display : R.drawable.ic_device_cabinet_closed_display;
        }
        if ("@garage_door_sensors".equals(category)) {
            return opened ? R.drawable.ic_device_garagedoor_open_display : R.drawable.ic_device_garagedoor_closed_display;
        }
        if ("@sliding_door_sensors".equals(category)) {
            return opened ? R.drawable.ic_device_patiodoor_open_display : R.drawable.ic_device_patiodoor_closed_display;
        }
        if ("@drawer_sensors".equals(category)) {
            return opened ? R.drawable.ic_small_drawer_open : R.drawable.ic_small_drawer_closed;
        }
        return 0;
    }

    @Override
    public String getDisplayKey() {
        return "opened";
    }


    /**
     * Returns the key that Sensor.getSensorClass maps to LockedSensor, pairing this sensor with
     * the lock reading.
     */
    @Override
    public String getComplimentaryTypeKey() {
        return "locked";
    }

    /**
     * Chooses the medium icon by connection first, then by category, then by value; an offline
     * window sensor reporting open gets the open-offline window drawable. Neither connection
     * branch has a fallback of its own, so an unknown category falls through to the final return
     * of 0.
     */
    @Override
    public int getMedIconRes(boolean value, boolean isConnected) {
        if (isConnected) {
            if ("@window_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_window_open : R.drawable.sensors_med_window_closed;
            }
            if ("@door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_door_open : R.drawable.sensors_med_door_closed;
            }
            if ("@cabinet_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_cabinet_open : R.drawable.sensors_med_cabinet_closed;
            }
            if ("@garage_door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_garagedoor_open : R.drawable.sensors_med_garagedoor_closed;
            }
            if ("@sliding_door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_patiodoor_open : R.drawable.sensors_med_patiodoor_closed;
            }
            if ("@drawer_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_drawer_open : R.drawable.sensors_med_drawer_closed;
            }
        } else {
            if ("@window_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_window_open_offline : R.drawable.sensors_med_window_closed_offline;
            }
            if ("@door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_door_open_offline : R.drawable.sensors_med_door_closed_offline;
            }
            if ("@cabinet_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_cabinet_open_offline : R.drawable.sensors_med_cabinet_closed_offline;
            }
            if ("@garage_door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_garagedoor_open_offline : R.drawable.sensors_med_garagedoor_closed_offline;
            }
            if ("@sliding_door_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_patiodoor_open_offline : R.drawable.sensors_med_patiodoor_closed_offline;
            }
            if ("@drawer_sensors".equals(mCategory)) {
                return value ? R.drawable.sensors_med_drawer_open_offline : R.drawable.sensors_med_drawer_offline;
            }
        }
        return 0;
    }


    /**
     * Stroke-outline version of the same category table; it has no offline variants, unlike the
     * medium and big instance lookups.
     */
    public static int getStrokeIconRes(String category, boolean value) {
        if ("@window_sensors".equals(category)) {
            return value ? R.drawable.ic_device_window_open_stroke : R.drawable.ic_device_window_closed_stroke;
        }
        if ("@door_sensors".equals(category)) {
            return value ? R.drawable.ic_device_door_open_stroke : R.drawable.ic_device_door_closed_stroke;
        }
        if ("@cabinet_sensors".equals(category)) {
            return value ? R.drawable.ic_device_cabinet_open_stroke : R.drawable.ic_device_cabinet_closed_stroke;
        }
        if ("@garage_door_sensors".equals(category)) {
            return value ? R.drawable.ic_device_garagedoor_open_stroke : R.drawable.ic_device_garagedoor_closed_stroke;
        }
        if ("@sliding_door_sensors".equals(category)) {
            return value ? R.drawable.ic_device_patiodoor_open_stroke : R.drawable.ic_device_patiodoor_closed_stroke;
        }
        if ("@drawer_sensors".equals(category)) {
            return value ? R.drawable.ic_small_drawer_open : R.drawable.ic_small_drawer_closed;
        }
        return 0;
    }

    /**
     * Ignores hasConnection and forwards this sensor's category to the static overload, so small
     * icons look the same online and offline.
     */
    @Override
    public int getSmallIconRes(boolean on, boolean hasConnection) {
        return getSmallIconRes(mCategory, on);
    }

    public static int getSmallIconRes(String category, boolean on) {
        if ("@window_sensors".equals(category)) {
            return on ? R.drawable.sensors_small_window_open : R.drawable.sensors_small_window_closed;
        }
        if ("@door_sensors".equals(category)) {
            return on ? R.drawable.sensors_small_door_open : R.drawable.sensors_small_door_closed;
        }
        if ("@cabinet_sensors".equals(category)) {
            return on ? R.drawable.sensors_small_cabinet_open : R.drawable.sensors_small_cabinet_closed;
        }
        if ("@garage_door_sensors".equals(category)) {
            return on ? R.drawable.sensors_small_garagedoor_open : R.drawable.sensors_small_garagedoor_closed;
        }
        if ("@sliding_door_sensors".equals(category)) {
            return on ? R.drawable.sensors_small_patiodoor_open : R.drawable.sensors_small_patiodoor_closed;
        }
        if ("@drawer_sensors".equals(category)) {
            return on ? R.drawable.ic_small_drawer_open : R.drawable.ic_small_drawer_closed;
        }
        return 0;
    }

    /**
     * Same structure as getMedIconRes but with the big drawables; it replaces Sensor's default,
     * which would otherwise return the medium icon.
     */
    @Override
    public int getBigIconRes(boolean on, boolean hasConnection) {
        if (hasConnection) {
            if ("@window_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_window_open : R.drawable.sensors_big_window_closed;
            }
            if ("@door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_door_open : R.drawable.sensors_big_door_closed;
            }
            if ("@cabinet_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_cabinet_open : R.drawable.sensors_big_cabinet_closed;
            }
            if ("@garage_door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_garagedoor_open : R.drawable.sensors_big_garagedoor_closed;
            }
            if ("@sliding_door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_patiodoor_open : R.drawable.sensors_big_patiodoor_closed;
            }
            if ("@drawer_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_drawer_open : R.drawable.sensors_big_drawer_closed;
            }
        } else {
            if ("@window_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_window_open_offline : R.drawable.sensors_big_window_closed_offline;
            }
            if ("@door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_door_open_offline : R.drawable.sensors_big_door_closed_offline;
            }
            if ("@cabinet_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_cabinet_open_ffline : R.drawable.sensors_big_cabinet_closed_offline;
            }
            if ("@garage_door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_garagedoor_open_offline : R.drawable.sensors_big_garagedoor_closed_offline;
            }
            if ("@sliding_door_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_patiodoor_open_offline : R.drawable.sensors_big_patiodoor_closed_offline;
            }
            if ("@drawer_sensors".equals(mCategory)) {
                return on ? R.drawable.sensors_big_drawer_open_offline : R.drawable.sensors_big_drawer_offline;
            }
        }
        return 0;
    }

    /**
     * Looks up the category's plural resource and asks for the quantity-2 form, which gives plural
     * wording in languages that treat 2 as plural. With no category match it logs and returns an
     * empty string, so a caller formatting this into a title gets an empty name.
     */
    @Override
    public String getTitleLabel(Context context) {
        int titlePluralRes = getCategoryPluralRes();
        if (titlePluralRes != 0) {
            return context.getResources().getQuantityString(titlePluralRes, 2);
        }
        log.debug("category not supported:  " + mCategory);
        return "";
    }

    /**
     * True here means the open state is the one treated as undesired.
     */
    @Override
    public boolean getUndesiredStateValue() {
        return true;
    }

    /**
     * Status text uses the open/closed strings, while getActionLabel below uses opened/closed, so
     * the same boolean can read differently in status and action text.
     */
    @Override
    public String getStatusLabel(Context context, boolean opened) {
        return context.getString(opened ? R.string.open : R.string.closed);
    }
    @Override
    public String getActionLabel(Context context, boolean value) {
        return context.getString(value ? R.string.opened : R.string.closed);
    }
}
