/*
 * Supplies a settings list section that shows one row with a device's firmware version, or no rows
 * when there is no device or no version. The version is read from the device's "firmware_version"
 * display value on first use and cached in mFirmwareVersion. For hubs, only the text before the
 * first hyphen is kept. The header shows the version title only when that row exists, so an empty
 * section shows just an empty header.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

/**
 * Section for a device's version number
 */
public class VersionSection extends Section {

    /**
     * Cache filled by getFirmwareVersion; while it is null, each call reads the device value
     * again.
     */
    public String mFirmwareVersion;
    public WinkDevice mDevice;

    public VersionSection(Context context) {
        super(context);
    }

    /**
     * Requires mDevice to be set whenever the cache is empty. Example: a hub reporting "1.2.3-45"
     * yields "1.2.3"; a value without a hyphen splits into one part and is kept whole.
     */
    public final String getFirmwareVersion() {
        if (mFirmwareVersion == null) {
            mFirmwareVersion = mDevice.getDisplayStringValue("firmware_version");
            // shorten version for hubs
            if (mFirmwareVersion != null && mDevice instanceof Hub) {
                String[] parts = mFirmwareVersion.split("-");
                if (parts.length > 0) {
                    mFirmwareVersion = parts[0];
                }
            }
        }
        return mFirmwareVersion;
    }

    @Override
    public View getHeaderView(View view, ViewGroup parent) {
        // The header follows getRowCount, so a section without a version shows no lone title.
        if (getRowCount() > 0) {
            return mFactory.getHeaderListViewItem(view, R.string.version);
        }
        return mFactory.getEmptyHeaderListViewItem(view);
    }

    @Override
    public int getRowCount() {
        // mDevice is checked first because getFirmwareVersion dereferences it.
        if (mDevice != null && getFirmwareVersion() != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public View getRowView(int position, View view, ViewGroup parent) {

        View row = null;

        // Only position 0 has a row; any other position returns null.
        switch (position) {
            case 0:
                row = mFactory.getIconDetailTextListViewItem(
                        view,
                        getString(R.string.software_version),
                        getFirmwareVersion(),
                        0,
                        0);
                break;
            default:
                break;
        }

        return row;
    }

    public void setDevice(WinkDevice device) {
        mDevice = device;
    }

}
