/*
 * Builds the air conditioner settings screen from sections added in a fixed order: header, device
 * info, a schedule toggle, the AcSettingsSection, location, then users, help and delete.
 * createSections must run before loadContent, because loadContent dereferences mSettingsSection to
 * hand it the loaded device. The toggle section reads the fragment's mDevice directly and writes
 * changes back to it.
 */
package com.ralrevik.android.wink.core.devices.ac.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class AcSettingsFragment extends SettingsFragment {
    /**
     * This field stays null until createSections runs, and it is kept so loadContent can reach the
     * same section instance that is in the list.
     */
    public AcSettingsSection mSettingsSection;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new ScheduleToggleSection(getActivity()));
        addSection(mSettingsSection = new AcSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // The cast assumes the loaded mDevice is an AirConditioner, and the section receives it
        // before the parent's loading runs.
        mSettingsSection.setAirConditioner((AirConditioner) mDevice);
        super.loadContent();
    }

    /**
     * It is an inner, non-static class so that it can read the enclosing fragment's mDevice.
     */
    public class ScheduleToggleSection extends Section {

        public ScheduleToggleSection(Context context) {
            super(context);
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
        public int getRowCount() {
            // The section has no rows while no device is loaded, so the cast and state read in
            // getRowView only happen once mDevice is set.
            return mDevice != null ? 1 : 0;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.notifications);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.disable_all_events);
            final AirConditioner airConditioner = (AirConditioner) mDevice;
            // The switch means "disable all events", so it shows the inverse of schedule_enabled:
            // schedule_enabled true gives a switch that is off.
            boolean value = !airConditioner.getDisplayBooleanValue("schedule_enabled");
            return mFactory.getSwitchListViewItem(convertView, title, value, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The inverse is stored back, and the change is persisted. The list is then
                    // redrawn and update is called with a null handler.
                    airConditioner.setState("schedule_enabled",!b);
                    airConditioner.persist(mContext);
                    notifyDataSetChanged();
                    airConditioner.update(mContext,null);
                }
            });

        }
    }
}
