/*
 * Lets the user pick one of three alarm modes for a lock and sends the choice to the device. Row
 * positions map to fixed values: 0 to alert, 1 to tamper, 2 to forced_entry. getRowView uses that
 * mapping to check the row matching the lock's current alarm_mode, and onItemClick uses it to send
 * the chosen value through updateState with the inherited response handler. A second section shows
 * a single line of explanation text below the options.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * UI for selection of the alarmMode
 */
public class LockAlarmModeFragment extends DeviceSettingsFragment {
    @Override
    public void createSections() {
        addSection(new AlarmModeSection(getActivity()));
        addSection(new AlarmModeExplanationSection(getActivity()));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_alarm_mode));
    }
    
    /**
     * Casts the shared device to a Lock; it is null until the device is loaded, and the option
     * rows depend on it.
     */
    public Lock getLock() { return (Lock)mDevice; }

    public class AlarmModeSection extends Section {
        public AlarmModeSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "RadioButtonListViewItem" };
        }

        @Override
        public String getRowViewType(int position) {
            return "RadioButtonListViewItem";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Shows the three options only once a lock is available, because building a row reads
            // the lock's state.
            return (getLock() != null) ? 3 : 0;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            RadioButtonListViewItem item = null;
            
            // The position-to-value mapping here must match the one in onItemClick; if they
            // differed, the checked row would not match what was sent.
            String value = getLock().getDisplayStringValue("alarm_mode");
            if (position == 0) {
            	item = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_mode_value_activity);
                // A null or unrecognised alarm_mode leaves every row unchecked.
                if (value != null && value.equals("alert")) {
                    setItemChecked(position, true);
                }
            } else if (position == 1) {
            	item = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_mode_value_tamper);
                if (value != null && value.equals("tamper")) {
                    setItemChecked(position, true);
                }
            } else if (position == 2) {
            	item = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_mode_value_forced_entry);
                if (value != null && value.equals("forced_entry")) {
                    setItemChecked(position, true);
                }
            }
            
            return item;
        }
        
        @Override
        public void onItemClick(boolean longClick, int position) {
            if (getLock() != null) {
            	// The tapped row is checked at once, before the device answers the update.
            	setItemChecked(position, true);
            	
                String desiredAlarmMode = null;
                if (position == 0) {
                    desiredAlarmMode = "alert";
                } else if (position == 1) {
                	desiredAlarmMode = "tamper";
                } else if (position == 2) {
                	desiredAlarmMode = "forced_entry";
                }
                
                // The desired state is reset to a fresh ObjectState before alarm_mode is set, so
                // only this value is placed in the new desired state.
                getLock().setDesiredState(new ObjectState());
                getLock().setState("alarm_mode", desiredAlarmMode);
                getLock().updateState(mContext, mResponseHandler);
            }
        }
        
        @Override
        public int getChoiceMode() {
            // Single-choice mode, so at most one alarm mode appears selected at a time.
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    public class AlarmModeExplanationSection extends Section {
        public AlarmModeExplanationSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Horiz" };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }
        
        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
        
        @Override
        public int getRowCount() {
            return 1;
        }
        
        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {        
            // Explanation text is drawn in light slate on a transparent background rather than as
            // a normal row.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_alarm_mode_text));
            item.setBackground(R.color.transparent);
            item.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return item;
        }
    }
}
