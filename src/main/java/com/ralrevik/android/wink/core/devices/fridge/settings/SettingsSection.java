/*
 * Shows the fridge's own settings rows: a sabbath mode switch, the temperature unit, the water
 * filter status and a low filter alert switch. setFridge loads the fridge, its filter robot and
 * its unit configuration, and every row reads those fields. The two middle rows are clickable: the
 * unit row opens the temperature unit screen, and the status row offers a link to buy a filter.
 * The two switches write their changes to the server through the fridge or the robot and keep the
 * returned copy locally. Without a filter robot, only the sabbath and unit rows are shown.
 */
package com.ralrevik.android.wink.core.devices.fridge.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.TemperatureUnitFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public class SettingsSection extends Section {

    public Fridge mFridge;
    public UnitConfiguration mUnits;
    public Robot mFilterRobot;

    public SettingsSection(Context ctx) {
        super(ctx);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz",
                "SwitchListViewItem"};
    }

    @Override
    public boolean isRowEnabled(int row) {
        // Only the unit row and the filter status row respond to clicks, matching the positions
        // that onItemClick handles. The two switch rows take their input from the switch itself.
        return row == 1 || row == 2;
    }

    @Override
    public int getRowCount() {
        if (mFridge != null) {
            // Cutting the count to 2 hides both the status row and the alert row, not just the
            // alert row, because they are rows 2 and 3.
            return mFilterRobot != null ? 4 : 2;
        } else {
            return 0;
        }
    }

    @Override
    public String getRowViewType(int row) {
        switch (row) {
            case 1:
            case 2:
                return "IconTextDetailListViewItem-Horiz";
            default:
                return "SwitchListViewItem";
        }
    }

    public final View getSabbathModeRow(View convertView) {
        boolean sabbathEnabled = mFridge.getDisplayBooleanValue("sabbath_mode_enabled");
        String sabbathText = getString(R.string.sabbath_mode);
        return mFactory.getSwitchListViewItem(convertView, sabbathText, sabbathEnabled,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The new state is set on the local fridge first and then sent with
                        // updateState. On success the returned device replaces mFridge and is
                        // saved. Unlike the robot switches, this does not call
                        // notifyDataSetChanged.
                        mFridge.setState("sabbath_mode_enabled", isChecked);
                        mFridge.updateState(mContext, new WinkDevice.ResponseHandler() {
                            @Override
                            public void onSuccess(WinkDevice item) {
                                mFridge = (Fridge) item;
                                mFridge.persist(mContext);
                            }
                        });
                    }
                });
    }

    public final View getTemperatureUnitRow(View convertView) {
        int greyColor = R.color.wink_light_slate;
        String symbol = mContext.getString(R.string.temperature_units);
        // Shows the unit in upper case. mUnits is never null here, because setFridge falls back to
        // a new configuration.
        String value = mUnits.getTemperatureUnit().toUpperCase();
        return mFactory.getIconDetailTextListViewItem(convertView, symbol, value, greyColor,
                0, greyColor);
    }

    public final View getStatusRow(View convertView) {
        double filterLife = mFridge.getDisplayDoubleValue("water_filter_remaining");
        int statusTextId = R.string.expired;
        int color = R.color.wink_red;
        // Thresholds on the remaining filter value: above 0.05 shows good in blue; 0.03 shows
        // replace soon, still in red; 0 or below shows expired in red.
        if (filterLife > .05d) {
            statusTextId = R.string.good;
            color = R.color.wink_blue;
        } else if (filterLife > 0) {
            statusTextId = R.string.replace_soon;
        }

        return mFactory.getIconDetailTextListViewItem(convertView, getString(R.string.filter_status),
                getString(statusTextId), color, 0, 0);
    }

    public final View getFilterAlertRow(View convertView) {
        final String title = getString(R.string.low_filter_alert);
        return mFactory.getSwitchListViewItem(
                convertView,
                title,
                mFilterRobot.getDisplayBooleanValue("enabled"),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Works the same way as the notification alerts: the robot takes the row
                        // title as its name, is upserted, and is replaced by the server's copy,
                        // which is saved locally and redrawn.
                        mFilterRobot.name = title;
                        mFilterRobot.setState("enabled", isChecked);
                        mFilterRobot.upsert(mContext, new Robot.ResponseHandler() {
                            @Override
                            public void onSuccess(Robot item) {
                                mFilterRobot = item;
                                mFilterRobot.persist(mContext);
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
                return getSabbathModeRow(convertView);
            case 1:
                return getTemperatureUnitRow(convertView);
            case 2:
                return getStatusRow(convertView);
            case 3:
                return getFilterAlertRow(convertView);
        }
        // Returned only for positions above 3, which getRowCount never reports.
        return null;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.settings);
    }

    public void setFridge(Fridge fridge) {
        mFridge = fridge;
        mFilterRobot = fridge.retrieveOrCreateFilterRobot();

        // The fridge's "units" display value is used when present. When it is absent, a new
        // configuration set to the app's preferred temperature unit is used, so
        // getTemperatureUnitRow always has units to show.
        mUnits = ((UnitConfiguration) mFridge.getDisplayValue("units"));
        if (mUnits == null) {
            mUnits = new UnitConfiguration();
            mUnits.setTemperatureUnit(TempUtil.preferredUnit());
        }
    }

    @Override
    public void onItemClick(boolean isEnabled, int position) {
        if (position == 1) {
            openTemperatureUnits();
        } else if (position == 2) {
            showFilterDialog();
        }
    }

    public final void openTemperatureUnits() {
        Bundle args = new Bundle();
        // The temperature unit screen receives only the fridge's key under "object_key" and must
        // look up the device from it.
        args.putString("object_key", mFridge.getKey());
        GenericFragmentWrapperActivity.startWithFragment(mContext, TemperatureUnitFragment.class, args);
    }

    public final void showFilterDialog() {
        // Cancel just closes the dialog. OK sends a view intent for the filter purchase address
        // stored in the string resources, handing the user to whichever app opens it.
        new WinkDialogBuilder(mContext)
                .setTitle(R.string.leave_wink_app)
                .setMessage(R.string.buy_filter_message)
                .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok,  new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.filter_purchase_url)));
                        mContext.startActivity(i);
                    }
                })
                .create().show();
    }
}
