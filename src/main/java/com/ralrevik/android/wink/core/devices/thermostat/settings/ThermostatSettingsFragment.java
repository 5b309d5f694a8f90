/*
 * Builds a thermostat's settings screen as a list of sections: header and device info, a schedule
 * switch for zigbee radios, an aux-mode alert switch, a settings section whose rows depend on the
 * device's capabilities, then location, users, help and delete. loadContent gathers the remote
 * sensor count, the aux-mode alert robot and the smart away users into fields, which the sections
 * read when they count and draw rows. While the fragment is resumed, a Handler reposts a runnable
 * every second that refreshes the list and the open fan timer dialog, so the countdown ticks.
 * onPause removes the runnable. mIsZigbee is set in createSections and read by loadContent, so it
 * only reflects the radio type once createSections has run.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sensor.SensorDeviceListFragment;
import com.ralrevik.android.wink.core.devices.thermostat.SmartAway.ThermostatSmartAwayFragment;
import com.ralrevik.android.wink.core.devices.thermostat.SmartAway.ThermostatSmartAwayRobot;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.settings.TemperatureUnitFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for a single thermostat, built on the shared SettingsFragment list and section
 * machinery.
 */
public class ThermostatSettingsFragment extends SettingsFragment {

    /**
     * Typed view of mDevice, cast again in createSections and loadContent; the row and click code
     * in the inner sections read it directly.
     */
    public Thermostat mThermostat;

    /**
     * Number of "sensor_pod" members in the thermostat's sensor group, reset to zero on each load;
     * the remote sensors row is added only when it is above zero.
     */
    public int mRemoteSensorsCount;
    /**
     * True when the device radio type is "zigbee". It gates the schedule switch section, the smart
     * schedule, smart away, tap and internal temperature rows, and the smart away user lookup.
     */
    public boolean mIsZigbee;
    /**
     * Value shown by the aux-mode switch, taken from the robot's "enabled" value on load and set
     * directly by the switch before its change is saved.
     */
    public boolean mAuxModeAlertEnabled;


    /**
     * Stays null unless the thermostat offers an "aux" mode; while null, the notifications section
     * reports zero rows.
     */
    public Robot mAuxModeRobot;

    /**
     * Drives both the On/Off text and its colour on the smart away row.
     */
    public final boolean awayEnabled() {
        return mSmartAwayOn;
    }

    /**
     * False until the smart away users response arrives and finds the signed-in user.
     */
    public boolean mSmartAwayOn;

