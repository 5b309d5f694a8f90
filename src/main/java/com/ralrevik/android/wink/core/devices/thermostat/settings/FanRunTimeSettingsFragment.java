/*
 * Lets the user set how many minutes per hour the thermostat fan circulates air, in 5-minute
 * steps. onViewCreated loads the thermostat, converts its "fan_run_time" capability range from
 * seconds to minutes, seeds the selected minutes and sets up the fragment's own action bar. The
 * section shows a summary row and a number picker whose values are step indexes, minutes divided
 * by 5. Picker changes update mMinuteValue and the summary, and Done writes mMinuteValue × 60
 * seconds locally and to the device, closing on success.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.client.HttpResponseException;

import net.simonvt.numberpicker.NumberPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanRunTimeSettingsFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(FanRunTimeSettingsFragment.class);

    /**
     * Bounds in minutes; a capability range of, say, [0, 3600] seconds gives 0 and 60.
     */
    public int mRangeStartMinutes;
    public int mRangeEndMinutes;
    /**
     * The chosen run time in minutes, a multiple of 5; Done converts it to seconds.
     */
    public int mMinuteValue;
    public Thermostat mThermostat;

    @Override
    public void createSections() {
        addSection(new FanRunTimeSection(getActivity()));
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        mThermostat = Thermostat.retrieve(getArguments().getString("object_id"));
        // Integer division truncates, so 90 seconds becomes 1 minute.
        mRangeStartMinutes = mThermostat.getCapabilities().getFieldType("fan_run_time").getIntRange()[0] / 60;
        mRangeEndMinutes = mThermostat.getCapabilities().getFieldType("fan_run_time").getIntRange()[1] / 60;
        // start from the value the picker initially shows
        mMinuteValue = mThermostat.getDisplayIntegerValue("fan_run_time") / 300 * 5;
        initActionBar();
    }

    public final void initActionBar() {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The platform bar is hidden so that the fragment's own mActionBar takes its place.
            actionBar.hide();
        }

        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mThermostat.getName());
        mActionBar.setSubTitle(getString(R.string.air_circulation_time));

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // Progress shows and both buttons hide until the request answers, blocking a
                // second submit.
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);

                // The local state is updated in seconds before the request is made.
                mThermostat.setState("fan_run_time", mMinuteValue * 60);
                mThermostat.updateDesiredState(getActivity(), "fan_run_time",
                        mMinuteValue * 60,
                        new WinkDevice.ResponseHandler() {
                            @Override
                            public void onFailure(Throwable t, String errorMessage) {
                                // Callbacks can arrive after the fragment is gone, so UI work
                                // waits on isPresent.
                                if (isPresent()) {
                                    mActionBar.showProgress(false);
                                    mActionBar.setLeftVisible(true);
                                    mActionBar.setRightVisible(true);

                                    // the device no longer exists, so close this screen
                                    if (t instanceof HttpResponseException) {
                                        HttpResponseException hre = (HttpResponseException) t;
                                        if (hre.getStatusCode() == 404) {
                                            getActivity().finish();
                                        }
                                    }
                                    // The toast follows every failure, including the 404 case
                                    // after finish was called.
                                    Utils.showToast(getContext(), R.string.failure_general, false);
                                }
                            }

                            @Override
                            public void onSuccess(WinkDevice d) {
                                if (isPresent()) {
                                    // The device returned by the server is saved before the screen
                                    // closes.
                                    d.persist(getActivity());
                                    getActivity().finish();
                                }
                            }
                        });

            }

            @Override
            public void onEdit() {

            }
        });
    }

    public class FanRunTimeSection extends Section {

        public IconTextDetailListViewItem mMinuteIconDetailTextListViewItem;

        public FanRunTimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Row 0 is the summary and row 1 is the picker, matching the order of getRowViewTypes.
            return 2;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz", "NumberPickerListViewItem"};
        }

        @Override
        public String getRowViewType(int index) {
            return getRowViewTypes()[index];
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            if (index == 0) {
                // Kept in a field so that the picker's listener can update this row's subtitle.
                mMinuteIconDetailTextListViewItem = mFactory.getIconTextListViewItem(convertView,
                        getString(R.string.air_circulation_time), 0, 0);
                String minutesPerHour = String.format(getString(R.string.min_per_hour),
                        mThermostat.getDisplayIntegerValue("fan_run_time") / 60);
                mMinuteIconDetailTextListViewItem.setSubtitle(minutesPerHour);
                mMinuteIconDetailTextListViewItem.setSubtitleColorRes(R.color.wink_blue);
                return mMinuteIconDetailTextListViewItem;
            }
            // The picker works in step indexes: start = seconds / 300 and bounds = minutes / 5, so
            // a 0–60 minute range gives indexes 0–12.
            NumberPickerListViewItem nplvi = mFactory.getNumberPickerListViewItem(convertView,
                    mThermostat.getDisplayIntegerValue("fan_run_time") / 300, mRangeStartMinutes / 5,
                    mRangeEndMinutes / 5, new MinuteFormatter());
            nplvi.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    // Step 4 gives 20 minutes, which is saved as 1200 seconds.
                    int minutes = newValue * 5;
                    mMinuteIconDetailTextListViewItem.setSubtitle(String.format(getString(R.string.min_per_hour), minutes));
                    // Only this field changes; nothing is sent until Done.
                    mMinuteValue = minutes;
                }
            });
            return nplvi;
        }
    }

    public class MinuteFormatter implements NumberPicker.Formatter {
        /**
         * Although private, it is still reachable from FanRunTimeSection, since both classes are
         * nested in the same top-level class.
         */
        private MinuteFormatter() {}

        @Override
        public String format(int value) {
            // Turns a step index into the minutes shown, so index 3 reads "15".
            return String.valueOf(value * 5);
        }
    }

}
