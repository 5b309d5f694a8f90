/*
 * Shows two on/off rows, one for a fridge temperature alert and one for a freezer temperature
 * alert. Each row is backed by its own Robot, which the fridge finds or creates in setFridge.
 * Flipping a switch renames the robot to the row label, sets its "enabled" state and upserts it.
 * On success, the returned robot replaces the stored one, is saved locally and the list redraws.
 * The section shows no rows until the fridge and both robots are set.
 */
package com.ralrevik.android.wink.core.devices.fridge.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class NotificationsSection extends Section {

    public Fridge mFridge;
    public Robot mFridgeTemperatureRobot;
    public Robot mFreezerTemperatureRobot;

    public NotificationsSection(Context ctx) {
        super(ctx);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"SwitchListViewItem"};
    }

    @Override
    public int getRowCount() {
        // The section is all or nothing: if any of the three references is null it shows 0 rows,
        // and otherwise it shows exactly 2 rows.
        return mFridge == null || mFridgeTemperatureRobot == null || mFreezerTemperatureRobot == null ? 0 : 2;
    }

    @Override
    public String getRowViewType(int row) {
        return "SwitchListViewItem";
    }

    public final View getFridgeTemperatureAlertRow(View convertView) {
        final String text = getString(R.string.fridge_temperature_alert);
        return mFactory.getSwitchListViewItem(
                convertView,
                text,
                mFridgeTemperatureRobot.getDisplayBooleanValue("enabled"),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The robot is named with the row label before it is sent, so the saved
                        // rule carries the same text the user sees.
                        mFridgeTemperatureRobot.name = text;
                        mFridgeTemperatureRobot.setState("enabled", isChecked);
                        mFridgeTemperatureRobot.upsert(mContext, new Robot.ResponseHandler() {
                            @Override
                            public void onSuccess(Robot item) {
                                // The server's copy replaces the local robot so that later toggles
                                // build on what was actually stored. The redraw then shows the
                                // switch in its confirmed state.
                                mFridgeTemperatureRobot = item;
                                mFridgeTemperatureRobot.persist(mContext);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
        );
    }

    public final View getFreezerTemperatureAlertRow(View convertView) {
        final String text = getString(R.string.freezer_temperature_alert);
        return mFactory.getSwitchListViewItem(
                convertView,
                text,
                mFreezerTemperatureRobot.getDisplayBooleanValue("enabled"),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mFreezerTemperatureRobot.name = text;
                        mFreezerTemperatureRobot.setState("enabled", isChecked);
                        mFreezerTemperatureRobot.upsert(mContext, new Robot.ResponseHandler() {
                            @Override
                            public void onSuccess(Robot item) {
                                mFreezerTemperatureRobot = item;
                                mFreezerTemperatureRobot.persist(mContext);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
        );
    }

    @Override
    public View getRowView(int row, View convertView, ViewGroup parent) {
        switch (row) {
            case 0:
                return getFridgeTemperatureAlertRow(convertView);
            case 1:
                return getFreezerTemperatureAlertRow(convertView);
        }
        // Only rows 0 and 1 exist, because getRowCount never reports more than 2.
        return null;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.notifications);
    }

    public void setFridge(Fridge fridge) {
        mFridge = fridge;
        // The flag picks the compartment: true gives the robot used by the fridge alert row, and
        // false gives the freezer one. The fridge passed in must not be null, since it is used
        // directly.
        mFridgeTemperatureRobot = mFridge.retrieveOrCreateTemperatureRobot(true);
        mFreezerTemperatureRobot = mFridge.retrieveOrCreateTemperatureRobot(false);
    }
}
