/*
 * A binary sensor for the "occupied" key in which true (occupied) is the undesired state, so
 * occupied devices are counted and get the tagged background. Offline devices use one icon
 * regardless of value. With no complementary key, no secondary label is appended.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.norrefen.common.R;

public class OccupancySensor extends BinarySensor {

    @Override
    public int getMedIconRes(boolean binaryValue, boolean onlineStatus) {
        // Only online icons distinguish occupied from unoccupied.
        if (onlineStatus) {
            return binaryValue ? R.drawable.sensors_med_occupancy_occupied : R.drawable.sensors_med_occupancy_unoccupied;
        } else {
            return R.drawable.sensors_med_occupancy_offline;
        }
    }

    @Override
    public int getSmallIconRes(boolean binaryValue, boolean onlineStatus) {
        if (onlineStatus) {
            return binaryValue ? R.drawable.sensors_small_occupancy_occupied : R.drawable.sensors_small_occupancy_unoccupied;
        } else {
            return R.drawable.sensors_small_occupancy_offline;
        }
    }

    @Override
    public int getBigIconRes(boolean binaryValue, boolean onlineStatus) {
        if (onlineStatus) {
            return binaryValue ? R.drawable.sensors_big_occupancy_occupied : R.drawable.sensors_big_occupancy_unoccupied;
        } else {
            return R.drawable.sensors_big_occupancy_offline;
        }
    }

    @Override
    public String getStatusLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.occupied : R.string.unoccupied);
    }

    @Override
    public String getDisplayKey() {
        return "occupied";
    }

    @Override
    public boolean getUndesiredStateValue() {
        // With true as undesired, a device missing the "occupied" reading defaults to false and is
        // shown as unoccupied.
        return true;
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.occupancy);
    }

    @Override
    public String getComplimentaryTypeKey() {
        // Null makes getSecondaryListUiStatusLabel return null, so labels show only the occupancy
        // state.
        return null;
    }

    @Override
    public String getActionLabel(Context context, boolean binaryValue) {
        return context.getString(binaryValue ? R.string.occupied : R.string.unoccupied);
    }
}
