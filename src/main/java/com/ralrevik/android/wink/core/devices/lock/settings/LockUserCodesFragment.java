/*
 * Shows a lock's user codes with their verification state, an add row, an optional code length row
 * and a tip. loadContent starts two independent fetches, one for the lock's user codes and one for
 * the device's users, and each redraws the list when it arrives. The matched current user gates
 * opening verified codes for editing. Row clicks first check the hub connection, then open the
 * edit, add or length screens, or offer to delete an unverified code. Object update events for a
 * listed code trigger another load.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockUserCodesFragment extends DeviceSettingsFragment {

    public static final Logger log = LoggerFactory.getLogger(LockUserCodesFragment.class);

    /**
     * Null until the first fetch returns; until then the list shows only the add row.
     */
    public List<UserCode> mUserCodes;
    /**
     * Device user whose email matches the authenticated user's; it stays null if none matches,
     * which blocks opening a verified code for editing.
     */
    public WinkDeviceUser mCurrentUser;

    @Override
    public void createSections() {
        addSection(new UserCodesSection(getActivity()));
        // The length section is added only for Schlage locks, and even then it shows a row only
        // when isCanEditUserCodeLength allows it.
        if (getLock().isSchlageLock()) {
            addSection(new UserCodeLengthSection(getActivity()));
        }
        addSection(new UserCodeTipSection(getActivity()));
    }

    public final Lock getLock() {
        return (Lock) mDevice;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_user_codes));
    }

    /**
     * Check whether we can edit the user code length field
     *
     * @return true if the current user can edit the user code length field
     */
    public final boolean isCanEditUserCodeLength() {
        // Hub ownership is checked first, so a non-owner can't edit regardless of capabilities.
        if (!getLock().userIsHubOwner(getLock().hub_id)) {
            return false;
        }

        boolean editable = false;
        Capabilities capabilities = getLock().getCapabilities();
        // Without capabilities, or without key code support, the result stays false. With support,
        // a "key_code_length" field decides by its read-write mutability; failing that, a
        // "key_code_length_options" field needs a non-empty choices array; with neither field,
        // editing is allowed.
        if (capabilities != null && capabilities.key_codes) {
            if (capabilities.hasField("key_code_length")) {
                editable = capabilities.getFieldType("key_code_length").isMutabilityReadWrite();
            } else if (capabilities.hasField("key_code_length_options")) {
                Object[] choices = capabilities.getFieldType("key_code_length_options").getChoices();
                editable = (choices != null && choices.length != 0);
            } else {
                editable = true;
            }
        }
        return editable;
    }

    @Override
    public void loadContent() {
        // Both fetches start together and may finish in either order; each callback redraws on its
        // own.
        UserCode.fetchUserCodes(getLock().getId(), getActivity(), new UserCode.ResponseHandler() {

            @Override
            public void onSuccess(List<UserCode> userCodes) {
                mUserCodes = userCodes;
                notifyDataSetChanged();
            }
        });

        WinkDeviceUser.fetchUsers(getActivity(), mDevice, new WinkDeviceUser.ListResponseHandler() {

            @Override
            public void onSuccess(List<WinkDeviceUser> users) {
                // The fetched user list is ignored when isPresent() returns false.
                if (LockUserCodesFragment.this.isPresent()) {
                    for (WinkDeviceUser user : users) {
                        // Stops at the first user whose email equals the authenticated user's
                        // email as an exact string.
                        if (user.email.equals(User.retrieveAuthUser().getEmail())) {
                            mCurrentUser = user;
                            break;
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        });
        // Redraws immediately with whatever data is already held, before either fetch returns.
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // Events from the LOCAL_PUBNUB source are ignored. Other events reload only when the
        // list's contains check finds the updated element among the current codes.
        if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource()) && (mUserCodes != null && mUserCodes.contains(event.getElement())))
            loadContent();
    }


    public class UserCodesSection extends Section {

        public UserCodesSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings_active_user_codes);
        }

        @Override
        public int getRowCount() {
            // One row per code plus the trailing add row; with no list yet, only the add row.
            return mUserCodes != null ? mUserCodes.size() + 1 : 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ICON_ICON"};
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            // The add row is drawn at the position equal to the code count, which with an empty or
            // missing list is position 0.
            if (mUserCodes == null || mUserCodes.size() == 0 || position == mUserCodes.size()) {
                IconTextIconListViewItem iconIconTextListViewItem = mFactory.getIconTextIconListViewItem(convertView,
                        R.drawable.ic_add_inline,
                        R.color.wink_blue,
                        getString(R.string.settings_add_user_code),
                        0,
                        0);
                iconIconTextListViewItem.setTitleColorRes(R.color.wink_blue);
                return iconIconTextListViewItem;
            }

            final UserCode userCode = mUserCodes.get(position);
            IconTextIconListViewItem iconIconTextListViewItem = mFactory.getIconTextIconListViewItem(convertView, 0, 0, userCode.getName(), 0, 0);
            // Recycled views may carry a previous row's progress, icon or subtitle, so each state
            // branch sets them explicitly, and a verified code clears the icon and subtitle.
            iconIconTextListViewItem.setRightAsProgress(false);
            // Verifying takes precedence over the verified check.
            if (userCode.isVerifing()) {
                iconIconTextListViewItem.setRightIcon(R.drawable.circular);
                iconIconTextListViewItem.setSubtitle(getString(R.string.verifiying));
                iconIconTextListViewItem.setRightAsProgress(true);
            } else if (!userCode.isVerified()) {
                iconIconTextListViewItem.setRightIcon(R.drawable.ic_warning);
                iconIconTextListViewItem.setRightIconColor(R.color.wink_yellow);
                iconIconTextListViewItem.setSubtitle(getString(R.string.unverified));
            } else {
                iconIconTextListViewItem.setRightIcon(0);
                iconIconTextListViewItem.setSubtitle(null);
            }

            iconIconTextListViewItem.setTitleColorRes(R.color.wink_dark_slate);
            return iconIconTextListViewItem;
        }

        @Override
        public void onItemClick(boolean isSectionHeader, final int position) {
            Bundle args = new Bundle();
            args.putString("object_key", getLock().getKey());

            // With the hub disconnected, every row, including the add row, only shows the offline
            // dialog.
            if (!getLock().getHubConnection(getActivity())) {
                showNotConnectedDialog();
            } else if (mUserCodes != null && position != mUserCodes.size()) {
                // Reached only with a list present and a position other than the count; a null
                // list sends every click to the final add branch.
                final UserCode userCode = mUserCodes.get(position);
                if (userCode.isVerified()) {
                    // A verified code opens for editing only when the current user is known and
                    // can manage sharing; otherwise only a warning is logged.
                    if (mCurrentUser != null && mCurrentUser.canManageSharing()) {
                        // Edit user code
                        args.putString("object_key", userCode.getKey());
                        // The edit screen receives the code's key in place of the lock's.
                        GenericFragmentWrapperActivity.startWithFragment(mContext, LockEditUserCodeFragment.class, args);
                    } else {
                        log.warn("onItemClick: mCurrentUser = null!");
                    }
                } else if (!userCode.isVerifing()) {
                    // Codes still verifying ignore the click. Unverified ones get a dialog
                    // offering deletion, and the list reloads once the delete handler finishes.
                    new WinkDialogBuilder(getContext())
                            .setMessage(getString(R.string.unverified_detail_text))
                            .setNegativeButton(R.string.dismiss, null)
                            .setPositiveButton(R.string.delete, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    userCode.delete(getContext(), new BaseResponseHandler() {
                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            LockUserCodesFragment.this.loadContent();
                                        }
                                    });
                                }
                            })
                            .show();
                }
            } else {
                // Non-Schlage locks pick a code length first through LockUserCodeLengthFragment,
                // which then opens LockAddUserCodeFragment. Schlage locks set the length through
                // the separate length row and go straight to adding.
                if (!getLock().isSchlageLock()) {
                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockUserCodeLengthFragment.class, args);
                } else {
                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockAddUserCodeFragment.class, args);
                }

            }
        }
    }

    /**
     * Shared by the code rows and the length row whenever the hub connection check fails.
     */
    public final void showNotConnectedDialog() {
        new WinkDialogBuilder(getActivity())
                .setTitle(getString(R.string.wink_hub_offline_label))
                .setMessage(R.string.hub_offline_no_lc_users_codes)
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Static tip row with a robot face icon behind a translucent circle, on a transparent
     * background.
     */
    public class UserCodeTipSection extends Section {

        public UserCodeTipSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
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
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.settings_user_code_tip);

            IconTextDetailListViewItem iconTextDetailListViewItem = mFactory.getTextListViewItem(convertView, title);
            iconTextDetailListViewItem.setIcon(R.drawable.translucent_circle);
            iconTextDetailListViewItem.setIconBackground(LockUserCodesFragment.this.getResources().getDrawable(R.drawable.tip_robot_face));
            iconTextDetailListViewItem.setTitleColor(LockUserCodesFragment.this.getResources().getColor(R.color.wink_dark_slate));
            iconTextDetailListViewItem.setBackground(R.color.transparent);
            return iconTextDetailListViewItem;
        }
    }

    /**
     * Single row opening LockUserCodeLengthFragment for this lock, shown only when the lock is
     * loaded and its length is editable.
     */
    public class UserCodeLengthSection extends Section {

        public UserCodeLengthSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return getLock() != null && isCanEditUserCodeLength() ? 1 : 0;
        }

        @Override
        public boolean isRowEnabled(int position) {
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
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.settings_user_code_length);

            return mFactory.getTextListViewItem(convertView, title);
        }

        @Override
        public void onItemClick(boolean isSectionHeader, final int position) {
            // Checks the hub connection before opening the length screen, the same way the code
            // rows do.
            if (!getLock().getHubConnection(getActivity())) {
                showNotConnectedDialog();
            } else {
                Bundle args = new Bundle();
                args.putString("object_key", getLock().getKey());
                GenericFragmentWrapperActivity.startWithFragment(mContext, LockUserCodeLengthFragment.class, args);
            }
        }
    }
}
