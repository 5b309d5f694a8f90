/*
 * An abstract section that shows exactly one gray row saying the device is not compatible.
 * Subclasses supply the device through getDevice, and its name is filled into the not_compatible
 * text.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;

/*
 * Provides status for a device.
 */
public abstract class StatusSection extends Section {

    public StatusSection(Context context) {
        super(context);
    }

    public abstract WinkDevice getDevice();

    @Override
    public View getHeaderView(View recyclableView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(recyclableView);
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public View getRowView(int row, View recyclableView, ViewGroup parent) {
        // The device's name fills the format when a device exists. Otherwise the generic "device"
        // string is used.
        String remark = getDevice() != null
            ? String.format(mContext.getString(R.string.not_compatible), getDevice().getName())
            : String.format(mContext.getString(R.string.not_compatible), mContext.getString(R.string.device));
        IconTextDetailListViewItem result = mFactory.getTextListViewItem(recyclableView, remark);
        result.setBackground(R.color.light_gray);
        return result;
    }

    @Override
    public String getRowViewType(int row) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public String[] getRowViewTypes() {
        // Two view types are declared, but getRowViewType only ever returns the second.
        return new String[]{"IconListViewItem", "IconTextDetailListViewItem-Horiz"};
    }

}
