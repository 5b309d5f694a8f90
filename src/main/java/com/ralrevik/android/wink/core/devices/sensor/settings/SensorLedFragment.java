/*
 * Shows a settings screen with one switch that turns a sensor's LED indicator on or off, followed
 * by an explanation whose text depends on whether the device reports itself as a Dome. onCreate
 * fetches the device from the cache using the "object_key" argument. createSections and the row
 * view then read that device without a null check, so a device must be cached under that key.
 * Toggling the switch sends the new desired state. If the update fails, the switch is flipped
 * back, and a flag stops that revert from being sent as a new change.
 */
package com.ralrevik.android.wink.core.devices.sensor.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class SensorLedFragment extends SectionalListFragment {

    /**
     * Set in onCreate from the cache and shared by createSections and the switch row; the row
     * reads the LED value from it on every redraw.
     */
    public WinkDevice mWinkDevice;

    @Override
    public void createSections() {
        addSection(new LedIndicatorSection(getActivity()));

        // Only the explanation text differs between the two kinds of device; the LED section is
        // the same.
        if (mWinkDevice.isDome()) {
            addSection(new ExplanationSection(getActivity(), getString(R.string.sleepy_sensor_explanation_dome)));
        } else {
            addSection(new ExplanationSection(getActivity(), getString(R.string.sleepy_sensor_explanation_wink)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        final String objectKey = args.getString("object_key");
        // The cast assumes the element cached under this key is a WinkDevice.
        mWinkDevice = (WinkDevice) CacheableApiElement.retrieve(objectKey);
        Utils.setActionBarTitle(getActivity(), getString(R.string.led_indicator));
    }

    public class LedIndicatorSection extends Section {
        /**
         * Set to true just before the switch is reverted after a failed update, so the
         * checked-change callback fired by that revert is swallowed instead of sent to the server.
         */
        public boolean mDisableButton;

        public LedIndicatorSection(final Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            // The switch is checked only when the value equals "on"; any other value, including
            // the "off" fallback passed here, shows it unchecked.
            String value = mWinkDevice.getDisplayStringValue("led_indicator", "off");
            return mFactory.getSwitchListViewItem(recycledView, getString(R.string.led_indicator), "on".equals(value), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // A change caused by reverting the switch after a failed update is not sent again
                    if (mDisableButton) {
                        // Clears the flag after absorbing the revert, so the next toggle by the
                        // user is sent normally.
                        mDisableButton = !mDisableButton;
                    } else {
                        final String state = b ? "on" : "off";
                        mWinkDevice.updateDesiredState(getContext(), "led_indicator", state, new WinkDevice.ResponseHandler() {
                            @Override
                            public void onFailure(Throwable error, String message) {
                                super.onFailure(error, message);
                                // The revert happens only while the activity is still present, and
                                // the cast assumes mContext is a BaseActivity.
                                if (((BaseActivity) mContext).isPresent()) {
                                    Utils.showToast(getContext(), R.string.failure_settings);
                                    mDisableButton = true;
                                    // setChecked fires this listener again; because the flag was
                                    // set on the previous line, that second call only resets the
                                    // flag.
                                    compoundButton.setChecked(!b);
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getRowCount() {
            // The section always has exactly one row, the LED switch.
            return 1;
        }
    }
}
