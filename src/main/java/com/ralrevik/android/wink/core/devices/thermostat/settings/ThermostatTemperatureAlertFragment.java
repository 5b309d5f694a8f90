/*
 * Lets the user switch a thermostat's high and low temperature alerts on or off and pick each
 * threshold, all saved through two notification robots. loadContent fetches or creates both robots
 * once, takes the thresholds from each robot's first condition and centres the picker ranges on
 * the thermostat's set-point limits, converting to whole Fahrenheit degrees when the user prefers
 * them. Three list sections read the fragment's fields: a switch, a hint shown only while alerts
 * are off, and four label and picker rows shown only while they are on. Done rebuilds both
 * conditions in Celsius, upserts the above robot and then the below robot, persists both and
 * closes the screen.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class ThermostatTemperatureAlertFragment extends DeviceSettingsFragment {

    /**
     * Data
     */
    public double mAboveValue = 32.22;
    /**
     * Both defaults are in Celsius. loadContent replaces them with the thermostat's set-point
     * limits when those exist, and in Fahrenheit mode rounds them to whole Fahrenheit degrees
     * before the picker bounds are derived from them.
     */
    public double mBelowValue = 10.0;

    /**
     * While editing, these hold the chosen thresholds in the display unit as whole degrees. onDone
     * sends them converted to Celsius and leaves them as they are.
     */
    public double mAboveCurrentValue;
    public double mBelowCurrentValue;

    /**
     * Picker bounds in the display unit, each inclusive. They are the truncated centre value plus
     * or minus 10 in Fahrenheit and plus or minus 5 in Celsius. For example, a centre of 68 °F
     * gives 58 to 78, which is 21 picker steps.
     */
    public int mAboveMinValue;
    public int mAboveMaxValue;
    public int mBelowMinValue;
    public int mBelowMaxValue;

    /**
     * Both stay null until the first loadContent, and that non-null state is what stops later
     * loads from running again. The switch toggles their "enabled" state in memory, and only Done
     * sends it.
     */
    public Robot mAboveTemperatureAlertNotificationRobot;
    public Robot mBelowTemperatureAlertNotificationRobot;

    /**
     * Created in onCreate. Each call reads mIsTemperatureUnitFahrenheit, so its labels follow the
     * unit chosen there.
     */
    public DegreesNumberFormatter mFormatter;

    /**
     * Only the exact unit string "f" turns this on. Any other value leaves the screen in Celsius.
     */
    public boolean mIsTemperatureUnitFahrenheit;
    /**
     * Set after the first Fahrenheit pass so the current values and centres are not converted from
     * Celsius a second time. Later passes only recompute the bounds.
     */
    public boolean mDefaultValuesConverted = false;


    /**
     * Sections are added with the switch first, then the hint, then the pickers.
     */
    @Override
    public void createSections() {
        addSection(new TemperatureAlertSection(getActivity()));
        addSection(new TemperatureAlertExplanationSection(getActivity()));
        addSection(new TemperaturePickerSection(getActivity()));
    }

    /**
     * The cast throws if the device given to the settings fragment is not a Thermostat.
     */
    public final Thermostat getThermostat() {
        return (Thermostat) mDevice;
    }

    /**
     * Hides the activity's action bar and wires Cancel and Done on the configurable bar. Done
     * hides both buttons and shows progress until the saves finish, or shows them again when a
     * save fails.
     */
    public final void initActionBar() {
        // hide the activity's action bar since the ConfigurableActionBar is used instead
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        mActionBar.setVisibility(View.VISIBLE);

        mActionBar.setSubTitle(getString(R.string.temperature_alerts));

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() { }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);

                // With alerts off, the causes are left as they were, but both robots are still
                // upserted below so that the disabled state set by the switch is saved.
                if (isTemperatureAlertsEnabled()) {
                    // robot thresholds are stored in Celsius
                    double aboveValue = mAboveCurrentValue;
                    if (mIsTemperatureUnitFahrenheit) {
                        // Converts a copy, so 90 °F is sent as about 32.22 and the field stays in
                        // Fahrenheit for a retry.
                        aboveValue = TempUtil.fahrenheitToCelsius(mAboveCurrentValue);
                    }
                    // The threshold goes out as the double's decimal text, so a Celsius pick of 21
                    // is sent as "21.0".
                    Condition aboveAlert = Condition.createThresholdCause(getThermostat(), "temperature", ">", String.valueOf(aboveValue));
                    mAboveTemperatureAlertNotificationRobot.causes = new Condition[]{aboveAlert};

                    double belowValue = mBelowCurrentValue;
                    if (mIsTemperatureUnitFahrenheit) {
                        belowValue = TempUtil.fahrenheitToCelsius(mBelowCurrentValue);
                    }
                    Condition belowAlert = Condition.createThresholdCause(getThermostat(), "temperature", "<", String.valueOf(belowValue));
                    mBelowTemperatureAlertNotificationRobot.causes = new Condition[]{belowAlert};
                }

                // The saves are chained. The below robot is sent only after the above robot
                // succeeds, and each robot field is replaced by the copy the server returns. If
                // the below save fails, the above robot is already saved, and a retry upserts it
                // again.
                mAboveTemperatureAlertNotificationRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                    @Override
                    public void onSuccess(Robot robot) {
                        mAboveTemperatureAlertNotificationRobot = robot;
                        mBelowTemperatureAlertNotificationRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                            @Override
                            public void onSuccess(Robot robot) {
                                mBelowTemperatureAlertNotificationRobot = robot;

                                // don't call finish until both robots have been saved
                                mBelowTemperatureAlertNotificationRobot.persist(getActivity());
                                mAboveTemperatureAlertNotificationRobot.persist(getActivity());

                                // The save answers asynchronously, so the screen is closed only if
                                // isPresent() still holds when it arrives.
                                if(isPresent()) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                showSaveFailure();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showSaveFailure();
                    }
                });
            }
        });
    }

    /**
     * A save that failed brings back Cancel and Done, so the user can retry or cancel.
     */
    public final void showSaveFailure() {
        // This runs from save callbacks, so the controls are restored and the toast shown only
        // while isPresent() holds.
        if (isPresent()) {
            mActionBar.showProgress(false);
            mActionBar.setLeftVisible(true);
            mActionBar.setRightVisible(true);
            Utils.showToast(getContext(), R.string.failure_general, false);
        }
    }


    /**
     * Both robots must exist and both must be enabled. If either one is off, the whole screen
     * treats alerts as off, and before loadContent it is always false.
     */
    public final boolean isTemperatureAlertsEnabled() {
        return ((mAboveTemperatureAlertNotificationRobot != null) && (mBelowTemperatureAlertNotificationRobot != null))
                && mAboveTemperatureAlertNotificationRobot.getDisplayBooleanValue("enabled")
                && mBelowTemperatureAlertNotificationRobot.getDisplayBooleanValue("enabled");
    }

    @Override
    public void loadContent() {
        // The title is refreshed on every load, before the early return, so a renamed thermostat
        // still shows its new name.
        mActionBar.setTitle(getThermostat().getName());
        // The robots and values load once. A later load, on each update of the thermostat, keeps
        // what the user has changed since.
        if (mAboveTemperatureAlertNotificationRobot != null) {
            return;
        }

        // The set-point limits are treated as Celsius, because the Fahrenheit branch below
        // converts them from Celsius.
        if(getThermostat().getDisplayDoubleValueAllowNull("max_min_set_point") != null) {
            mAboveValue = getThermostat().getDisplayDoubleValueAllowNull("max_min_set_point");
        }

        if(getThermostat().getDisplayDoubleValueAllowNull("min_max_set_point") != null) {
            mBelowValue = getThermostat().getDisplayDoubleValueAllowNull("min_max_set_point");
        }

        // this maintains existing robots state, or creates a robot for the correct condition
        mAboveTemperatureAlertNotificationRobot = getThermostat().retrieveOrCreateAboveTemperatureAlertNotificationRobot(getActivity(), String.valueOf(mAboveValue));
        // Only the first cause is read, so each robot must carry at least one cause.
        Condition aboveCondition = mAboveTemperatureAlertNotificationRobot.causes[0];

        mBelowTemperatureAlertNotificationRobot = getThermostat().retrieveOrCreateBelowTemperatureAlertNotificationRobot(getActivity(), String.valueOf(mBelowValue));
        Condition belowCondition = mBelowTemperatureAlertNotificationRobot.causes[0];

        if (mIsTemperatureUnitFahrenheit) {
            if (!mDefaultValuesConverted) {
                // The raw Celsius condition value is stored first and overwritten two lines down.
                // For example, "20" becomes 68.0 and then rounds to 68.
                mAboveCurrentValue = Double.valueOf(aboveCondition.value);
                mAboveValue = Math.round(TempUtil.celsiusToFahrenheit(mAboveValue));
                mAboveCurrentValue = Math.round( TempUtil.celsiusToFahrenheit(mAboveCurrentValue));
            }

            // The cast truncates the centre before the range is applied. A centre of 68 gives
            // bounds of 58 to 78.
            mAboveMinValue = (int)mAboveValue - 10;
            mAboveMaxValue = (int)mAboveValue + 10;

            if (!mDefaultValuesConverted) {
                mBelowCurrentValue = Double.valueOf(belowCondition.value);
                mBelowValue = Math.round(TempUtil.celsiusToFahrenheit(mBelowValue));
                mBelowCurrentValue = Math.round(TempUtil.celsiusToFahrenheit(mBelowCurrentValue));
            }

            mBelowMinValue = (int)mBelowValue - 10;
            mBelowMaxValue = (int)mBelowValue + 10;
            mDefaultValuesConverted =  true;
        } else {
            // In Celsius, no conversion is needed, so the current values are read straight from
            // the robot conditions.
            mAboveCurrentValue = Double.valueOf(aboveCondition.value);
            mBelowCurrentValue = Double.valueOf(belowCondition.value);

            // The centre is truncated, so 32.7 gives 27 to 37. The current values come straight
            // from the conditions and keep any fraction.
            mAboveMinValue = (int)mAboveValue - 5;
            mAboveMaxValue = (int)mAboveValue + 5;

            mBelowMinValue = (int)mBelowValue - 5;
            mBelowMaxValue = (int)mBelowValue + 5;
        }

        // Redraws the rows so that the row counts and pickers reflect the loaded robots and
        // ranges.
        notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormatter = new DegreesNumberFormatter();
        // set our preferred temperature unit
        if("f".equals(User.getPreferredUnits().getTemperatureUnit())) {
            mIsTemperatureUnitFahrenheit = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The configurable bar is wired only after the base class has finished setting up the
        // view.
        initActionBar();
    }


    /**
     * This section has a single switch row that turns both alerts on or off together.
     */
    public class TemperatureAlertSection extends Section {

        public TemperatureAlertSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // No row is shown until a thermostat is set.
            return getThermostat() != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.enable_temperature_alerts);
            // The switch starts from the combined enabled state of both robots, so it shows as off
            // if either robot is disabled.
            return mFactory.getSwitchListViewItem(convertView, title, isTemperatureAlertsEnabled(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(mAboveTemperatureAlertNotificationRobot != null) {
                        // The change is made in memory only. Nothing reaches the server until
                        // Done.
                        mAboveTemperatureAlertNotificationRobot.setState("enabled", isChecked);
                    }

                    if(mBelowTemperatureAlertNotificationRobot != null) {
                        mBelowTemperatureAlertNotificationRobot.setState("enabled", isChecked);
                    }

                    // update the setting message
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"SwitchListViewItem"};
        }
    }


    /**
     * This section shows a single hint row that takes the place of the pickers while alerts are
     * off.
     */
    public class TemperatureAlertExplanationSection extends Section {

        public TemperatureAlertExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // only display the message if alerts are disabled
            return isTemperatureAlertsEnabled() ? 0 : 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The hint is drawn on a transparent background with slate text so it stands apart
            // from the rows that can be edited.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_temperature_alerts_message));
            item.setBackground(R.color.transparent);
            item.setTitleColor(getResources().getColor(R.color.wink_light_slate));

            return item;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

    }



    public class TemperaturePickerSection extends Section {

        /**
         * These hold the label rows so the picker listeners can update their subtitles. Each one
         * is set when row 0 or row 2 is built, which has to happen before its picker is changed.
         */
        public IconTextDetailListViewItem mAboveIconDetailTextListViewItem;
        public IconTextDetailListViewItem mBelowIconDetailTextListViewItem;

        public TemperaturePickerSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        /**
         * Builds one label per whole degree from the minimum to the maximum, both included. The
         * bounds 58 to 78 give 21 labels, and label index 0 is "58 ° F", so each label lines up
         * with its picker step.
         */
        public final String[] getAboveDisplayValues() {
            ArrayList<String> displayValues = new ArrayList<String>();

            for (int i = mAboveMinValue; i <= mAboveMaxValue; i ++) {
                displayValues.add(mFormatter.format(i));
            }

            return displayValues.toArray(new String[displayValues.size()]);
        }

        public final String[] getBelowDisplayValues() {
            ArrayList<String> displayValues = new ArrayList<String>();

            for (int i = mBelowMinValue; i <= mBelowMaxValue; i ++) {
                displayValues.add(mFormatter.format(i));
            }

            return displayValues.toArray(new String[displayValues.size()]);
        }

        @Override
        public int getRowCount() {
            // only display the pickers if alerts are enabled
            return isTemperatureAlertsEnabled() ? 4 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                String title = getString(R.string.temperature_alerts_above);
                // The threshold is truncated to whole degrees for display, so a Celsius value of
                // 21.6 shows as 21.
                String detail = mFormatter.format( (int) mAboveCurrentValue );
                mAboveIconDetailTextListViewItem = mFactory.getIconDetailTextListViewItem(convertView, title, detail, R.color.wink_blue, 0, 0);

                return mAboveIconDetailTextListViewItem;
            } else if (position == 1) {
                // The picker starts at the current value dropped to whole degrees, bounded by this
                // alert's range.
                NumberPickerListViewItem item = mFactory.getNumberPickerListViewItem(convertView, Math.round((long) mAboveCurrentValue), mAboveMinValue, mAboveMaxValue, mFormatter);

                item.setDisplayValues(getAboveDisplayValues());

                item.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        String detail = mFormatter.format(newVal);
                        mAboveIconDetailTextListViewItem.setSubtitle(detail);
                        // The picked value is kept in the display unit. Done converts it and sends
                        // it, and a later loadContent leaves it in place.
                        mAboveCurrentValue = newVal;
                    }
                });

                return item;
            } else if (position == 2) {

                String title = getString(R.string.temperature_alerts_below);
                String detail = mFormatter.format( (int) mBelowCurrentValue );
                mBelowIconDetailTextListViewItem = mFactory.getIconDetailTextListViewItem(convertView, title, detail, R.color.wink_blue, 0, 0);

                return mBelowIconDetailTextListViewItem;

            } else {
                // position == 3
                NumberPickerListViewItem item = mFactory.getNumberPickerListViewItem(convertView, Math.round((long) mBelowCurrentValue), mBelowMinValue, mBelowMaxValue, mFormatter);

                item.setDisplayValues(getBelowDisplayValues());

                item.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        String detail = mFormatter.format(newVal);
                        mBelowIconDetailTextListViewItem.setSubtitle(detail);
                        mBelowCurrentValue = newVal;
                    }
                });


                return item;
            }

        }

        @Override
        public String getRowViewType(int position) {
            // Rows 0 and 2 share the label view type and rows 1 and 3 share the picker type, so a
            // recycled view is reused only for a row of the same kind.
            if (position == 0 || position == 2) {
                return "IconTextDetailListViewItem-Horiz";
            }

            return "NumberPickerListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            // These two type names must match every value that getRowViewType can return.
            return new String[] {"IconTextDetailListViewItem-Horiz", "NumberPickerListViewItem"};
        }

    }


    /**
     * The private constructor means only the enclosing fragment can create this formatter, which
     * it does in onCreate.
     */
    public class DegreesNumberFormatter implements NumberPicker.Formatter {

        private DegreesNumberFormatter() {
        }

        @Override
        public String format(int value) {
            String formatted;
            if (mIsTemperatureUnitFahrenheit) {
                // The HTML entity is decoded to a degree sign, so 58 formats as "58 ° F", with a
                // space on each side of the sign.
                formatted = String.format("%d &#176; %s", value, "F");
            } else {
                formatted = String.format("%d &#176; %s", value, "C");
            }
            return Html.fromHtml(formatted).toString();
        }
    }

}
