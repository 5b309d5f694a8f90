/*
 * A "Notifications" section for the eggtray settings list, with one row per alert robot: stock
 * first, then freshness. setEggtray must be called before the list is drawn. It loads or creates
 * both robots and triggers a redraw. getRowCount recomputes which position each row occupies, and
 * getRowView and onItemClick dispatch on those positions. Tapping a row opens its robot's settings
 * screen, passing the eggtray id.
 */
package com.ralrevik.android.wink.core.devices.eggminder.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class NotificationsSection extends Section {

    public Eggtray mEggtray;
    public Robot mFreshnessRobot;
    public Robot mStockRobot;
    /**
     * Id of the signed-in user, read in setEggtray.
     */
    public String mUserId;

    /**
     * Row positions are recomputed on each getRowCount call. A value of -1 means that row is not
     * shown.
     */
    public int mFreshnessAlertRow;
    public int mStockAlertRow;

    public NotificationsSection(Context context) {
        super(context);
    }

    public void setEggtray(Eggtray eggtray) {
        mEggtray = eggtray;
        // Requires an authenticated user, since getUserId is called on the retrieved user
        // directly.
        mUserId = User.retrieveAuthUser().getUserId();
        mStockRobot = eggtray.retrieveOrCreateStockRobot(mContext);
        mFreshnessRobot = eggtray.retrieveOrCreateFreshnessRobot(mContext);
        // Redraws once both robots are in place, so the row count reflects them.
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.notifications);
    }

    @Override
    public int getRowCount() {
        // Assigns positions in order. With both robots, stock is 0, freshness is 1 and the count
        // is 2. With only freshness, it is 0 and the count is 1. With neither, both are -1 and the
        // count is 0.
        int rowCount = 0;
        mStockAlertRow = -1;
        mFreshnessAlertRow = -1;

        if (mStockRobot != null) {
            mStockAlertRow = rowCount;
            rowCount++;
        }

        if (mFreshnessRobot != null) {
            mFreshnessAlertRow = rowCount;
            rowCount++;
        }

        return rowCount;
    }

    @Override
    public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
        // Relies on getRowCount having set the positions. A position matching neither row throws.
        if (rowPosition == mStockAlertRow) {
            return getStockAlertRowView(convertView, parent);
        } else if (rowPosition == mFreshnessAlertRow) {
            return getFreshnessAlertRowView(convertView, parent);
        }
        throw new IllegalStateException("no view for row: " + rowPosition);
    }

    public final View getFreshnessAlertRowView(View convertView, ViewGroup parent) {
        String freshnessAlertTitle = getString(R.string.em_settings_freshness_alert_event_title);
        String secondary;
        int secondaryColor;
        // The day count is read every time but shown only when the alert is enabled. Otherwise the
        // row shows the "off" text in a dimmed colour.
        int days = Eggtray.getFreshnessRobotDays(mFreshnessRobot);
        if (mFreshnessRobot.getDisplayBooleanValue("enabled")) {
            secondary = mContext.getResources().getQuantityString(R.plurals.em_settings_freshness_alert_unit, days, days);
            secondaryColor = R.color.wink_dark_slate;
        } else {
            secondary = getString(R.string.em_settings_alert_off_text);
            secondaryColor = R.color.wink_dark_slate_40;
        }

        return mFactory.getIconDetailTextListViewItem(convertView, freshnessAlertTitle, secondary, secondaryColor, 0, 0);
    }

    public final View getStockAlertRowView(View convertView, ViewGroup parent) {
        String stockAlertTitle = getString(R.string.em_settings_min_stock_alert_event_title);
        String secondary;
        int secondaryColor;
        // Same pattern as the freshness row, using the stock threshold and its own plural.
        int minStockAlarm = Eggtray.getStockRobotThreshold(mStockRobot);
        if (mStockRobot.getDisplayBooleanValue("enabled")) {
            secondary = mContext.getResources().getQuantityString(R.plurals.em_settings_min_stock_alert_unit, minStockAlarm, minStockAlarm);
            secondaryColor = R.color.wink_dark_slate;
        } else {
            secondary = getString(R.string.em_settings_alert_off_text);
            secondaryColor = R.color.wink_dark_slate_40;
        }

        return mFactory.getIconDetailTextListViewItem(convertView, stockAlertTitle, secondary, secondaryColor, 0, 0);
    }

    @Override
    public boolean isRowEnabled(int rowPosition) {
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

    @Override
    public void onItemClick(boolean isStackedItem, int rowPosition) {
        Bundle args = new Bundle();
        // The eggtray id goes under "object_id", which BaseEggminderNotificationFragment.onCreate
        // reads to find the eggtray again.
        args.putString("object_id", mEggtray.getId());

        // A position matching neither row starts nothing.
        if (rowPosition == mStockAlertRow) {
            GenericFragmentWrapperActivity.startWithFragment(mContext, StockRobotFragment.class, args);
        } else if (rowPosition == mFreshnessAlertRow) {
            GenericFragmentWrapperActivity.startWithFragment(mContext, FreshnessRobotFragment.class, args);
        }
    }
}
