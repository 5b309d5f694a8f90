/*
 * Settings screen for an energy monitor whose header section holds a single row: a device header
 * view that always shows one fixed image rather than one chosen from the device. addHeaderSection
 * registers that section. The row view is reused when the list hands back a convertView, and it is
 * refilled from mDevice on each call.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.DeviceHeaderView;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class EnergyMonitorSettingsFragment extends SettingsFragment {
    @Override
    public void addHeaderSection() {
        addSection(new MonitorHeaderSection(getActivity()));
    }

    public static class MonitorHeaderView extends DeviceHeaderView {
        public MonitorHeaderView(Context context) {
            super(context);
        }

        /**
         * Ignores the passed device and always shows the same drawable.
         */
        @Override
        public void setDeviceImage(WinkDevice device) {
            setDeviceImage(R.drawable.ic_device_flex_living_selection);
        }
    }

    public class MonitorHeaderSection extends Section {
        public MonitorHeaderSection(Context context) {
            super(context);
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
            // Casts convertView directly, which relies on the list only recycling views of the one
            // row type declared below; when convertView is null a new header view is built.
            MonitorHeaderView headerBox = (MonitorHeaderView) ((convertView != null) ? convertView : new MonitorHeaderView(getContext()));
            headerBox.configureFromDevice(mDevice);
            return headerBox;
        }

        @Override
        public String getRowViewType(int position) {
            return "LockHeaderView";
        }

        /**
         * Must list every value getRowViewType can return; here that is a single type.
         */
        @Override
        public String[] getRowViewTypes() {
            return new String[]{"LockHeaderView"};
        }
    }
}
