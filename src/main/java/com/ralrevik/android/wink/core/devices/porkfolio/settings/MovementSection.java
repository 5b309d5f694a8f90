/*
 * A notification section with two switches: one for the bank's vibration robot and one for its
 * orientation robot. Toggling a switch sets the robot's "enabled" state and upserts it. On
 * success, the handler replaces the stored robot with the returned one and refreshes the adapter,
 * so the rebuilt row reads its state from the returned robot. Rows appear only once setPiggyBank
 * has set both robots.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class MovementSection extends Section {
    public Robot mVibrationRobot;
    public Robot mOrientationRobot;

    public MovementSection(Context context) {
        super(context);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{ "SwitchListViewItem" };
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.notifications);
    }

    @Override
    public String getRowViewType(int position) {
        return "SwitchListViewItem";
    }

    @Override
    public int getRowCount() {
        // Both robots are required; if either is missing the section shows no rows at all.
        return (mVibrationRobot != null && mOrientationRobot != null) ? 2 : 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Position 0 is the vibration (moved) robot and position 1 is the orientation (withdraw)
        // robot; any other position returns null.
        if (position == 0) {
            return getMovementRobotSwitchRow(convertView, R.string.pf_setting_notify_on_move_label, mVibrationRobot, new Robot.ResponseHandler() {
                @Override
                public void onSuccess(Robot robot) {
                    // Storing the returned robot means later row rebuilds and toggles use it
                    // instead of the instance that was upserted.
                    mVibrationRobot = robot;
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (position == 1) {
            return getMovementRobotSwitchRow(convertView, R.string.pf_setting_notify_on_withdraw_label, mOrientationRobot, new Robot.ResponseHandler() {
                @Override
                public void onSuccess(Robot robot) {
                    mOrientationRobot = robot;
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            return null;
        }
    }

    public final View getMovementRobotSwitchRow(View convertView, int labelResourceId, Robot robot, final Robot.ResponseHandler responseHandler) {
        String label = getString(labelResourceId);
        String groupLabel = getString(R.string.send_notification);

        // Copied to a final local so the anonymous listener below can capture it, since the
        // parameter is not final.
        final Robot finalRobot = robot;

        // The switch's starting position comes from the robot's "enabled" value at the time the
        // row is built.
        return mFactory.getSwitchListViewItem(convertView, groupLabel, label, robot.getDisplayBooleanValue("enabled"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                finalRobot.setState("enabled", checked);
                finalRobot.upsert(mContext, responseHandler);
            }
        });
    }

    public void setPiggyBank(PiggyBank pig) {
        // The robot names are rebuilt from format strings with the bank's name on every call, e.g.
        // the moved string filled with the bank name.
        mVibrationRobot = pig.retrieveOrCreateVibrationRobot();
        mVibrationRobot.name = String.format(getString(R.string.pf_moved), pig.getName());
        mOrientationRobot = pig.retrieveOrCreateOrientationRobot();
        mOrientationRobot.name = String.format(getString(R.string.pf_turned), pig.getName());
    }
}
