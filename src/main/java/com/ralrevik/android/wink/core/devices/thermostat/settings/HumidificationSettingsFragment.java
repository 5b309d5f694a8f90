/*
 * Builds a settings list for a thermostat's humidifier and dehumidifier, edits the thermostat's
 * state in memory, and sends all changes at once when Done is pressed. onViewCreated loads the
 * thermostat from the object_id argument, reads the allowed set point ranges and offset choices
 * from its capabilities into fields, creates the picker formatters and sets up the action bar.
 * createSections adds two sections. Their row counts depend on the capabilities and the current
 * mode, so a mode change calls notifyDataSetChanged to add or remove rows. Each picker writes the
 * chosen value with setState and refreshes the subtitle of the detail row built just before it. On
 * Done, update sends the state, and a success persists the device and closes the screen.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SliderViewListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.client.HttpResponseException;

import net.simonvt.numberpicker.NumberPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HumidificationSettingsFragment extends SectionalListFragment {

    /**
     * Loaded in onViewCreated; the sliders and pickers change its state locally, and nothing is
     * sent until Done calls update.
     */
    public Thermostat mThermostat;
    public HumidityFormatter mHumidityFormatter;
    public DeHumidityFormatter mDeHumidityFormatter;
    public DeHumidityOvercoolFormatter mDeHumidityOvercoolFormatter;
    /**
     * Allowed overcool offsets taken from the capability's choices; the overcool picker's
     * positions are indices into this array. It stays null if the capability lacks the field.
     */
    public Double[] mDeHumidityOvercoolRange;
    /**
     * Allowed dehumidifier set points as fractions, taken from the capability's choices; the
     * dehumidifier picker's positions are indices into this array.
     */
    public Double[] mDeHumiditySetPointRange;
    /**
     * Humidifier picker bounds in whole percent, from the capability's fractional range times 100;
     * they stay 0 when the field is absent.
     */
    public int mHumiditySetPointStart;
    public int mHumiditySetPointEnd;

    public static final Logger log = LoggerFactory.getLogger(HumidificationSettingsFragment.class);

    @Override
    public void createSections() {
        // Humidification rows are listed first, dehumidification rows second.
        addSection(new HumidificationSection(getActivity()));
        addSection(new DehumidificationSection(getActivity()));
    }

    /**
     * Maps a picker position in mDeHumidityOvercoolRange to a label. A position outside the array
     * gives "". For "f" the value is scaled by 9/5 with no 32 added, so 1.5 becomes "2.7° F".
     * Html.fromHtml turns &#176; into the degree sign.
     */
    public final String getFormattedTemperature(int value) {
        // Guards the array access; formatters and listeners may pass any picker position.
        if (value > -1 && value < mDeHumidityOvercoolRange.length) {
            String unit = User.getPreferredUnits().getTemperatureUnit();
            double temperatureValue;
            if ("f".equals(unit)) {
                final String format = "%.1f&#176; %s";
                temperatureValue = mDeHumidityOvercoolRange[value] * 9 / 5.0d;
                unit = "F";
                return Html.fromHtml(String.format(format, temperatureValue, unit)).toString();
            } else {
                final String format = "%.1f&#176; %s";
                temperatureValue = mDeHumidityOvercoolRange[value];
                unit = "C";
                return Html.fromHtml(String.format(format, temperatureValue, unit)).toString();
            }
        }
        return "";
    }

    /**
     * Returns the position in choices whose value is nearest to value.
     */
    private int indexOfNearestChoice(Double[] choices, double value) {
        // Starts from position 0, so an empty array returns 0 without any comparison. Because the
        // comparison is strict, a tie keeps the earlier position. For example, choices {1.0, 1.5,
        // 2.0} and value 1.6 give distances 0.6, 0.1 and 0.4, so 1 is returned.
        int best = 0;
        for (int i = 1; i < choices.length; i++) {
            if (Math.abs(choices[i] - value) < Math.abs(choices[best] - value)) {
                best = i;
            }
        }
        return best;
    }

    public class HumidificationSection extends Section {
        public IconTextDetailListViewItem mHumiditySetpointItem;

        public HumidificationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup container) {
            return mFactory.getHeaderListViewItem(convertView, R.string.humidification_settings);
        }

        @Override
        public int getRowCount() {
            // With no humidifier_mode capability the section shows no rows. In mode "on" it shows
            // the slider, the set point label and its picker; any other mode shows only the
            // slider.
            if (mThermostat.getCapabilities() == null || mThermostat.getCapabilities().getFieldType("humidifier_mode") == null) {
                return 0;
            } else if ("on".equals(mThermostat.getDisplayStringValue("humidifier_mode"))) {
                return 3;
            } else {
                return 1;
            }
        }

        @Override
        public View getRowView(final int index, View convertView, ViewGroup container) {
            if (index == 0) {
                // The three options map to the modes "on", "off" and "auto". notifyDataSetChanged
                // makes the list ask getRowCount again, so the set point rows appear or disappear
                // with the mode.
                SliderViewListViewItem item = mFactory.getSliderViewListViewItem(convertView, new int[]{R.string.manual, R.string.off, R.string.window_protect}, SliderView.Style.HORIZ_BUBBLE_SMALL, new SliderView.OptionClickListener() {
                    @Override
                    public void onOptionClick(int option) {
                        mThermostat.setState("humidifier_mode", option == 0 ? "on" : option == 1 ? "off" : "auto");
                        notifyDataSetChanged();
                    }
                });
                // Any mode other than "on" or "off", including "auto" or no value, selects the
                // third option.
                int option = 1;
                if ("on".equals(mThermostat.getDisplayStringValue("humidifier_mode"))) {
                    option = 0;
                } else if ("off".equals(mThermostat.getDisplayStringValue("humidifier_mode"))) {
                    option = 1;
                } else {
                    option = 2;
                }
                item.setSelectedOption(option);
                return item;
            } else if (index == 1) {
                // Kept in a field so the picker in the next row can update this subtitle when the
                // value changes.
                mHumiditySetpointItem = mFactory.getIconTextListViewItem(convertView, getString(R.string.humidity_setpoint), 0, 0);
                // The stored fraction is shown as a whole percent, truncated: 0.4 gives "40%".
                String label = String.format("%d%%", (int) (mThermostat.getDisplayDoubleValue("humidifier_set_point") * 100));
                mHumiditySetpointItem.setSubtitle(label);
                mHumiditySetpointItem.setSubtitleColorRes(R.color.wink_blue);
                return mHumiditySetpointItem;
            } else {
                // This picker works in whole percents: the start value and both bounds are the
                // stored fractions times 100.
                NumberPickerListViewItem item = mFactory.getNumberPickerListViewItem(convertView, (int) (mThermostat.getDisplayDoubleValue("humidifier_set_point") * 100), mHumiditySetPointStart, mHumiditySetPointEnd, mHumidityFormatter);
                item.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        mHumiditySetpointItem.setSubtitle(String.format("%d%%", newVal));
                        // Converts back to a fraction before storing: 40 becomes 0.4.
                        mThermostat.setState("humidifier_set_point", newVal / 100d);
                    }
                });
                return item;
            }
        }

        @Override
        public String[] getRowViewTypes() {
            // Entries follow row positions, so getRowViewType gives each row its own view type.
            return new String[]{
                    "SliderViewListViewItem",
                    "IconTextDetailListViewItem-Horiz",
                    "NumberPickerListViewItem"};
        }

        @Override
        public String getRowViewType(int index) {
            return getRowViewTypes()[index];
        }
    }

    public class DehumidificationSection extends Section {
        public IconTextDetailListViewItem mDehumiditySetpointItem, mCoolToHumidityItem;

        public DehumidificationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup container) {
            return mFactory.getHeaderListViewItem(convertView, R.string.dehumidification_settings);
        }

        @Override
        public int getRowCount() {
            // Same rule as the humidifier: no capability shows nothing, "on" shows all five rows,
            // and any other mode shows only the slider.
            if (mThermostat.getCapabilities() == null || mThermostat.getCapabilities().getFieldType("dehumidifier_mode") == null) {
                return 0;
            } else if ("on".equals(mThermostat.getDisplayStringValue("dehumidifier_mode"))) {
                return 5;
            } else {
                return 1;
            }
        }

        @Override
        public View getRowView(final int index, View convertView, ViewGroup container) {
            if (index == 0) {
                SliderViewListViewItem item = mFactory.getSliderViewListViewItem(convertView, new int[]{R.string.on, R.string.off}, SliderView.Style.HORIZ_BUBBLE, new SliderView.OptionClickListener() {
                    @Override
                    public void onOptionClick(int option) {
                        mThermostat.setState("dehumidifier_mode", option == 0 ? "on" : "off");
                        notifyDataSetChanged();
                    }
                });
                // Any mode other than "on" selects the second option, "off".
                item.setSelectedOption(!"on".equals(mThermostat.getDisplayStringValue("dehumidifier_mode")) ? 1 : 0);
                return item;
            } else if (index == 1) {
                // Kept so the overcool picker at the next position can update this subtitle.
                mCoolToHumidityItem = mFactory.getIconTextListViewItem(convertView, getString(R.string.cool_to_humidity), 0, 0);
                String subtitle = TempUtil.formattedTemperature(mThermostat.getDisplayDoubleValue("dehumidify_overcool_offset"));
                mCoolToHumidityItem.setSubtitle(subtitle);
                mCoolToHumidityItem.setSubtitleColorRes(R.color.wink_blue);
                return mCoolToHumidityItem;
            } else if (index == 2) {
                // With no choices the picker bounds would run from 0 to -1, so an error row is
                // shown instead.
                if (mDeHumidityOvercoolRange == null || mDeHumidityOvercoolRange.length == 0) {
                    return mFactory.getTextListViewItem(convertView, R.string.error);
                }
                // Picker positions are indices into mDeHumidityOvercoolRange. The position of the
                // stored offset is passed as the starting position.
                NumberPickerListViewItem item = mFactory.getNumberPickerListViewItem(convertView, indexOfNearestChoice(mDeHumidityOvercoolRange, mThermostat.getDisplayDoubleValue("dehumidify_overcool_offset")), 0, mDeHumidityOvercoolRange.length - 1, mDeHumidityOvercoolFormatter);
                item.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Only positions inside the choices array are used; other positions change
                        // nothing.
                        if (newVal > -1 && newVal < mDeHumidityOvercoolRange.length) {
                            mCoolToHumidityItem.setSubtitle(getFormattedTemperature(newVal));
                            // Stores the chosen offset value itself, not its picker position.
                            mThermostat.setState("dehumidify_overcool_offset", mDeHumidityOvercoolRange[newVal]);
                        }
                    }
                });
                return item;
            } else if (index == 3) {
                // Kept so the set point picker at the last position can update this subtitle.
                mDehumiditySetpointItem = mFactory.getIconTextListViewItem(convertView, getString(R.string.humidity_setpoint), 0, 0);
                // The stored fraction times 100, truncated: 0.55 gives "55%".
                String mSubtitle = String.format("%d%%", (int) (100 * mThermostat.getDisplayDoubleValue("dehumidifier_set_point")));
                mDehumiditySetpointItem.setSubtitle(mSubtitle);
                mDehumiditySetpointItem.setSubtitleColorRes(R.color.wink_blue);
                return mDehumiditySetpointItem;
            } else {
                // Same guard as the overcool picker: without choices an error row replaces the
                // picker.
                if (mDeHumiditySetPointRange == null || mDeHumiditySetPointRange.length == 0) {
                    return mFactory.getTextListViewItem(convertView, R.string.error);
                }
                NumberPickerListViewItem item = mFactory.getNumberPickerListViewItem(convertView, indexOfNearestChoice(mDeHumiditySetPointRange, mThermostat.getDisplayDoubleValue("dehumidifier_set_point")), 0, mDeHumiditySetPointRange.length - 1, mDeHumidityFormatter);
                item.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal > -1 && newVal < mDeHumiditySetPointRange.length) {
                            // The label is rounded rather than truncated, so it matches the
                            // DeHumidityFormatter label for the same position.
                            mDehumiditySetpointItem.setSubtitle(String.format("%d%%", (int) Math.round(mDeHumiditySetPointRange[newVal] * 100)));
                            mThermostat.setState("dehumidifier_set_point", mDeHumiditySetPointRange[newVal]);
                        }
                    }
                });
                return item;
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "SliderViewListViewItem",
                    "IconTextDetailListViewItem-Horiz",
                    "NumberPickerListViewItem",
                    "IconTextDetailListViewItem-Horiz",
                    "NumberPickerListViewItem"};
        }

        @Override
        public String getRowViewType(int index) {
            return getRowViewTypes()[index];
        }
    }

    /**
     * The humidifier picker already works in percents, so 40 is shown as "40%".
     */
    public class HumidityFormatter implements NumberPicker.Formatter {
        private HumidityFormatter() {
        }

        @Override
        public String format(int i) {
            return String.format("%d%%", i);
        }
    }

    /**
     * Shows the choice at position i as a rounded percent, for example 0.55 as "55%"; positions
     * outside the array give "".
     */
    public class DeHumidityFormatter implements NumberPicker.Formatter {
        private DeHumidityFormatter() {
        }

        @Override
        public String format(int i) {
            if (i > -1 && i < mDeHumiditySetPointRange.length) {
                return String.format("%d%%", (int) Math.round(mDeHumiditySetPointRange[i] * 100));
            }
            return "";
        }
    }

    public class DeHumidityOvercoolFormatter implements NumberPicker.Formatter {
        private DeHumidityOvercoolFormatter() {
        }

        @Override
        public String format(int i) {
            // Uses the same formatting as the overcool subtitle, so the picker label and the
            // subtitle match.
            return getFormattedTemperature(i);
        }
    }

    public final void initActionBar() {
        // Hides the activity's own bar and uses this fragment's configurable bar, titled with the
        // thermostat's name.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mThermostat.getName());
        mActionBar.setSubTitle(getString(R.string.humidification_settings));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                // Closes the screen without sending; edits held only in mThermostat are not sent.
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // Shows progress and hides both buttons while the update request runs; onFailure
                // shows them again.
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);
                mThermostat.update(getActivity(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice device) {
                        // Work is done only while isPresent() is true. The returned device is
                        // persisted before the screen closes.
                        if (isPresent()) {
                            device.persist(getActivity());
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        // Restores the bar's buttons so the user can retry or cancel.
                        if (isPresent()) {
                            mActionBar.showProgress(false);
                            mActionBar.setLeftVisible(true);
                            mActionBar.setRightVisible(true);
                            if (t instanceof HttpResponseException) {
                                HttpResponseException httpResponseException = (HttpResponseException) t;
                                // A 404 status closes the screen. The failure toast below is shown
                                // for every failure, including this one.
                                if (httpResponseException.getStatusCode() == 404) {
                                    getActivity().finish();
                                }
                            }
                            Utils.showToast(getContext(), R.string.failure_general, false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thermostat is found by the object_id argument, which must be set when the fragment
        // is created.
        mThermostat = Thermostat.retrieve(getArguments().getString("object_id"));
        mHumidityFormatter = new HumidityFormatter();
        mDeHumidityFormatter = new DeHumidityFormatter();
        mDeHumidityOvercoolFormatter = new DeHumidityOvercoolFormatter();

        // Each capability value is read only when its field is present; otherwise the field keeps
        // its default, and a null choices array leads to error rows.
        if (mThermostat.getCapabilities().hasField("humidifier_set_point")) {
            double[] minMax = mThermostat.getCapabilities().getFieldType("humidifier_set_point").getDoubleRange();
            // For example, a range of 0.1 to 0.5 gives picker bounds 10 and 50.
            mHumiditySetPointStart = (int) (minMax[0] * 100);
            mHumiditySetPointEnd = (int) (minMax[1] * 100);
        }
        if (mThermostat.getCapabilities().hasField("dehumidify_overcool_offset")) {
            mDeHumidityOvercoolRange = mThermostat.getCapabilities().getFieldType("dehumidify_overcool_offset").getDoubleChoices();
        }
        if (mThermostat.getCapabilities().hasField("dehumidifier_set_point")) {
            mDeHumiditySetPointRange = mThermostat.getCapabilities().getFieldType("dehumidifier_set_point").getDoubleChoices();
        }
        // Runs last because the bar's title uses the thermostat loaded above.
        initActionBar();
    }
}
