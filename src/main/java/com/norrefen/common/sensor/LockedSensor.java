/*
 * A binary sensor for the "locked" key in which false (unlocked) is the undesired state, so
 * unlocked devices are counted and flagged. Icons depend on the mCategory string: medium and big
 * icons distinguish door, window and sliding-door categories from a generic lock, while small
 * icons distinguish only doors. The complementary key "opened" makes the list and detail labels
 * append the open state, taken from the sensor registered for "opened" in the same category.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class LockedSensor extends BinarySensor {
    
    @Override
    public int getMedIconRes(boolean binaryValue, boolean onlineStatus) {
        if (onlineStatus) {
            // Calling equals on the literal means a null mCategory falls through to the generic
            // lock icons instead of throwing.
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_door_closedlocked : R.drawable.sensors_med_door_closedunlocked;
            } else if ("@window_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_window_locked : R.drawable.sensors_med_window_unlocked;
            } else if ("@sliding_door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_patiodoor_locked : R.drawable.sensors_med_patiodoor_unlocked;
            } else {
                return binaryValue ? R.drawable.sensors_med_locks_locked : R.drawable.sensors_med_locks_unlocked;
            }
        } else {
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_door_closed_locked_offline : R.drawable.sensors_med_door_closed_unlocked_offline;
            } else if ("@window_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_window_locked_offline : R.drawable.sensors_med_window_unlocked_offline;
            } else if ("@sliding_door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_med_patiodoor_locked_offline : R.drawable.sensors_med_patiodoor_unlocked_offline;
            } else {
                return binaryValue ? R.drawable.sensors_med_locks_locked_offline : R.drawable.sensors_med_locks_unlocked_offline;
            }
        }
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        if (onlineStatus) {
            // Small icons only separate doors, so window and sliding-door categories get the
            // generic lock icons here.
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_small_door_closedlocked : R.drawable.sensors_small_door_closedunlocked;
            } else {
                return binaryValue ? R.drawable.sensors_small_locks_locked : R.drawable.sensors_small_locks_unlocked;
            }
        } else {
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_small_door_closed_locked_offline : R.drawable.sensors_small_door_closed_unlocked_offline;
            } else {
                return binaryValue ? R.drawable.sensors_small_locks_locked_offline : R.drawable.sensors_small_locks_unlocked_offline;
            }
        }
    }

    @Override
    public int getBigIconRes(boolean binaryValue, boolean onlineStatus) {
        if (onlineStatus) {
            // The big icon returned here is the one getDetailUiIconRes uses, and a non-zero return
            // means the base class's fallback is never reached.
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_door_closedlocked : R.drawable.sensors_big_door_closedopen;
            } else if ("@window_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_window_locked : R.drawable.sensors_big_window_unlocked;
            } else if ("@sliding_door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_patiodoor_locked : R.drawable.sensors_big_patiodoor_unlocked;
            } else {
                return binaryValue ? R.drawable.sensors_big_locks_locked : R.drawable.sensors_big_locks_unlocked;
            }
        } else {
            if ("@door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_door_closed_locked_offline : R.drawable.sensors_big_door_closed_unlocked_offline;
            } else if ("@window_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_window_locked_offline : R.drawable.sensors_big_window_unlocked_offline;
            } else if ("@sliding_door_sensors".equals(mCategory)) {
                return binaryValue ? R.drawable.sensors_big_patiodoor_locked_offline : R.drawable.sensors_big_patiodoor_unlocked_offline;
            } else {
                return binaryValue ? R.drawable.sensors_big_locks_locked_offline : R.drawable.sensors_big_locks_unlocked_offline;
            }
        }
    }

    @Override
    public String getDisplayKey() {
        return "locked";
    }

    @Override
    public String getStatusLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.sensor_locked_label : R.string.sensor_unlocked_label);
    }


    @Override
    public boolean getUndesiredStateValue() {
        // With false as undesired, a device missing the "locked" reading defaults to true and is
        // shown as locked.
        return false;
    }

    @Override
    public String getTitleLabel(Context context) {
        // Quantity 1 selects the singular form of the category name to prefix the title. A zero
        // resource leaves just the locks title.
        int pluralResId = getCategoryPluralRes();
        String title = context.getString(R.string.locks);
        if (pluralResId != 0) {
            String format = context.getResources().getQuantityString(pluralResId, 1);
            title = String.format("%s %s", format, title);
        }

        return title;
    }

    @Override
    public String getComplimentaryTypeKey() {
        // This key links to the sensor registered for "opened" in the same category, whose action
        // label is appended after " | ".
        return "opened";
    }

    @Override
    public String getActionLabel(Context context, boolean binaryValue) {
        // The action label uses the same strings as the status label.
        return context.getString(binaryValue ? R.string.sensor_locked_label : R.string.sensor_unlocked_label);
    }
}
