/*
 * Lets the user set a thermostat's "accelerometer_enable" flag, shown as tap, and its
 * "setpoint_increment_value", behind a custom action bar whose Done button sends both to the
 * server. onViewCreated loads the thermostat from the "object_id" argument, copies both values
 * into fields and then sets up the action bar; the two sections draw from those fields. The switch
 * and picker listeners only write the fields, so nothing reaches the device until
 * saveConfiguration runs from Done. The increment is divided by 5 on load and multiplied by 5 on
 * save, so the picker works in the range 1 to 5.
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
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ThermostatTapConfigFragment extends SectionalListFragment {


    /**
     * Built in initThermostat; it reads mTemperatureUnit each time it formats, so setting the unit
     * after constructing the formatter still works.
     */
    public DegreesNumberFormatter mFormatter;
    public String mTemperatureUnit;
    public boolean mTapEnabled = false;
    /**
     * Holds the picker value in the range 1 to 5, not the device value: a stored 10 loads as 2 and
     * saves back as 10.
     */
    public long mSetPointIncrementValue;
    public Thermostat mThermostat;
    public ThermostatTapInfoSection mInfoSection;

    @Override
    public void createSections() {
        // The info text comes before the switch and picker section.
        mInfoSection = new ThermostatTapInfoSection(getActivity());
        addSection(mInfoSection);
        addSection(new NumberPickerSection(getActivity()));
    }

    /**
     * Remove the floating action bar and replace it with a custom one
     */
    public final void initActionBar() {
        // Hide the extra bars
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        // The activity may have no support action bar, so it is hidden only when present.
        if (bar != null) {
            bar.hide();
        }
        // Set a custom layout to the floating action bar instead
        mActionBar.setVisibility(View.VISIBLE);
        // Needs mThermostat, which is why onViewCreated calls initThermostat before this method.
        mActionBar.setTitle(mThermostat.getName());
        mActionBar.setSubTitle(getString(R.string.tap_configuration));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Closing here discards any edits, because the fields have not been sent anywhere
                // yet.
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // Shows progress and hides both buttons while saving. onFailure restores the
                // buttons, and on success the activity finishes.
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);
                saveConfiguration();
            }

            @Override
            public void onEdit() {

            }
        });
    }

    public final void initThermostat(String objectId) {
        mThermostat = Thermostat.retrieve(objectId);

        // Falls back to false when the flag is missing, so the picker row stays hidden.
        mTapEnabled = mThermostat.getDisplayBooleanValue("accelerometer_enable", false);
        UnitConfiguration unitConfig = User.getPreferredUnits();
        mFormatter = new DegreesNumberFormatter();
        // Integer division into the picker's steps of 5, e.g. a stored 15 becomes 3.
        mSetPointIncrementValue = mThermostat.getDisplayLongValue("setpoint_increment_value") / 5;
        mTemperatureUnit = unitConfig.getTemperatureUnit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thermostat must be loaded first, since initActionBar uses its name for the title.
        initThermostat(getArguments().getString("object_id"));
        initActionBar();
    }

    public class ThermostatTapInfoSection extends Section {

        public ThermostatTapInfoSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View reuseView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(reuseView, R.string.blank);
        }

        @Override
        public View getRowView(int position, View reuseView, ViewGroup parent) {
            String explanation = getString(R.string.ac_config_tap_explaination);
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(reuseView, explanation);
            item.setBackground(R.color.transparent);
            item.setTitleColor(ThermostatTapConfigFragment.this.getResources().getColor(R.color.wink_light_slate));
            return item;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    public class NumberPickerSection extends Section {

        public NumberPickerSection(Context context) {
            super(context);
        }

        public final String[] getDisplayValues() {
            List<String> displayValues = new ArrayList<>();
            // Gives labels for picker values 1 to 5: "1 ° F" to "5 ° F" in Fahrenheit, or 0.5 to
            // 2.5 degrees in Celsius.
            for (int i = 1; i <= 5; i++) {
                displayValues.add(mFormatter.format(i));
            }
            return displayValues.toArray(new String[displayValues.size()]);
        }

        @Override
        public View getHeaderView(View reuseView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(reuseView, R.string.blank);
        }

        @Override
        public int getRowCount() {
            // The picker row exists only while tap is enabled, so the switch listener's refresh
            // adds or removes it.
            return mTapEnabled ? 2 : 1;
        }

        @Override
        public View getRowView(int position, View reuseView, ViewGroup parent) {
            if (position == 0) {
                String title = getString(R.string.enable_tap);
                return mFactory.getSwitchListViewItem(reuseView, title, mTapEnabled, mOnCheckedChangeListener);
            } else {
                // Math.round widens the long to float and returns an int, which becomes the
                // picker's start value within its bounds of 1 to 5.
                NumberPickerListViewItem numberPickerListViewItem = mFactory.getNumberPickerListViewItem(reuseView, Math.round(mSetPointIncrementValue), 1, 5, mFormatter);
                numberPickerListViewItem.setDisplayValues(getDisplayValues());
                numberPickerListViewItem.setOnValueChangeListener(mOnValueChangeListener);
                numberPickerListViewItem.setVisibility(mTapEnabled ? View.VISIBLE : View.GONE);
                return numberPickerListViewItem;
            }
        }

        @Override
        public String getRowViewType(int position) {
            return position == 0 ? "SwitchListViewItem" : "NumberPickerListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem", "NumberPickerListViewItem"};
        }

    }

    public NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // Stores the picker value (1 to 5); saveConfiguration converts it back to the device
            // value.
            mSetPointIncrementValue = newVal;
        }
    };

    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
            // Only the field changes here; the refresh re-counts rows so the picker appears or
            // disappears.
            mTapEnabled = enabled;
            notifyDataSetChanged();
        }
    };

    public final void saveConfiguration() {
        // Nothing is sent unless isPresent() holds.
        if (!isPresent()) {
            return;
        }

        // The enable flag is always written, but the increment is written only while tap is
        // enabled, so a disabled save leaves it out of the desired state.
        mThermostat.getDesiredState().setValue("accelerometer_enable", mTapEnabled);
        if (mTapEnabled) {
            // The picker works in steps of 5; the device expects the raw value
            mThermostat.getDesiredState().setValue("setpoint_increment_value", mSetPointIncrementValue * 5);
        }

        mThermostat.updateState(getActivity(), new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String failureMsg) {
                super.onFailure(throwable, failureMsg);
                if (isPresent()) {
                    // Re-enables both buttons so the user can try Done again or cancel.
                    Utils.showToast(ThermostatTapConfigFragment.this.getContext(), R.string.failure_server, false);
                    mActionBar.showProgress(false);
                    mActionBar.setLeftVisible(true);
                    mActionBar.setRightVisible(true);
                }
            }

            @Override
            public void onSuccess(WinkDevice winkDevice) {
                super.onSuccess(winkDevice);
                if (isPresent()) {
                    // Persists the device returned by the server before closing the screen.
                    winkDevice.persist(getActivity());
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * It is an inner class, so it can read mTemperatureUnit; its private constructor limits
     * creation to the enclosing fragment.
     */
    public class DegreesNumberFormatter implements NumberPicker.Formatter {

        private DegreesNumberFormatter() {
        }

        @Override
        public String format(int i) {
            // Any unit other than exactly "f" is treated as Celsius, where each step is half a
            // degree, e.g. i = 3 gives "1.5" before the degree sign and "C".
            String degrees = "f".equals(mTemperatureUnit) ?
                    String.format("%d &#176; %s", i, "F") :
                    String.format("%.1f &#176; %s", (i * 0.5), "C");

            // fromHtml turns the &#176; entity into a degree sign, and toString drops the markup.
            return Html.fromHtml(degrees).toString();
        }
    }
}
