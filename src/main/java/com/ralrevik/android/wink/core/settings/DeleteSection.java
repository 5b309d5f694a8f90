/*
 * Adds a section with one negative-style delete button; the row exists only once setDevice has
 * been given a device. Tapping the button hands the deletion to the subclass's
 * DeleteDeviceListener.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

public abstract class DeleteSection extends Section {
    /**
     * Null hides the row. setDevice does not refresh the list, so the change shows on the next
     * notify.
     */
    public WinkDevice mDevice;

    public DeleteSection(Context context) {
        super(context);
    }

    public abstract String getDisplayType();

    public abstract DeleteDeviceListener getDeleteDeviceListener();

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public int getRowCount() {
        return mDevice != null ? 1 : 0;
    }

    @Override
    public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
        // A null display type falls back to the generic device string, which is inserted into the
        // delete action text.
        String displayType = getDisplayType() == null ? getString(R.string.device) : getDisplayType();
        String title = String.format(mContext.getString(R.string.device_settings_delete_action), displayType);
        return mFactory.getButtonListViewItem(convertView, title, R.layout.listview_item_negative_button,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it can change after the row is
                        // built; a null listener makes the click do nothing.
                        if (getDeleteDeviceListener() != null) {
                            getDeleteDeviceListener().handleDelete();
                        }
                    }
                });
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"ButtonListViewItem-Negative"};
    }

    @Override
    public String getRowViewType(int position) {
        return "ButtonListViewItem-Negative";
    }

    public void setDevice(WinkDevice device) {
        this.mDevice = device;
    }

    /**
     * Implemented by the owner to carry out the deletion.
     */
    public static interface DeleteDeviceListener {
        void handleDelete();
    }

}
