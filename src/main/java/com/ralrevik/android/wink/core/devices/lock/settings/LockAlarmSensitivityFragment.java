/*
 * Lists five radio rows for the lock's alarm sensitivity, from highest (row 0) to lowest (row 4),
 * and checks the row whose bucket contains the current value. A tap checks that row, turns the row
 * index into a sensitivity of 1.0 down to 0.2 and sends it to the lock through the shared response
 * handler. The bucket edges match the summary row on the alarm and security screen.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class LockAlarmSensitivityFragment extends DeviceSettingsFragment {

    @Override
    public void createSections() {
        addSection(new AlarmSensitivitySection(getActivity()));
    }

    /**
     * Plain cast of the inherited device; null when no device is set, which the row count and
     * click handler check.
     */
    public final Lock getLock() {
        return (Lock) mDevice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_alarm_sensitivity));
    }


    public class AlarmSensitivitySection extends Section {

        public AlarmSensitivitySection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Always five rows while a lock is set, with no check of field support.
            return getLock() != null ? 5 : 0;
        }

        @Override
        public boolean isRowEnabled(int row) {
            // Every row stays clickable, whatever the alarm mode.
            return true;
        }

        @Override
        public int getChoiceMode() {
            // Single choice, so checking one row leaves only that row checked.
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public String getRowViewType(int row) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "RadioButtonListViewItem"
            };
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // A null sensitivity matches no bucket, so no row is checked.
            Double value = getLock().getDisplayDoubleValueAllowNull("alarm_sensitivity");
            RadioButtonListViewItem listViewItem = null;
            if (row == 0) {
                listViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_sensitivity_value_1);
                // Each row checks itself when the value falls in its bucket: above 0.8, (0.6,0.8],
                // (0.4,0.6], (0.2,0.4], then 0.2 or less.
                if (value != null && value > .8) {
                    setItemChecked(row, true);
                }
            } else if (row == 1) {
                listViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_sensitivity_value_2);
                if (value != null && value > .6 && value <= .8) {
                    setItemChecked(row, true);
                }
            } else if (row == 2) {
                listViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_sensitivity_value_3);
                if (value != null && value > .4 && value <= .6) {
                    setItemChecked(row, true);
                }
            } else if (row == 3) {
                listViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_sensitivity_value_4);
                if (value != null && value > .2 && value <= .4) {
                    setItemChecked(row, true);
                }
            } else if (row == 4) {
                listViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_sensitivity_value_5);
                if (value != null && value <= .2) {
                    setItemChecked(row, true);
                }
            }
            return listViewItem;
        }


        @Override
        public void onItemClick(boolean longPress, int row) {
            // Ignores clicks when no lock is set.
            if (getLock() != null) {
                setItemChecked(row, true);
                // Converts the row to a value of one decimal: row 0 gives 5*0.2f*10 = 10, rounded
                // to 10, divided by 10 = 1.0; row 2 gives about 6.0, so 0.6; row 4 gives 0.2.
                // Rounding strips the float error of 0.2f, and each value lands in its own row's
                // bucket.
                Double value = Math.round((5 - row) * .2f * 10) / 10.0d;
                getLock().setState("alarm_sensitivity", value);
                getLock().updateState(mContext, mResponseHandler);
            }
        }
    }

}