    /**
     * Refreshes the list (and the fan timer dialog) every second while the fragment is resumed
     */
    public Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run refreshes the list and schedules the next run, so one call keeps the loop
            // going until onPause removes it.
            doPeriodicUpdate();
        }
    };

    /**
     * This is used to update the fan countdown timer every second
     */
    public Handler mHandler;

    /**
     * Dialog to enable/disable the fan timer
     */
    public WinkDialogBuilder mFanDialogBuilder;

    @Override
    public void createSections() {
        // Casts mDevice, so it must already hold a Thermostat when the sections are built.
        mThermostat = (Thermostat) mDevice;

        addHeaderSection();
        addDeviceInfoSections();
        // Comparing on the literal keeps a null radio_type from throwing; null simply means not
        // zigbee.
        mIsZigbee = "zigbee".equals(mDevice.radio_type);
        if ( mIsZigbee) {
            addSection(new ScheduleToggleSection(getActivity()));
        }

        // Always added; its row count stays zero until loadContent has found or created the
        // aux-mode robot.
        addSection(new ThermostatNotificationsSection(getActivity()));
        addSection(new ThermostatSettingsSection(getActivity()));

        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    /**
     * Called from onResume to start the loop and again from the runnable. Each call posts exactly
     * one delayed run, so the loop keeps a steady one-second cadence.
     */
    public final void doPeriodicUpdate() {
        notifyDataSetChanged();
        // Repost
        mHandler.postDelayed(mUpdateRunnable, 1000);
    }

    /**
     * Get a time string (in hours, minutes and seconds) based on the number of seconds provided
     *
     * @param seconds the number of seconds to format
     * @return the number formatted as a time string, with hours only when there are any
     */
    public final String getTimerString(long seconds) {
        // Splits a count of seconds into fields. For 3725 s: secs = 5, minutes = 62 % 60 = 2,
        // hours = 1, giving "1:02:05"; 125 s gives "2:05" and 0 gives "0:00".
        long secs = seconds % 60;
        long minutes = (seconds / 60) % 60;
        long hours = ((seconds / 60) / 60);

        if (hours > 0) {
            // "%02.0f" pads to two digits with no decimals, so minutes and seconds always show two
            // digits, while hours show as many as needed.
            return String.format("%01.0f:%02.0f:%02.0f", (float) hours, (float) minutes, (float) secs);
        }
        else {
            return String.format("%01.0f:%02.0f", (float) minutes, (float) secs);
        }
    }

    @Override
    public void loadContent() {
        mThermostat = (Thermostat) mDevice;
        ArrayList<String> names = new ArrayList<>();

        // Group name built from the manufacturer id with a leading dot. The remote sensors click
        // passes the same string as its "category".
        names.add(".thermostat-" + mThermostat.getManufacturerId());

        mRemoteSensorsCount = 0;
        // Only the first group returned is examined; when none come back the count stays zero.
        List<Group> sensorGroups = Group.retrieveByNames(names);
        if (sensorGroups.size() > 0) {
            Group group = sensorGroups.get(0);
            for (int i = 0; i < group.members.length; i++) {
                // Counts only members whose type is "sensor_pod"; other members of the group are
                // ignored.
                if ("sensor_pod".equals(group.members[i].getType())) {
                    mRemoteSensorsCount++;
                }
            }

            if (mRemoteSensorsCount > 0) {
                notifyDataSetChanged();
            }
        }

        // retrieve aux mode alert notification
        if (mDevice.getStringChoicesForField("mode").contains("aux")) {
            // The returned robot is kept so that the notifications switch can change and upsert it
            // later.
            mAuxModeRobot = ((Thermostat) mDevice).retrieveOrCreateAuxActiveAlertNotificationRobot(getContext());
            mAuxModeAlertEnabled = mAuxModeRobot.getDisplayBooleanValue("enabled");
            notifyDataSetChanged();
        }

        // The smart away row shows On when the signed-in user is among the smart away users. It
        // stays Off until the users arrive.
        if (mIsZigbee) {
            // Asynchronous lookup. onSuccess starts from false and scans the list, so a response
            // without the signed-in user turns smart away Off even if it was On before.
            ThermostatSmartAwayRobot.getUsers(getActivity(), mThermostat.getId(), new WinkDeviceUser.ListResponseHandler() {
                @Override
                public void onSuccess(List<WinkDeviceUser> users) {
                    mSmartAwayOn = false;
                    for (WinkDeviceUser user : users) {
                        // Stops at the first user whose id matches the signed-in user's id.
                        if (user.getId().equals(User.retrieveAuthUser().getUserId())) {
                            mSmartAwayOn = true;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        // Runs after the lookups above have been started, so the base class load proceeds without
        // waiting for the smart away response.
        super.loadContent();
    }

    @Override
    public void notifyDataSetChanged() {
        // The fan timer needs to countdown every second
        // The dialog needs to have the timer updated
        if (mFanDialogBuilder != null) {
            // mFanDialogBuilder stays set after the first showFanTimerDialog call, so from then on
            // each refresh rewrites its message. Once the timer reaches zero the message is left
            // at its last value.
            long nFanTimerRemaining =  ((Thermostat)mDevice).getFanTimerSecondsRemaining();
            if (nFanTimerRemaining > 0) {
                mFanDialogBuilder.setMessage(getTimerString(nFanTimerRemaining));
            }
        }

        // Update the UI
        super.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Handler must exist before onResume starts the loop and onPause removes callbacks
        // from it.
        super.onCreate(savedInstanceState);
        // Create the handler to update the on screen timer
        mHandler = new Handler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, the runnable would keep refreshing the list every second while the
        // fragment is not visible.
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onResume() {
        // The base resume runs first, then the first refresh and the one-second loop begin.
        super.onResume();
        // Start the periodic updater
        doPeriodicUpdate();
    }

    /**
     * Settings rows whose positions are worked out in getRowCount. getRowView and onItemClick
     * compare the row against the stored indices, so the count must run before either of them.
     */
    public class ThermostatSettingsSection extends Section {

        public ThermostatSettingsSection(Context context) {
            super(context);
        }

        /**
         * An index of -1 marks a hidden row. Row positions start at 0, so -1 never matches.
         */
        public int mFanTimerRow = -1; //Should always be row 0 if shown (if there is no fan, it may not render)
        public int mTemperatureRow = -1;
        public int mHumidityRow = -1;
        public int mFanRunTimeRow = - 1;
        public int mUnitsRow = -1;
        public int mLocationRow = -1;
        public int mEnergyReportRow = -1;
        public int mTapRow = -1;
        public int mInternalTempRow = -1;
        public int mTechnicianRow = -1;
        public int mRemoteSensorsRow = -1;
        public int mSmartScheduleRow = -1;
        public int mSmartAwayRow = -1;


        @Override
        public int getRowCount() {
            // Positions are handed out in a fixed order. Take a zigbee, non-Carrier thermostat
            // with a fan timer, no capabilities and no sensors: fan 0, smart schedule 1, smart
            // away 2, temperature 3, tap 4, internal temperature 5, for 6 rows.
            int rows = 0;

            // The fan timer row comes first whenever the device supports it.
            if ((mDevice != null) && ((Thermostat) mDevice).supportsFanTimer()) {
                mFanTimerRow = rows;
                rows++;
            }

            if (mIsZigbee) {
                mSmartScheduleRow = rows;
                rows++;

                mSmartAwayRow = rows;
                rows++;
            }

            // The temperature alerts row is left out for Carrier thermostats.
            if (!mThermostat.isCarrier()) {
                mTemperatureRow = rows;
                rows++;
            }

            // All the capability-driven rows are skipped when the thermostat reports no
            // capabilities.
            if (mThermostat.getCapabilities() != null) {
                if (mThermostat.getCapabilities().getFieldType("humidifier_mode") != null ||
                        mThermostat.getCapabilities().getFieldType("dehumidifier_mode") != null) {
                    mHumidityRow = rows;
                    rows++;
                }
                if (mThermostat.getCapabilities().getFieldType("fan_run_time") != null) {
                    mFanRunTimeRow = rows;
                    rows++;
                }
                // The units row appears only when the "units" field exists and can be written.
                if (mThermostat.getCapabilities().getFieldType("units") != null &&
                        mThermostat.getCapabilities().getFieldType("units").isMutabilityReadWrite()) {
                    mUnitsRow = rows;
                    rows++;
                }
                // The Carrier location row and the energy report row use the same manufacturer
                // test. Technician information, when present, sits between them.
                if ("carrier".equals(mThermostat.getDeviceManufacturer())) {
                    mLocationRow = rows;
                    rows++;
                }
                if (mThermostat.getCapabilities().getFieldType("technician_name") != null) {
                    mTechnicianRow = rows;
                    rows++;
                }
                if ("carrier".equals(mThermostat.getDeviceManufacturer())) {
                    mEnergyReportRow = rows;
                    rows++;
                }
            }
            // Tap configuration and internal temperature come in a pair, both only for zigbee.
            if (mIsZigbee) {
                mTapRow = rows;
                rows++;
                mInternalTempRow = rows;
                rows++;
            }
            if (mRemoteSensorsCount > 0) {
                mRemoteSensorsRow = rows;
                rows++;
            }

            return rows;
        }

        @Override
        public String getRowViewType(int row) {
            // Every settings row uses the same horizontal icon/text/detail layout, matching the
            // single type listed in getRowViewTypes.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.settings);
        }

        @Override
        public View getRowView(int row, View recycledView, ViewGroup parent) {
            // Rows are matched against the indices in this order. Any row that matches none of
            // them falls through to the final else and is drawn as tap configuration.
            if (row == mTemperatureRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.temperature_alerts), 0, 0);
            }
            else if (row == mFanTimerRow) {
                // Show the fan timer control
                long nFanTimerSecondsRemaining =  ((Thermostat)mDevice).getFanTimerSecondsRemaining();

                // Start off with the appropriate text for the start/stop fan mode to be shown in this row
                String headerText;
                // A fan that is starting or stopping takes priority in the title; otherwise the
                // title depends on whether time remains.
                if (mThermostat.isFanStarting()) {
                    headerText = getString(R.string.nest_starting_fan_title);
                }else if (mThermostat.isFanStopping()) {
                    headerText = getString(R.string.nest_stopping_fan_title);
                }else {
                    headerText = getString(nFanTimerSecondsRemaining > 0 ? R.string.fan_timer_running : R.string.start_fan);
                }

                // Calculates the minutes until fan finishes running as string
                int nRoundedFanTimeMinsRemaining = (int)(nFanTimerSecondsRemaining / 60) + 1;
                String  subtitleText = null;
                if ((nRoundedFanTimeMinsRemaining > 0) && (nFanTimerSecondsRemaining > 0)) {
                    subtitleText = getResources().getQuantityString(R.plurals.relative_minutes_short, nRoundedFanTimeMinsRemaining, nRoundedFanTimeMinsRemaining);
                }
                return mFactory.getIconDetailTextListViewItem(recycledView, headerText, subtitleText, 0, 0);
            }
            else if (row  == mSmartAwayRow) {
                // Shows On in blue or Off in slate, depending on whether the signed-in user is
                // among the smart away users.
                return mFactory.getIconDetailTextListViewItem(recycledView, mContext.getString(R.string.smart_away), mContext.getString(awayEnabled() ? R.string.on : R.string.off),
                        awayEnabled() ? R.color.wink_blue : R.color.wink_light_slate, R.drawable.ic_smart, R.color.wink_light_slate);
            }
            else if (row  == mSmartScheduleRow) {
                // Reads smart_schedule_enabled through schedulingEnabled, which shows Off when no
                // thermostat is set.
                return mFactory.getIconDetailTextListViewItem(recycledView, mContext.getString(R.string.smart_scheduling), mContext.getString(schedulingEnabled() ? R.string.on : R.string.off),
                        schedulingEnabled() ? R.color.wink_blue : R.color.wink_light_slate, R.drawable.ic_smart, R.color.wink_light_slate);
            }
            else if (row == mHumidityRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.humidification_settings), 0, 0);
            }
            else if (row == mFanRunTimeRow) {
                IconTextDetailListViewItem item = mFactory.getIconTextListViewItem(recycledView, getString(R.string.air_circulation_time), 0, 0);
                // The stored value is divided by 60 and shown as minutes per hour, so 900 becomes
                // 15.
                int minutes = (mThermostat.getDisplayIntegerValue("fan_run_time") / 60);
                item.setSubtitle(String.format(getString(R.string.min_per_hour), minutes));
                item.setSubtitleColorRes(R.color.wink_light_slate);
                return item;
            }
            else if (row == mUnitsRow) {
                IconTextDetailListViewItem item = mFactory.getIconTextListViewItem(recycledView, getString(R.string.temperature_units), 0, 0);
                // The units row has no subtitle when the display value is null.
                UnitConfiguration unitConfiguration = (UnitConfiguration)mThermostat.getDisplayValue("units");
                if (unitConfiguration != null) {
                    // The temperature unit string is shown in upper case.
                    item.setSubtitle(unitConfiguration.getTemperatureUnit().toUpperCase());
                    item.setSubtitleColorRes(R.color.wink_light_slate);
                }
                return item;
            }
            else if (row == mLocationRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.thermostat_location), 0, 0);
            }
            else if (row == mEnergyReportRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.energy_report), 0, 0);
            }
            else if (row == mInternalTempRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.internal_temperature), 0, 0);
            }
            else if (row == mTechnicianRow) {
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.service_information), 0, 0);
            }
            else if (row == mRemoteSensorsRow) {
                IconTextDetailListViewItem item = mFactory.getIconTextListViewItem(recycledView, getString(R.string.remote_sensors), 0, 0);
                // The subtitle shows the sensor_pod count found in loadContent.
                item.setSubtitle(String.valueOf(mRemoteSensorsCount));
                return item;
            }
            else {
                // Reached by the tap row and by any row that no other index matches.
                return mFactory.getIconTextListViewItem(recycledView, getString(R.string.tap_configuration), 0, 0);
            }
        }

        @Override
        public void onItemClick(boolean selected, int row) {
            // Identifies the device to each settings fragment started below. Smart away and smart
            // schedule build their own bundle that carries only the id.
            Bundle args = new Bundle();
            args.putString("object_id", mDevice.getId());
            args.putString("object_type", mDevice.getType());
            args.putString("object_key", mDevice.getKey());

            if (row == mTemperatureRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), ThermostatTemperatureAlertFragment.class, args);
            }
            else if (row == mFanTimerRow) {
                // The dialog is built fresh on each tap, and its message then follows the
                // one-second refresh.
                showFanTimerDialog();
            }
            else if (row  == mSmartAwayRow) {

                openAway();
            }
            else if (row  == mSmartScheduleRow) {
                openScheduling();
            }
            else if (row == mHumidityRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), HumidificationSettingsFragment.class, args);
            }
            else if (row == mFanRunTimeRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), FanRunTimeSettingsFragment.class, args);
            }
            else if (row == mUnitsRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), TemperatureUnitFragment.class, args);
            }
            else if (row == mLocationRow) {
                startEditLocation();
            }
            else if (row == mEnergyReportRow) {
                // Opens the energy report address from the string resources with whatever app
                // handles a view intent.
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(getString(R.string.carrier_energy_report_url)));
                mContext.startActivity(intent);
            }
            else if (row == mInternalTempRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), ThermostatTempConfigFragment.class, args);
            }
            else if (row == mTechnicianRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), ServiceInformationFragment.class, args);
            }
            else if (row == mRemoteSensorsRow) {
                // The intent limits the sensor list to temperature and occupancy types, in the
                // same category as the sensor group read in loadContent.
                Intent intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), SensorDeviceListFragment.class);
                intent.putExtra("remote_sensor_types", new String[]{ "temperature", "occupied" });
                intent.putExtra("category", ".thermostat-" + mThermostat.getManufacturerId());
                startActivity(intent);
            }
            else {
                // The tap row and any unmatched row open tap configuration.
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), ThermostatTapConfigFragment.class, args);
            }
        }
    }

    public final boolean schedulingEnabled() {

        // The null check lets the smart schedule row draw Off before the thermostat field is set.
        return mThermostat != null && mThermostat.smart_schedule_enabled;
    }

    /**
     * Opens the smart away screen with only the thermostat id.
     */
    public final void openAway() {
        Bundle args = new Bundle();
        args.putString("object_id", mThermostat.getId());
        GenericFragmentWrapperActivity.startWithFragment(getActivity(), ThermostatSmartAwayFragment.class, args);
    }

    /**
     * Opens the smart schedule screen with only the thermostat id.
     */
    public final void openScheduling() {
        Bundle args = new Bundle();
        args.putString("object_id", mThermostat.getId());
        GenericFragmentWrapperActivity.startWithFragment(getActivity(), ThermostatSmartScheduleFragment.class, args);
    }


    /**
     * This will present the fan timer dialog and allow the user to start/stop the fan
     */
    public final void showFanTimerDialog() {
        // The timer counts as running only when "fan_timer_active" is set and seconds remain;
        // either test failing on its own means not running.
        long nFanTimerSecondsRemaining =  ((Thermostat)mDevice).getFanTimerSecondsRemaining();
        boolean bIsFanTimerRunning = ((mDevice.getDisplayBooleanValue("fan_timer_active")) && (nFanTimerSecondsRemaining > 0));

        // Replaces any earlier builder. The field is what notifyDataSetChanged updates each
        // second, which keeps the countdown message live.
        mFanDialogBuilder  = new WinkDialogBuilder(getActivity());
        if (bIsFanTimerRunning) {
            mFanDialogBuilder.setTitle(R.string.nest_stop_fan_title);
            mFanDialogBuilder.setMessage(getTimerString(nFanTimerSecondsRemaining));
        }
        else {
            // With no timer running there is no title, and the message describes the fan's current
            // transition or offers to start it.
            mFanDialogBuilder.setTitle(null);
            if (mThermostat.isFanStarting()) {
                mFanDialogBuilder.setMessage(R.string.nest_starting_fan_title);
            }
            else if (mThermostat.isFanStopping()) {
                mFanDialogBuilder.setMessage(R.string.nest_stopping_fan_title);
            }
            else {
                mFanDialogBuilder.setMessage(R.string.nest_start_fan_title);
            }
        }
        mFanDialogBuilder.setMessageCentered(true);
        // While the fan is starting or stopping there is no action button, only Cancel.
        if (!mThermostat.isFanStarting() && !mThermostat.isFanStopping()) {
            mFanDialogBuilder.setPositiveButton(bIsFanTimerRunning ? R.string.stop_fan : R.string.start_fan, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The running state is worked out again at click time, because the timer may
                    // have run out while the dialog was open.
                    long nFanTimerSecondsRemaining = ((Thermostat) mDevice).getFanTimerSecondsRemaining();
                    boolean bIsFanTimerRunning = ((mDevice.getDisplayBooleanValue("fan_timer_active")) && (nFanTimerSecondsRemaining > 0));

                    // The local state is flipped first so that the list reflects it at once, then
                    // the change is sent as the desired state.
                    mDevice.setState("fan_timer_active", !bIsFanTimerRunning);
                    mDevice.updateDesiredState(getActivity(), "fan_timer_active", !bIsFanTimerRunning, new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice device) {
                            // The server's device is applied and persisted only while the fragment
                            // is still present.
                            if (isPresent()) {
                                mDevice = device;
                                mDevice.persist(getActivity());
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        // Cancel has no callback.
        mFanDialogBuilder.setNegativeButton(R.string.cancel, null);
        mFanDialogBuilder.show();
    }

    /**
     * One switch, labelled as disabling all events, shown only for zigbee thermostats.
     */
    public class ScheduleToggleSection extends Section {

        public ScheduleToggleSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.settings);
        }

        @Override
        public View getRowView(int row, View recycledView, ViewGroup parent) {
            String text = getString(R.string.disable_all_events);

            // The switch is inverted: it is checked when "schedule_enabled" is false.
            boolean checked = !mThermostat.getDisplayBooleanValue("schedule_enabled");
            return mFactory.getSwitchListViewItem(recycledView, text, checked, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the inverse of the switch back to "schedule_enabled". The device is
                    // persisted in onFinish rather than in onSuccess.
                    mThermostat.setState("schedule_enabled", !isChecked);
                    mThermostat.update(mContext, new WinkDevice.ResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mThermostat.persist(mContext);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the aux-mode alert switch once loadContent has set mAuxModeRobot.
     */
    public class ThermostatNotificationsSection extends Section {

        public ThermostatNotificationsSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Zero rows hides the switch while there is no aux-mode robot.
            return (mAuxModeRobot != null) ? 1 : 0;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.notifications);
        }

        @Override
        public View getRowView(int row, View recycledView, ViewGroup parent) {
            String text = getString(R.string.device_notification_aux_mode_label);
            // The switch reads mAuxModeAlertEnabled, which reflects the user's last toggle even
            // before the upsert returns.
            return mFactory.getSwitchListViewItem(recycledView, text, mAuxModeAlertEnabled, new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The robot and the field are changed before the upsert. On success the
                    // returned robot replaces the old one and is persisted, but only while the
                    // fragment is present.
                    mAuxModeRobot.setState("enabled", isChecked);
                    mAuxModeAlertEnabled = isChecked;
                    mAuxModeRobot.upsert(mContext, new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot robot) {
                            if (ThermostatSettingsFragment.this.isPresent()) {
                                mAuxModeRobot = robot;
                                mAuxModeRobot.persist(mContext);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}
