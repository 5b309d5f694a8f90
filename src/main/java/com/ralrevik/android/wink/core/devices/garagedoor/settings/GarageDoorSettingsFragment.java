/*
 * Builds the garage door's settings list. Standard header, device info, location and
 * users/help/delete sections surround one custom settings section. That section has a calibration
 * row only when the manufacturer is "quirky_ge". Its last row is always the still-open
 * notification, which shows on or off from mStillOpenRobot. Tapping calibration starts
 * ProvisioningActivity for this device. Tapping the notification row opens
 * GarageStillOpenNotificationFragment in a wrapper activity. loadContent fetches or creates the
 * robot before the superclass load runs.
 */
package com.ralrevik.android.wink.core.devices.garagedoor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class GarageDoorSettingsFragment extends SettingsFragment {

    /**
     * This stays null until loadContent has run, and the notification row treats null as off.
     */
    public Robot mStillOpenRobot;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new Section(getActivity()) {

            @Override
            public int getRowCount() {
                boolean isQuirky = "quirky_ge".equals(mDevice.getDeviceManufacturer());
                // With two rows, row 0 is calibration and row 1 is the notification. With one row,
                // row 0 is the notification.
                return isQuirky ? 2 : 1;
            }

            @Override
            public String getRowViewType(int position) {
                return "IconTextDetailListViewItem-Horiz";
            }

            @Override
            public boolean isRowEnabled(int position) {
                return true;
            }

            @Override
            public View getHeaderView(View convertView, ViewGroup parent) {
                return mFactory.getHeaderListViewItem(convertView, R.string.settings);
            }

            @Override
            public void onItemClick(boolean pendingEdit, int row) {
                // calibration row
                if (row != getRowCount() - 1) {
                    // The notification row is always the last one, so any earlier row is
                    // calibration. With a single row, row 0 equals getRowCount() - 1, so this
                    // branch never runs.
                    Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
                    intent.putExtra("upc", "ascend");
                    intent.putExtra("configuration_device_key", mDevice.getKey());
                    startActivity(intent);
                }
                // still open notification
                else {
                    Bundle args = new Bundle();
                    args.putString("object_id", mDevice.getId());
                    args.putString("object_type", mDevice.getType());
                    args.putString("object_key", mDevice.getKey());
                    // The device's id, type and key are passed to the notification fragment as
                    // arguments.
                    GenericFragmentWrapperActivity.startWithFragment(getActivity(), GarageStillOpenNotificationFragment.class, args);
                }
            }

            public final View getStillOpenRow(View view, ViewGroup parent) {
                String notifications = getString(R.string.notifications);
                String textOnOff;
                int colorOnOff;
                // A missing robot and a disabled robot both show "off" in the slate color. Only an
                // enabled robot shows "on" in blue.
                if (mStillOpenRobot != null && mStillOpenRobot.getDisplayBooleanValue("enabled")) {
                    textOnOff = getString(R.string.on);
                    colorOnOff = R.color.wink_blue;
                }
                else {
                    textOnOff = getString(R.string.off);
                    colorOnOff = R.color.wink_dark_slate_40;
                }
                return mFactory.getIconDetailTextListViewItem(view, notifications, textOnOff, colorOnOff,
                        0, 0);
            }

            @Override
            public View getRowView(int row, View convertView, ViewGroup parent) {
                // calibration row
                if (row != getRowCount() - 1) {
                    // This branch is reached only for row 0 when there are two rows.
                    return mFactory.getIconTextListViewItem(convertView, getString(R.string.calibration),
                            0, 0);
                }
                // still open notification
                else {
                    return getStillOpenRow(convertView, parent);
                }
            }

            @Override
            public String[] getRowViewTypes() {
                // Both rows use this one view type, which matches what getRowViewType always
                // returns.
                return new String[] {
                        "IconTextDetailListViewItem-Horiz"
                };
            }

        });
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // The cast assumes the device is a GarageDoor. The robot is set before super.loadContent
        // so the notification row can read it.
        mStillOpenRobot = ((GarageDoor)mDevice).retrieveOrCreateStillOpenRobot(getContext());
        super.loadContent();
    }
}
