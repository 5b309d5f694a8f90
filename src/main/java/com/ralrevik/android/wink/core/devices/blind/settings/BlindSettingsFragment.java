/*
 * Settings screen for blind devices, built from the shared settings sections plus an orientation
 * entry for devices whose manufacturer is "pella". Tapping that entry opens
 * BlindOrientationSettingsFragment in a wrapper activity, passing the device id and type as
 * arguments.
 */
package com.ralrevik.android.wink.core.devices.blind.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class BlindSettingsFragment extends SettingsFragment {
    @Override
    public void createSections() {
        addHeaderSection();

        addDeviceInfoSections();

        // The orientation section sits between the device info and location sections, and appears
        // only when a device is loaded and its manufacturer string equals "pella" exactly,
        // including case.
        if(mDevice != null && "pella".equals(mDevice.getDeviceManufacturer())) {
            addSection(new OrientationSection(getActivity()));
        }

        addLocationSection();

        addUsersHelpAndDeleteSections();
    }

    /**
     * One tappable row under an orientation header, labelled with the set-orientation text.
     */
    public class OrientationSection extends Section {

        public OrientationSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "IconTextDetailListViewItem-Horiz"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            // BlindOrientationSettingsFragment reads the id back from "object_id" in initBlind;
            // the type is also passed, under "object_type".
            Bundle b = new Bundle();
            b.putString("object_id", mDevice.getId());
            b.putString("object_type", mDevice.getType());
            GenericFragmentWrapperActivity.startWithFragment(BlindSettingsFragment.this.getActivity(), BlindOrientationSettingsFragment.class, b);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, getString(R.string.blinds_orientation));
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getTextListViewItem(convertView, R.string.blinds_set_orientation);
        }
    }
}
