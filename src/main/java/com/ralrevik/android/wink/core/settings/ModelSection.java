/*
 * Shows a manufacturer logo row, a model name row, or both, under a "model" header. The logo URL
 * is fetched asynchronously when the section is built; when it arrives, a logo row is added as row
 * 0 and the list is refreshed. getModelRes lets subclasses swap the remote logo for a bundled
 * drawable.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.util.ApiUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.Utils;

public class ModelSection extends Section {
    /**
     * Null until the callback delivers it; it decides the row count and whether row 0 is the logo.
     */
    public String mLogoUrl;
    public WinkDevice mWinkDevice;

    public ModelSection(Context context, WinkDevice winkDevice) {
        super(context);
        mWinkDevice = winkDevice;
        if (mWinkDevice != null) {
            mWinkDevice.getManufacturerLogoUrl(false, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String url) {
                    // Drops the result if the context is no longer valid.
                    if (!Utils.isContextValid(getContext())) {
                        return;
                    }
                    mLogoUrl = url;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public WinkDevice getDevice() {
        return this.mWinkDevice;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        // Titled "model" only when there is something to show; otherwise 0 is passed in place of a
        // string resource.
        if (getDevice().getModel() != null || mLogoUrl != null) {
            return mFactory.getHeaderListViewItem(convertView, R.string.model);
        }
        return mFactory.getHeaderListViewItem(convertView, 0);
    }

    @Override
    public int getRowCount() {
        // Example: a model name and a logo give 2 rows (logo at 0, name at 1); a name alone gives
        // 1 text row; a logo alone gives 1 logo row.
        int count = 0;
        if (getDevice() != null && getDevice().getModelName() != null) {
            count = 1;
        }
        return count + (mLogoUrl == null ? 0 : 1);
    }

    @Override
    public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
        if (rowIndex == 0 && mLogoUrl != null) {
            // Devices whose manufacturer is "kwikset" use a bundled drawable instead of the URL:
            // weiser when ApiUtils.isCanada(), otherwise kwikset.
            if (mWinkDevice == null || !"kwikset".equals(mWinkDevice.getDeviceManufacturer())) {
                // With no subclass resource (0), the remote logo is loaded at the logo_width by
                // logo_height dimensions; a nonzero getModelRes wins over the URL.
                if (mLogoUrl != null && getModelRes() == 0) {
                    return mFactory.getIconListViewItem(convertView, mLogoUrl, getContext().getResources().getDimensionPixelSize(R.dimen.logo_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_height));
                }
                if (getModelRes() != 0) {
                    return mFactory.getIconListViewItem(convertView, getModelRes());
                }
                return mFactory.getIconListViewItem(convertView, mLogoUrl, getContext().getResources().getDimensionPixelSize(R.dimen.logo_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_height));
            } else if (ApiUtils.isCanada()) {
                return mFactory.getIconListViewItem(convertView, R.drawable.weiser);
            } else {
                return mFactory.getIconListViewItem(convertView, R.drawable.kwikset);
            }
        } else {
            // Any row that is not the logo shows the model name; when both rows exist, this is row
            // 1.
            return mFactory.getIconTextListViewItem(convertView, getDevice().getModelName(), 0);
        }
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconListViewItem", "IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public String getRowViewType(int rowIndex) {
        // Must make the same row-0 choice as getRowView so the recycled view type matches what is
        // drawn.
        if (rowIndex != 0 || mLogoUrl == null) {
            return "IconTextDetailListViewItem-Horiz";
        }
        return "IconListViewItem";
    }

    /**
     * Hook for subclasses; 0 means no bundled model image.
     */
    public int getModelRes() {
        return 0;
    }

}
