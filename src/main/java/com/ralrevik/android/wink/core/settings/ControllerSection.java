/*
 * Adds a "hub" section with at most one row that names the hub the subclass's device sits on;
 * tapping the row opens that hub's control screen. Each method looks the hub up again by the
 * device's hub id rather than keeping it.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.HubUtil;

public abstract class ControllerSection extends Section {

    public ControllerSection(Context context) {
        super(context);
    }

    /**
     * Called on every count, render and click. getRowCount dereferences the result, so it must not
     * be null.
     */
    public abstract WinkDevice getDevice();

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.hub);
    }

    @Override
    public int getRowCount() {
        // Only shown for devices that are not themselves hubs and sit on a known hub type
        if (!"hub".equals(getDevice().getType())) {
            Hub hub = Hub.retrieve(getDevice().getHubId());
            if (hub != null &&
                    (hub.isRelay() || hub.isWinkHub() || hub.isWinkHub2() || hub.isLinkHub())) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Only reached when getRowCount saw a hub here, so the hub is not null-checked.
        Hub hub = Hub.retrieve(getDevice().getHubId());
        int icon = HubUtil.getStrokeRes(hub);
        return mFactory.getIconDetailTextListViewItem(convertView, hub.getName(), null, icon, R.color.wink_dark_slate);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public boolean isRowEnabled(int rowIndex) {
        return true;
    }

    @Override
    public void onItemClick(boolean headerView, int rowIndex) {
        // The hub is fetched again at click time; if it can no longer be found, the click does
        // nothing.
        Hub hub = Hub.retrieve(getDevice().getHubId());
        if (hub != null) {
            Intent intent = new Intent(mContext, ControlScreenActivity.class);
            // The hub's key and navigation type travel as extras under these names.
            intent.putExtra("object_key", hub.getKey());
            intent.putExtra("object_type", hub.getNavigationType());
            mContext.startActivity(intent);

        }
    }

}
