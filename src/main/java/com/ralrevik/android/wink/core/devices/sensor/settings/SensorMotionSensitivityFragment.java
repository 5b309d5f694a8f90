/*
 * Lets the user pick one of five motion sensitivity levels for a sensor. onCreate takes the device
 * from the cache along with its list of allowed sensitivity values. The section shows five radio
 * rows only when that list has exactly five entries. The current value is mapped to a row by using
 * options 1 to 4 as band boundaries, and those bands only divide the range cleanly if the list
 * descends. Tapping a row stores the option at that index on the local device, sends it as the
 * desired state, and on success replaces and persists the device.
 */
package com.ralrevik.android.wink.core.devices.sensor.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

public class SensorMotionSensitivityFragment extends SectionalListFragment {

    /**
     * Index i of this list is the value that row i sends. The list stays null when no device was
     * found, which makes getRowCount return 0.
     */
    public List<Double> mSensitivityOptions;
    public WinkDevice mWinkDevice;

    @Override
    public void createSections() {
        addSection(new MotionSensitivitySection(getActivity()));

        // Unlike the LED screen, a missing device falls back to the non-Dome explanation instead
        // of failing.
        if (mWinkDevice != null && mWinkDevice.isDome()) {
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
        mWinkDevice = (WinkDevice) CacheableApiElement.retrieve(objectKey);
        if (mWinkDevice != null) {
            mSensitivityOptions = mWinkDevice.getDoubleChoicesForField("motion_sensitivity");
        }
        Utils.setActionBarTitle(getActivity(), getString(R.string.motion_sensitivity));
    }


    public class MotionSensitivitySection extends Section {
        public MotionSensitivitySection(final Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "RadioButtonListViewItem";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            RadioButtonListViewItem rowView = null;
            // A null sensitivity leaves every row unchecked.
            Double sensitivity = mWinkDevice.getDisplayDoubleValue("motion_sensitivity");
            // Row 0 covers every value above option 1, so option 0 is never compared. With options
            // [1.0, 0.75, 0.5, 0.25, 0.0], a value of 0.6 fails the row 0 test (0.6 is not above
            // 0.75), passes the row 1 test (0.6 ≤ 0.75 and 0.6 > 0.5), and checks row 1.
            if (position == 0) {
                rowView = mFactory.getRadioButtonListViewItem(recycledView, R.string.settings_motion_sensitivity_value_1);
                if (sensitivity != null && sensitivity > mSensitivityOptions.get(1)) {
                    setItemChecked(position, true);
                }
            } else if (position == 1) {
                rowView = mFactory.getRadioButtonListViewItem(recycledView, R.string.settings_motion_sensitivity_value_2);
                if (sensitivity != null && sensitivity <= mSensitivityOptions.get(1) && sensitivity > mSensitivityOptions.get(2)) {
                    setItemChecked(position, true);
                }
            } else if (position == 2) {
                rowView = mFactory.getRadioButtonListViewItem(recycledView, R.string.settings_motion_sensitivity_value_3);
                if (sensitivity != null && sensitivity <= mSensitivityOptions.get(2) && sensitivity > mSensitivityOptions.get(3)) {
                    setItemChecked(position, true);
                }
            } else if (position == 3) {
                rowView = mFactory.getRadioButtonListViewItem(recycledView, R.string.settings_motion_sensitivity_value_4);
                if (sensitivity != null && sensitivity <= mSensitivityOptions.get(3) && sensitivity > mSensitivityOptions.get(4)) {
                    setItemChecked(position, true);
                }
            } else if (position == 4) {
                rowView = mFactory.getRadioButtonListViewItem(recycledView, R.string.settings_motion_sensitivity_value_5);
                // The last band has no lower bound, so any value at or below option 4 checks row
                // 4.
                if (sensitivity != null && sensitivity <= mSensitivityOptions.get(4)) {
                    setItemChecked(position, true);
                }
            }

            // Stays null for positions beyond 4, which getRowCount keeps from being requested.
            return rowView;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledView);
        }

        @Override
        public void onItemClick(boolean headerView, int position) {
            if (mWinkDevice != null) {
                // The row is checked immediately instead of waiting for the server reply.
                setItemChecked(position, true);
                // Updating the local state first means a redraw of the list shows the new choice
                // before the request completes.
                mWinkDevice.setState("motion_sensitivity", mSensitivityOptions.get(position));
                mWinkDevice.updateDesiredState(mContext, "motion_sensitivity", mSensitivityOptions.get(position), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String message) {
                        // On failure only a toast is shown, and the local state set above is kept.
                        Utils.showToast(getContext(), R.string.wink_core_network_server_error_text, false);
                    }

                    @Override
                    public void onSuccess(WinkDevice device) {
                        // The returned device is adopted and persisted to the activity only while
                        // the fragment is still present.
                        if (SensorMotionSensitivityFragment.this.isPresent() && SensorMotionSensitivityFragment.this.isPresent()) {
                            mWinkDevice = device;
                            mWinkDevice.persist(SensorMotionSensitivityFragment.this.getActivity());
                        }
                    }
                });

            }
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public int getRowCount() {
            // Returns 0 unless there are exactly five options, which keeps the get(1) to get(4)
            // calls in getRowView within bounds.
            return mSensitivityOptions == null || mSensitivityOptions.size() != 5 ? 0 : mSensitivityOptions.size();
        }
    }
}
