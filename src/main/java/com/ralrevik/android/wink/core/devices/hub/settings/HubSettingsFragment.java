/*
 * Builds the settings screen for a hub device as a stack of list sections and sends taps on hub
 * rows to the Wi-Fi, Z-Wave, product-transfer and firmware-update screens. For Wink Hub and Wink
 * Hub 2 models, deletion goes through two confirmation dialogs before deleteDevice runs. The
 * settings section decides which rows exist when it counts them and records each row's position.
 * Row drawing and click handling then match positions against those recorded indices. For firmware
 * updates, the firmware time screen is kept in a field so that an hour chosen in the separate time
 * picker can be written back to it.
 */
package com.ralrevik.android.wink.core.devices.hub.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.HelpSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeleteSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.settings.UsersSection;
import com.ralrevik.android.wink.core.ui.TransferHubFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.help.Hub2WifiSettingsFragment;
import com.ralrevik.android.wink.core.ui.help.WifiSettingsFragment;

import java.util.Calendar;
import java.util.Collections;

public class HubSettingsFragment extends SettingsFragment {

    /**
     * Lets the hour picked in HubTimeSelectorSettingFragment be passed back through updateTimes.
     * It is replaced on every tap of the firmware row, so it refers to the most recently opened
     * firmware screen.
     */
    public HubFirmwareTimeSettings timeRestrictionSettingFragment;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new HubSettingsSection(getActivity()));
        addLocationSection();
        addSection(mUsersSection = new HubUserSection(getActivity()));
        HelpSection helpSection = getHelpSection();
        // The help section is added only when getHelpSection returns one.
        if(helpSection != null)addSection(helpSection);

        mDeleteSection = getDeleteSection();
        // Only the Wink Hub and Wink Hub 2 models swap the delete listener for the two-step hub
        // dialog. Other devices keep the inherited mDeleteDeviceListener value.
        if (mDevice instanceof Hub && (((Hub) mDevice).isWinkHub() || ((Hub) mDevice).isWinkHub2())) {
            mDeleteDeviceListener = new DeleteSection.DeleteDeviceListener() {
                @Override
                public void handleDelete() {
                    showHubDeleteDialog();
                }
            };
        }
        if (mDeleteSection != null) addSection(mDeleteSection);
    }

    @Override
    public int deleteConfirmRes() {
        if (mCurrentUserCanManageSharing) return R.string.device_delete_confirmation_message_hub_all;
        else return R.string.device_delete_confirmation_message_hub;
    }

    /**
     * First of the two confirmations. Continue opens showSecondHubDeleteDialog, and Cancel has no
     * callback, so it only closes the dialog.
     */
    public final void showHubDeleteDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(String.format(getString(R.string.heads_up)));
        builder.setMessage(R.string.delete_hub_are_you_sure);
        builder.setPositiveButton(R.string.continue_confirmation, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showSecondHubDeleteDialog();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Second confirmation. Only its positive button reaches deleteDevice, and only while mDevice
     * is still set.
     */
    public final void showSecondHubDeleteDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setMessage(R.string.delete_hub_second_confirmation);
        builder.setPositiveButton(R.string.delete_hub, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mDevice != null) {
                    deleteDevice();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Feeds the shared users section with this fragment's device, display type and user-list
     * handler, plus the hub-specific share label.
     */
    public class HubUserSection extends UsersSection {

        public HubUserSection(Context context) {
            super(context);
        }

        @Override
        public WinkDevice getDevice() {
            return mDevice;
        }

        @Override
        public String getDisplayType() {
            return HubSettingsFragment.this.getDisplayType();
        }

        @Override
        public WinkDeviceUser.ListResponseHandler getResponseHandler() {
            return mUserListResponseHandler;
        }

        @Override
        public int getShareRes() {
            return R.string.share_device_hub;
        }
    }

    /**
     * Each row index is -1 when that row is absent and is rebuilt on every getRowCount call.
     * getRowView and onItemClick rely on getRowCount having run for the current state.
     */
    public class HubSettingsSection extends Section {

        public int mWifiRow = -1, mZwaveRow = -1, mTransferRow = -1, mFirmwareUpdate = -1;

        public HubSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            int count = 0;
            // Indices are reset first so that a row which has disappeared since the last count
            // cannot keep matching a position. Example: a user who can manage sharing on a Wink
            // Hub 2, with a wink_hub also found, gets Wi-Fi 0, Z-Wave 1, transfer 2, firmware 3
            // and a count of 4. A user without sharing rights on a Wink Hub gets only firmware at
            // 0 and a count of 1.
            mWifiRow = mZwaveRow = mTransferRow = mFirmwareUpdate = -1;
            if (mCurrentUserCanManageSharing) mWifiRow = count++;
            if (mCurrentUserCanManageSharing && mDevice != null && ("wink_hub".equals(mDevice.manufacturer_device_model) || "wink_hub2".equals(mDevice.manufacturer_device_model)))
                mZwaveRow = count++;

            Hub hub = (Hub) mDevice;
            if (hub != null && hub.isWinkHub2()) {
                // The transfer row appears only on a Wink Hub 2, and only when retrieving hubs of
                // model wink_hub returns at least one.
                if (!Hub.retrieveHubsByModels(Collections.singletonList("wink_hub")).isEmpty()) {
                    mTransferRow = count++;
                }
            }

            if (hub != null && (hub.isWinkHub() || hub.isWinkHub2())) {
                mFirmwareUpdate = count++;
            }

            return count;
        }

        @Override
        public View getRowView(int position, View rowView, ViewGroup parent) {
            // Positions are matched against the indices from the last getRowCount call. A position
            // that matches none of them throws.
            if (position == mWifiRow) return mFactory.getTextListViewItem(rowView, R.string.wifi);
            else if (position == mZwaveRow) return mFactory.getTextListViewItem(rowView, R.string.zwave_controls);
            else if (position == mTransferRow)
                return mFactory.getTextListViewItem(rowView, R.string.transfer_products_title);
            else if (position == mFirmwareUpdate)
                return mFactory.getTextListViewItem(rowView, R.string.firmware_updates);
            else throw new IllegalStateException("unknown row: " + position);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Every screen opened from this section receives the hub's id and key under object_id
            // and object_key.
            Bundle args = new Bundle();
            args.putString("object_id", mDevice.getId());
            args.putString("object_key", mDevice.getKey());
            final Hub hub = (Hub)mDevice;

            Intent intent;
            if (position == mWifiRow) {
                // A Hub 2 gets its own Wi-Fi screen, and any other hub model uses the generic one.
                if (hub.isWinkHub2()) {
                    intent = GenericFragmentWrapperActivity.getStartIntent(mContext, Hub2WifiSettingsFragment.class,args);
                    mContext.startActivity(intent);
                } else {
                    intent = GenericFragmentWrapperActivity.getStartIntent(mContext, WifiSettingsFragment.class, args);
                    mContext.startActivity(intent);
                }
            } else if (position == mZwaveRow) {
                intent = GenericFragmentWrapperActivity.getStartIntent(mContext, ZWaveFragment.class, args);
                mContext.startActivity(intent);
            } else if (position == mTransferRow) {
                // With more than one attached device, the transfer screen is not opened. A dialog
                // is shown instead, and its More info button pushes the product help page.
                if(hub.retrieveAllAttachedDevices().size() > 1) {
                    WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                    builder.setTitle(R.string.hub_transfer);
                    builder.setMessage(R.string.transfer_products_settings_message);
                    builder.setPositiveButton(R.string.dismiss, null);
                    builder.setNegativeButton(R.string.more_info, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Bundle args = new Bundle();
                            // The UPC comes from the product when one is loaded, otherwise from
                            // the device's primary UPC, otherwise null.
                            args.putString("upc_extra", mProduct != null ? mProduct.getPrimaryUpc() : mDevice != null ? mDevice.primary_upc_code : null);
                            args.putBoolean("show_action_bar", false);
                            args.putString("override_url", "http://www.norrefen.com/help/faq/wink-hub-2-transfer/");
                            ProductHelpFragment productHelpFragment = new ProductHelpFragment();
                            productHelpFragment.setArguments(args);
                            pushFragment(productHelpFragment);
                        }
                    });
                    builder.create().show();
                } else {
                    // from_settings tells the transfer screen that it was launched from settings.
                    args.putBoolean("from_settings", true);
                    intent = GenericFragmentWrapperActivity.getStartIntent(mContext, TransferHubFragment.class, args, "", false);
                    mContext.startActivity(intent);
                }
            } else if (position == mFirmwareUpdate) {
                // A new firmware screen is created on each tap and stored in the outer field. Its
                // start and end selections come back through onStartEndTimeSelected.
                timeRestrictionSettingFragment = new HubFirmwareTimeSettings();
                timeRestrictionSettingFragment.setOta(hub);
                timeRestrictionSettingFragment.setHubFirmwareSelectionListener(new HubFirmwareTimeSettings.HubFirmwareSelectionListener() {
                    @Override
                    public void onRestrictionStartEndSelected(Robot.TimeType type, Calendar start, Calendar end) {
                        onStartEndTimeSelected(type, start, end);
                    }
                });
                ((BaseActivity)getActivity()).showFragment(timeRestrictionSettingFragment, true, BaseActivity.FragmentTransactionType.ADD);
            }
        }


        /**
         * Opens the hour picker for the start or end time. When an hour is confirmed, the updated
         * calendar is handed to the stored firmware screen, and the null check skips this if none
         * is stored.
         */
        public final void onStartEndTimeSelected(final Robot.TimeType type, Calendar start, Calendar end) {
            HubTimeSelectorSettingFragment pickerFragment = new HubTimeSelectorSettingFragment();
            pickerFragment.setType(type);
            pickerFragment.setCalendar(start, end);
            pickerFragment.setListener(new HubTimeSelectorSettingFragment.TimeSelectorSettingSelectedListener() {
                @Override
                public void onTimeSelected(Robot.TimeType type, Calendar selectedCalendar) {
                    if(timeRestrictionSettingFragment != null) {
                        timeRestrictionSettingFragment.updateTimes(type, selectedCalendar);
                    }
                }
            });
            ((BaseActivity)getActivity()).showFragment(pickerFragment, true, BaseActivity.FragmentTransactionType.ADD);
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }
}
