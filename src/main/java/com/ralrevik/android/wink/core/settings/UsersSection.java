/*
 * Lists the users a device is shared with, and lets a user who may manage sharing add or remove
 * people by email. setCurrentUsers supplies the owner, the manage flag and the user list; until an
 * owner is known, a single loading row is shown. For a manager the last row is "add user", and
 * clicking it opens an email dialog. A user row offers removal, after a confirmation, through its
 * edit icon or a long click. Subclasses supply the device, the display-type word and the handler
 * for share requests.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.EditTextFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

public abstract class UsersSection extends Section {
    public List<WinkDeviceUser> mUsers;

    public WinkDeviceUser mCurrentOwner;

    public boolean mCanCurrentUserManageSharing;

    public UsersSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View recyclableView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(recyclableView, R.string.users);
    }

    @Override
    public int getRowCount() {
        // The count is 0 when there is no device or it can't be shared, and 1 (the loading row)
        // while the owner is unknown. Otherwise it is the number of users plus an add row for
        // managers. For example, a manager with 3 users gets 4 rows: rows 0 to 2 are users and row
        // 3 is add.
        int result = 0;

        WinkDevice device = getDevice();
        if (device != null && getDevice().canBeShared(mContext)) {
            if (mCurrentOwner == null) {
                result = 1;
            } else {
                result = mCanCurrentUserManageSharing ? 1 : 0;  // add user row
                result += mUsers == null ? 0 : mUsers.size();
            }
        }

        return result;
    }

    @Override
    public String getRowViewType(int row) {
        return "ICON_ICON";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"ICON_ICON"};
    }

    @Override
    public boolean isRowEnabled(int row) {
        // For a manager every row is enabled. Otherwise the base class decides.
        if (this.mCanCurrentUserManageSharing) {
            return true;
        }

        return super.isRowEnabled(row);
    }

    @Override
    public View getRowView(int row, View recyclableView, ViewGroup parent) {
        View result;

        // This is the loading placeholder, shown while no owner has been set.
        if (mCurrentOwner == null && getRowCount() == 1 && row == 0) {
            result = mFactory.getIconDetailTextListViewItem(recyclableView, getString(R.string.loading_users), null, null, 0, 0, false);
        } else if ((row == getRowCount() - 1 && mCanCurrentUserManageSharing)) {
            IconTextIconListViewItem iconRowView = mFactory.getIconTextIconListViewItem(recyclableView, R.drawable.ic_add_filled, R.color.wink_blue,
                mContext.getString(R.string.add_user), 0, 0);
            iconRowView.setTitleColorRes(R.color.wink_blue);
            result = iconRowView;
        } else {
            final WinkDeviceUser winkDeviceUser = mUsers.get(row);
            String title = winkDeviceUser.email;

            // Users who can manage sharing are labelled as owner and get no action. For a manager,
            // other users get an edit icon that asks to remove them.
            if (winkDeviceUser.canManageSharing()) {
                IconTextIconListViewItem iconRowView = mFactory.getIconTextIconListViewItem(recyclableView, 0, 0, title, getString(R.string.owner), 0, 0, null);
                iconRowView.setTitleColorRes(R.color.wink_dark_slate);
                result = iconRowView;
            } else if (mCanCurrentUserManageSharing) {
                IconTextIconListViewItem iconRowView = mFactory.getIconTextIconListViewItem(recyclableView, 0, 0, title, R.drawable.ic_edit, R.color.wink_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteUser(winkDeviceUser);
                    }
                });
                iconRowView.setTitleColorRes(R.color.wink_dark_slate);
                result = iconRowView;
            } else {
                IconTextIconListViewItem iconRowView = mFactory.getIconTextIconListViewItem(recyclableView, 0, 0, title, 0, 0, null);
                iconRowView.setTitleColorRes(R.color.wink_dark_slate);
                result = iconRowView;
            }
        }
        return result;
    }

    @Override
    public boolean onLongItemClick(boolean longClick, int row) {
        // The range checks keep the add row and any index beyond mUsers out. The owner can never
        // be removed this way. The method returns true in every case.
        if (mCanCurrentUserManageSharing && (row < getRowCount() - 1) && mUsers != null && row < mUsers.size()) {
            WinkDeviceUser user = mUsers.get(row);
            //no deleting the owner
            if (!user.equals(mCurrentOwner)) {
                deleteUser(user);
            }
        }
        return true;
    }

    /**
     * Asks for confirmation first. The share is removed only on the positive button, and only
     * while the device still exists.
     */
    public final void deleteUser(final WinkDeviceUser winkDeviceUser) {
        WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
        builder.setTitle(0);
        builder.setMessage(String.format(mContext.getString(R.string.confirm_unshare), winkDeviceUser.email));

        builder.setPositiveButton(R.string.device_delete_confirmation_positive_action, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (getDevice() != null) {
                    removeShareControl(winkDeviceUser);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    @Override
    public void onItemClick(boolean longClick, int row) {
        super.onItemClick(longClick, row);
        // A click on the last row counts as "add user" only for a manager.
        if (row == getRowCount() - 1 && mCanCurrentUserManageSharing) {
            addUser();
        }
    }

    /**
     * Stores the values as given. getRowCount and getRowView read them again on each call.
     */
    public void setCurrentUsers(boolean canCurrentUserManageSharing, WinkDeviceUser currentOwner, List<WinkDeviceUser> users) {
        mCurrentOwner = currentOwner;
        mCanCurrentUserManageSharing = canCurrentUserManageSharing;
        mUsers = users;
    }

    public abstract WinkDevice getDevice();
    public abstract String getDisplayType();
    // the ResponseHandler for post/delete on the device type shares
    public abstract WinkDeviceUser.ListResponseHandler getResponseHandler();

    public int getShareRes() {
        return R.string.share_device;
    }

    public final void addUser() {
        final EditTextFragment dialog = new EditTextFragment();

        dialog.setOnSubmitListener(new EditTextFragment.OnSubmitListener() {
            @Override
            public void onSubmit(String email) {
                email = email.trim();
                if (!TextUtils.isEmpty(email) && Utils.isValidEmailAddress(email)) {
                    //check to see if this email has been added yet
                    boolean emailFound = false;
                    for (WinkDeviceUser winkDeviceUser : mUsers) {
                        if (winkDeviceUser != null && !TextUtils.isEmpty(winkDeviceUser.email) && winkDeviceUser.email.equalsIgnoreCase(email)) {
                            emailFound = true;
                        }
                    }
                    if (!emailFound && !mCurrentOwner.email.equalsIgnoreCase(email)) {
                        addShareControl(email);
                    } else {
                        showUserAlreadyAddedDialog();
                    }
                } else {
                    showInvalidEmailDialog();
                }
            }
        });

        // The explanation text is formatted with the subclass's display type.
        dialog.setExplanation(String.format(mContext.getString(getShareRes()), getDisplayType()));
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "EditTextFragment");
    }

    public final void showInvalidEmailDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.invalid_email_title)));
        builder.setMessage(String.format(mContext.getString(R.string.invalid_email_message)));
        builder.setNegativeButton(R.string.invalid_email_action, null);
        builder.show();
    }

    public final void showUserAlreadyAddedDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.user_already_added_title)));
        builder.setMessage(String.format(mContext.getString(R.string.user_already_added_message)));
        builder.setNegativeButton(R.string.invalid_email_action, null);
        builder.show();
    }

    /**
     * A request is sent only when both a device and a handler exist. The result goes to the
     * subclass's handler.
     */
    public final void addShareControl(String email) {
        if (getDevice() != null && getResponseHandler() != null) {
            WinkDeviceUser.addShareControl(mContext, getDevice(), email, getResponseHandler());
        }
    }

    /**
     * Removal identifies the user by email, through the same handler used for adding.
     */
    public final void removeShareControl(WinkDeviceUser user) {
        if (getDevice() != null && getResponseHandler() != null) {
            WinkDeviceUser.deleteShareControl(mContext, getDevice(), user.email, getResponseHandler());
        }
    }
}
