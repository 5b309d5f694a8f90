/*
 * Screen for choosing a siren's auto shut-off time. createSections titles the action bar with the
 * setting name and the device name, then adds a one-row explanation section. Below it goes a
 * radio-list section that receives mDevice. The choice section gets the device through setDevice
 * before it is added, and that call fills its list of options.
 */
package com.ralrevik.android.wink.core.devices.siren.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class SirenStopTimeFragment extends DeviceSettingsFragment {

    @Override
    public void createSections() {
        Utils.setActionBarTitle(getActivity(), getString(R.string.auto_shut_off_timing), mDevice.getName());
        addSection(new TextSection(getContext()));
        SirenStopTimeSection section = new SirenStopTimeSection(getActivity());
        section.setDevice(mDevice);
        addSection(section);
    }

    /**
     * A single row of fixed explanatory text, drawn with a transparent background and a dark slate
     * title instead of the usual row styling.
     */
    public class TextSection extends Section {
        public TextSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem listViewItem = mFactory.getTextListViewItem(convertView, getString(R.string.auto_stop_explanation));
            listViewItem.setBackground(R.color.transparent);
            listViewItem.setTitleColor(SirenStopTimeFragment.this.getResources().getColor(R.color.wink_dark_slate));
            return listViewItem;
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
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }
}
