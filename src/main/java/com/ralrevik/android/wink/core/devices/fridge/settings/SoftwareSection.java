/*
 * Lists two software versions for the fridge, read from its display values: the control board's
 * "firmware_version" and the WiFi module's "symbiote_firmware_version". The section shows no rows
 * until setFridge gives it a non-null fridge, and then it always shows exactly two.
 */
package com.ralrevik.android.wink.core.devices.fridge.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class SoftwareSection extends Section {

    public Fridge mFridge;

    public SoftwareSection(Context ctx) {
        super(ctx);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public int getRowCount() {
        return mFridge != null ? 2 : 0;
    }

    @Override
    public String getRowViewType(int row) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public View getRowView(int row, View convertView, ViewGroup parent) {
        switch (row) {
            case 0:
                return mFactory.getIconDetailTextListViewItem(convertView,
                        getString(R.string.control_board),
                        mFridge.getDisplayStringValue("firmware_version"),
                        0, 0);
            // The default branch covers row 1, since getRowCount reports at most two rows.
            default:
                return mFactory.getIconDetailTextListViewItem(convertView,
                        getString(R.string.wifi_connect),
                        mFridge.getDisplayStringValue("symbiote_firmware_version"),
                        0, 0);
        }
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.software_version);
    }

    public void setFridge(Fridge fridge) {
        mFridge = fridge;
    }
}
