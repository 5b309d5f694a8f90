/*
 * Builds a lock settings screen from two list sections: a switch that shows and changes the lock's
 * "vacation_mode_enabled" value, and a fixed text row beneath it. The switch takes its starting
 * position from the device held by the base fragment. Toggling it writes the local state and then
 * sends the desired state, with the reply going to the base fragment's response handler.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class LockVacationModeFragment extends DeviceSettingsFragment {

    /**
     * Casts the base fragment's device to Lock, so a device of any other type would throw
     * ClassCastException here.
     */
    public final Lock getLock() {
        return (Lock)mDevice;
    }

    @Override
    public void createSections() {
        addSection(new VacationModeSection(getActivity()));
        addSection(new ExplanationSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_vacation_mode));
    }

    public class VacationModeSection extends Section {

        public VacationModeSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"SwitchListViewItem"};
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(previous);
        }

        @Override
        public int getRowCount() {
            // Reports zero rows while there is no device, because getRowView calls getLock()
            // without a null check.
            return (getLock() != null) ? 1 : 0;
        }

        @Override
        public View getRowView(int row, View previous, ViewGroup parent) {
            String title = getString(R.string.settings_vacation_mode);
            // The same key is read here and written by the listener, so the switch and the stored
            // value stay in step.
            boolean enabled = getLock().getDisplayBooleanValue("vacation_mode_enabled");
            return mFactory.getSwitchListViewItem(previous, title, enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The cached state is set first and the server request second;
                    // mResponseHandler, inherited from the base fragment, receives the reply.
                    getLock().setState("vacation_mode_enabled", isChecked);
                    getLock().updateDesiredState(mContext, "vacation_mode_enabled", isChecked, mResponseHandler);
                }
            });
        }
    }

    public class ExplanationSection extends Section {

        public ExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(previous);
        }

        @Override
        public View getRowView(int row, View previous, ViewGroup parent) {
            // This is the only row, a static caption with a transparent background and a light
            // slate title.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(previous, getString(R.string.settings_vacation_mode_text));
            item.setBackground(R.color.transparent);
            // The outer fragment is qualified explicitly so the call reaches the fragment's
            // getResources.
            item.setTitleColor(LockVacationModeFragment.this.getResources().getColor(R.color.wink_light_slate));
            return item;
        }


    }

}
