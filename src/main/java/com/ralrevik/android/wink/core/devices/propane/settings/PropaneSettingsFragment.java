/*
 * Settings screen for a propane tank that adds two tare rows to the shared settings section list.
 * createSections adds, in order: the base header, device info and notification sections, an
 * explanatory text row, a tare value row, and then location and the users, help and delete
 * sections. Both inner sections read the tank from mDevice and show their row only while it is
 * non-null. Tapping the tare row opens PropaneTareChangeActivity with the tank id under
 * "object_id", the extra that activity reads.
 */
package com.ralrevik.android.wink.core.devices.propane.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.propane.activity.PropaneTareChangeActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class PropaneSettingsFragment extends SettingsFragment {

    /**
     * Casts the base class's mDevice. This is null while no device is set, and both sections check
     * that before showing rows.
     */
    public final PropaneTank getPropaneTank() {
        return (PropaneTank) mDevice;
    }

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addNotificationSection();
        addSection(new TareExplanationSection(getActivity()));
        addSection(new TareSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    /**
     * One gray text row from R.string.propane_settings_tare_text, under a short header.
     */
    public class TareExplanationSection extends Section {
        public TareExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Returns zero rows while there is no tank, so getRowView is only asked for rows once
            // the device exists.
            return (getPropaneTank() != null) ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem itemView = mFactory.getTextListViewItem(convertView, R.string.propane_settings_tare_text);
            itemView.setBackground(R.color.light_gray);
            return itemView;
        }

        @Override
        public String getRowViewType(int position) {
            // The same single type that getRowViewTypes lists.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    /**
     * One row that shows the current tare and opens the tare editor.
     */
    public class TareSection extends Section {

        public TareSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return (getPropaneTank() != null) ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // getPropaneTank() is non-null here because getRowCount reports no rows otherwise.
            String title = getString(R.string.propane_settings_tare_label);
            // Shows one decimal then the unit string, such as 20.5 followed by the unit,
            // or nothing when tare is not set.
            String value = (getPropaneTank().tare != null)
                    ? String.format("%.1f %s", getPropaneTank().tare.doubleValue(), getString(R.string.lbs)) : "";
            return mFactory.getIconDetailTextListViewItem(convertView, title, value, R.color.wink_dark_slate, 0, 0);
        }

        @Override
        public void onItemClick(boolean isSelected, int position) {
            Intent intent = new Intent();
            // The key must match the extra name PropaneTareChangeActivity reads in onCreate.
            intent.putExtra("object_id", getPropaneTank().getId());
            intent.setClass(mContext, PropaneTareChangeActivity.class);
            mContext.startActivity(intent);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Enabled so that taps reach onItemClick.
            return true;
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
}
