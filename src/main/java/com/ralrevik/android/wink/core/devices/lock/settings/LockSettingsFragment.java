/*
 * Builds the settings screen for a lock. It shows a header with the lock's image, the base class's
 * device info, notification, location, users, help and delete sections, and, for the hub owner
 * only, a section of lock-specific rows. loadContent reads the device capabilities into the
 * mSupports flags. LockSettingsSection.getRowCount turns those flags into row positions kept in
 * the row fields, which getRowView and onItemClick then compare against. Each lock-specific row
 * opens its own screen with the lock key, but only for subscribed customers; anyone else sees a
 * subscription warning dialog.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.listviewitem.DeviceHeaderView;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class LockSettingsFragment extends SettingsFragment {

    /**
     * Capability flags set in loadContent; LockSettingsSection builds its rows from them, so while
     * they are all false it shows no rows.
     */
    public boolean mSupportsUserCodes;
    public boolean mSupportsBeeper;
    public boolean mSupportsAutoLock;
    public boolean mSupportsVacationMode;
    public boolean mSupportsAlarmMode;


    /**
     * Row positions assigned in getRowCount; -1 means the row is not shown, and since positions
     * are never negative it never matches a click or view request.
     */
    public int mUserCodesRow = -1;
    public int mVacationModeRow = -1;
    public int mAlarmSecurityRow = -1;

    public LockSettingsFragment() {}

    @Override
    public void createSections() {
        addSection(new LockHeaderSection(getActivity()));
        addDeviceInfoSections();
        addNotificationSection();

        // Lock-specific settings are added only when the user owns the hub the lock belongs to.
        if(((Lock)mDevice).userIsHubOwner(mDevice.hub_id))
            addSection(new LockSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        super.loadContent();
        Capabilities capabilities = mDevice.getCapabilities();
        // User code support comes from the key_codes field, while the other features are detected
        // by whether the capabilities list the named field.
        mSupportsUserCodes = mDevice.getCapabilities().key_codes;
        mSupportsBeeper = capabilities.hasField("beeper_enabled");
        mSupportsAutoLock = capabilities.hasField("auto_lock_enabled");
        mSupportsVacationMode = capabilities.hasField("vacation_mode_enabled");
        mSupportsAlarmMode = capabilities.hasField("alarm_mode");
    }


    public class LockHeaderSection extends Section {

        public LockHeaderSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "LockHeaderView" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int i) {
            return "LockHeaderView";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A recycled header view is reused and reconfigured rather than inflated again.
            LockHeaderView view = (convertView == null) ? new LockHeaderView(getContext()):
                    (LockHeaderView)convertView;
            view.configureFromDevice(mDevice);
            return view;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public static class LockHeaderView extends DeviceHeaderView {

        public LockHeaderView(Context context) {
            super(context);
        }

        @Override
        public void setDeviceImage(WinkDevice device) {
            Lock lock = (Lock)device;
            Integer imageRes = null;
            // August is checked first, then the Schlage lever lock; any other lock gets the
            // generic settings image.
            if (lock.isAugust()) {
                imageRes = R.drawable.ic_device_lock_august_selection;
            } else if (lock.isSchlageLeverLock()) {
                imageRes = R.drawable.lock_ic_settings_fe599;
            } else {
                imageRes = R.drawable.lock_ic_settings;
            }
            setDeviceImage(imageRes);
        }
    }

    public class LockSettingsSection extends Section {

        public LockSettingsSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Horiz" };
        }

        @Override
        public int getRowCount() {
            // Rows are numbered in a fixed order. For example, with user codes and vacation mode
            // supported but none of alarm, beeper or auto lock, user codes is row 0, vacation mode
            // row 1, the count is 2 and mAlarmSecurityRow stays -1.
            int rowCount = 0;
            if (mSupportsUserCodes) {
                mUserCodesRow = rowCount;
                rowCount++;
            }

            // Alarm mode, beeper and auto lock share one row, shown if any of them is supported.
            if (mSupportsAlarmMode || mSupportsBeeper || mSupportsAutoLock) {
                mAlarmSecurityRow = rowCount;
                rowCount++;
            }

            if (mSupportsVacationMode) {
                mVacationModeRow = rowCount;
                rowCount++;
            }
            return rowCount;
        }

        /**
         * @param i the row number
         * @return the view type string representation of the view that will be rendered
         * at that index < getRowCount
         */
        @Override
        public String getRowViewType(int i) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            if (position == mUserCodesRow) {
                String userCodeRow = getString(R.string.settings_user_codes);
                return mFactory.getTextListViewItem(convertView, userCodeRow);
            } else if (position == mAlarmSecurityRow) {
                String alarmSecurityString = getString(R.string.settings_alarm_security);
                return mFactory.getTextListViewItem(convertView, alarmSecurityString);
            } else if (position == mVacationModeRow) {
                String vacationRow = getString(R.string.settings_vacation_mode);
                // The vacation row shows On in blue or Off in slate, depending on the device's
                // vacation_mode_enabled value.
                boolean isSet = mDevice.getDisplayBooleanValue("vacation_mode_enabled");
                String value = mContext.getString(isSet ? R.string.on : R.string.off);
                int color = isSet ? R.color.wink_blue : R.color.wink_light_slate;
                return mFactory.getIconDetailTextListViewItem(convertView, vacationRow, value, color,
                                                              0, 0);
            } else {
                // Reached only if a position matches no assigned row, meaning getRowCount and this
                // method disagree.
                throw new IllegalStateException("unknown row: " + position);
            }
        }

        @Override
        public boolean isRowEnabled(int row){
            // Every row accepts clicks; the destination is chosen in onItemClick.
            return true;
        }


        @Override
        public void onItemClick(boolean enabled, int position) {
            Lock lock = (Lock) mDevice;

            Bundle b = new Bundle();
            // Each destination screen receives the lock's key under "object_key".
            b.putString("object_key", lock.getKey());

            // A position matching no assigned row does nothing.
            if (position == mUserCodesRow) {
                // Each row opens its screen only for subscribed customers and otherwise shows the
                // subscription warning.
                if(EngineRoomFragment.isSubscribedCustomer()){
                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockPasswordCheckFragment.class, b);
                } else
                    (new SubscriptionWarningDialog(getActivity())).show();

            } else if (position == mAlarmSecurityRow) {
                if(EngineRoomFragment.isSubscribedCustomer()){
                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockAlarmSecurityFragment.class, b);
                } else
                    (new SubscriptionWarningDialog(getActivity())).show();
            } else if (position == mVacationModeRow) {
                if(EngineRoomFragment.isSubscribedCustomer()){
                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockVacationModeFragment.class, b);
                } else
                    (new SubscriptionWarningDialog(getActivity())).show();
            }
        }


    }
}
