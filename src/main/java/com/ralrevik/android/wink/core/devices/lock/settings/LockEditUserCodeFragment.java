/*
 * Shows the settings for one lock user code as four list sections: a name row that opens a rename
 * dialog, the next reminder-to-delete time taken from a robot, an explanation row, and a delete
 * button. Deleting sets mDeletingUserCode, calls the delete API, and then schedules a refetch of
 * the lock's user codes after one minute. A ListUpdateEvent whose types include "key" can settle
 * the result sooner while the flag is set, and it cancels that timer. In both paths the activity
 * finishes if mObjectKey is gone from the list; otherwise a retry/cancel dialog appears. mDevice
 * is always read as a UserCode through getUserCode().
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.DismissableEditText;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockEditUserCodeFragment extends DeviceSettingsFragment {

    /**
     * Captured from the clicked view in DeleteUserCodeSection; it stays null until the first
     * delete tap, which is why the retry callback checks it before re-enabling it.
     */
    public Button mDeleteButton;
    /**
     * True from the delete tap until the delayed check runs. It gates onEventMainThread, so list
     * updates that arrive outside a deletion are ignored.
     */
    public boolean mDeletingUserCode;
    /**
     * Set by loadContent. When it is null or has no usable first cause, the reminder row falls
     * back to the "no reminder set" text.
     */
    public Robot mReminderToDeleteRobot;
    /**
     * Created only in the delete request's onFinish, so it can still be null when a list update
     * arrives; the event handler checks for that before cancelling.
     */
    public Timer mDeleteUserCodeTimer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pan mode keeps the focused field visible by shifting the window instead of resizing it
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_edit_user_code));
    }

    @Override
    public void createSections() {
        // Sections appear on screen in the order they are added.
        addSection(new EditTextSection(getActivity()));
        addSection(new ReminderDeleteSection(getActivity()));
        addSection(new ReminderDeleteExplanationSection(getActivity()));
        addSection(new DeleteUserCodeSection(getActivity()));
    }

    @Override
    public void loadContent() {
        // The robot is looked up by the user code's id; notifyDataSetChanged then redraws the
        // reminder row with the result.
        mReminderToDeleteRobot = Robot.retrieveReminderDeleteRobot(getUserCode().getId());
        notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread, so the dialog and finish() calls below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Checking if we are deleting in this case
        if (event.getTypes().contains("key") && mDeletingUserCode) {
            if (mDeleteUserCodeTimer != null) {
                // Cancelling stops the one-minute refetch, so the result is not reported a second
                // time by the timer path.
                mDeleteUserCodeTimer.cancel();
            }

            // Making sure the user code still exists
            boolean userCodeExists = false;
            for (CacheableApiElement apiElement : event.getElements()) {
                // The event's elements count as the current list; finding this code's key means
                // the server still has it.
                if (apiElement.getKey().equals(mObjectKey)) {
                    userCodeExists = true;
                    break;
                }
            }

            // we didn't delete the code. So showing error message
            if (userCodeExists) {
                displayErrorDialog();
            } else {
                // success case
                getActivity().finish();
            }
        }
    }

    /**
     * Try again only re-enables the delete button, so the user has to tap it again to send a new
     * delete request; Cancel closes the screen.
     */
    public final void displayErrorDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setMessage(R.string.settings_user_codes_delete_error_message)
                .setTitle(R.string.settings_user_codes_delete_error_title)
                .setPositiveButton(R.string.try_again, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mDeleteButton != null) {
                            mDeleteButton.setEnabled(true);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getActivity().finish();
            }
        });
        builder.show();
    }

    public final UserCode getUserCode() {
        // The cast throws ClassCastException if the loaded device is not a UserCode.
        return (UserCode) mDevice;
    }

    /**
     * One row showing the current name as a read-only field; tapping it edits the name in a dialog
     * instead of inline.
     */
    public class EditTextSection extends Section {

        public EditTextSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.name);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "FakeEditTextListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"FakeEditTextListViewItem"};
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            return mFactory.getFakeEditTextListViewItem(convertView, getUserCode().getName(), 0);
        }

        @Override
        public void onItemClick(boolean isHeader, int sectionPosition) {
            WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setTitle(R.string.name);

            // Inflating the layout
            final View view = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_item_edit_text, null, false);
            // The dialog's field is prefilled with the current name.
            final DismissableEditText editText = (DismissableEditText) view
                    .findViewById(R.id.dismissable_edit_text);
            editText.setText(getUserCode().getName());
            // The selection index equals the name's length, which puts the cursor after the last
            // character: for "Front" it is 5.
            editText.setSelection(getUserCode().getName().length());
            builder.setView(view);

            // Setting the dialog buttons
            builder.setPositiveButton(R.string.save, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    // The dialog is dismissed before the save starts, so the request continues
                    // with no dialog on screen.
                    completeNameChange(editText.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            MaterialDialog dialog = builder.create();
            // Asks for the keyboard to be shown as soon as the dialog appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }

        /**
         * The in-memory code gets the new name before the request is sent. Only the success
         * callback persists it locally and redraws the list, so on failure nothing is saved
         * locally.
         */
        public void completeNameChange(String name) {
            getUserCode().name = name;
            UserCode.updateUserCode(getUserCode().getId(), getUserCode(), getActivity(), new UserCode.ResponseHandler() {
                @Override
                public void onSuccess(UserCode userCode) {
                    mDevice.persist(mContext);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public class ReminderDeleteSection extends Section {

        public ReminderDeleteSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings_user_codes_reminder_delete);
        }

        @Override
        public int getRowCount() {
            // With no user code loaded the section has no rows, so the reminder row is hidden.
            return getUserCode() != null ? 1 : 0;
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
        public View getRowView(int index, View convertView, ViewGroup parent) {
            // A time is shown only when the robot exists, has at least one cause, and the first
            // cause has a non-null next_at.
            if (mReminderToDeleteRobot != null && mReminderToDeleteRobot.causes.length > 0 && mReminderToDeleteRobot.causes[0].next_at != null) {
                Date date = new Date();
                // next_at is in seconds and Date wants milliseconds. The L suffix makes the
                // multiplication use long arithmetic: 60 becomes 60000 ms.
                date.setTime(mReminderToDeleteRobot.causes[0].next_at * 1000L);
                return mFactory.getTextListViewItem(convertView, LockReminderDeleteFragment.REMINDER_DELETE_FORMAT.format(date));
            }

            return mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_no_reminder_set));
        }

        @Override
        public void onItemClick(boolean isHeader, int sectionPosition) {
            Bundle bundle = new Bundle();
            // The reminder screen receives the code's id, key_id and name as string arguments
            // under these keys, and runs in its own wrapper activity.
            bundle.putString("usercode_id_arg", getUserCode().getId());
            bundle.putString("usercode_key_arg", getUserCode().key_id);
            bundle.putString("usercode_name_arg", getUserCode().getName());
            GenericFragmentWrapperActivity.startWithFragment(mContext, LockReminderDeleteFragment.class, bundle);
        }
    }

    /**
     * A static note under the reminder row, drawn with a transparent background and a muted title
     * colour.
     */
    public class ReminderDeleteExplanationSection extends Section {

        public ReminderDeleteExplanationSection(Context context) {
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
        public View getRowView(int index, View convertView, ViewGroup parent) {
            final IconTextDetailListViewItem view = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_reminder_delete_text));
            view.setBackground(R.color.transparent);
            view.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return view;
        }
    }

    /**
     * Holds the single delete button and drives the request, then the delayed check of whether the
     * code is really gone.
     */
    public class DeleteUserCodeSection extends Section {

        public DeleteUserCodeSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return getUserCode() != null ? 1 : 0;
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.settings_user_codes_delete), R.layout.listview_item_negative_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteButton = (Button) v;
                    if (getUserCode() != null) {
                        // The flag is set before the request, so a list update that arrives during
                        // the request is already treated as the deletion's result.
                        mDeletingUserCode = true;
                        UserCode.deleteUserCode(getUserCode().getId(), getActivity(), new WinkDevice.ResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // Disabling the button at request start prevents a second delete
                                // while one is in flight; only the retry dialog enables it again.
                                mDeleteButton.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Stops here if the fragment is no longer attached, since the
                                // steps below need its activity.
                                if (!isPresent()) return;
                                // When this activity is the task root, the lock's user code list
                                // is opened, keyed as parent type, slash, parent id (for example
                                // "lock/42").
                                if (getActivity().isTaskRoot()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("object_key", getUserCode().parent_object_type + "/" + getUserCode().parent_object_id);
                                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockUserCodesFragment.class, bundle);
                                }

                                // Checking after a delay whether the deletion was successful
                                mDeleteUserCodeTimer = new Timer();
                                mDeleteUserCodeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        // The flag is cleared before the presence check, so list
                                        // updates are ignored from now on even if the fragment has
                                        // gone.
                                        mDeletingUserCode = false;

                                        if (!isPresent()) return;
                                        // The handler is bound to the main looper so its callbacks
                                        // can show dialogs and finish the activity on the UI
                                        // thread.
                                        UserCode.fetchUserCodes(getUserCode().parent_object_id, getActivity(), new UserCode.ResponseHandler(Looper.getMainLooper()) {
                                            @Override
                                            public void onFailure(Throwable throwable, String errorResponse) {
                                                if (!isPresent()) return;
                                                // A failed fetch is treated the same as a failed
                                                // delete: the user sees the retry dialog.
                                                displayErrorDialog();
                                            }

                                            @Override
                                            public void onSuccess(List<UserCode> userCodes) {
                                                boolean userCodeExists = false;
                                                for (UserCode userCode : userCodes) {
                                                    // Codes are matched by key against mObjectKey, the
                                                    // same test the event handler uses.
                                                    if (userCode.getKey().equals(mObjectKey)) {
                                                        userCodeExists = true;
                                                        break;
                                                    }
                                                }

                                                if (userCodeExists) {
                                                    // we didn't delete the code. So showing error message
                                                    if (isPresent()) {
                                                        displayErrorDialog();
                                                    }
                                                } else {
                                                    // success case
                                                    if (isPresent()) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, DateUtils.MINUTE_IN_MILLIS);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Negative";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Negative"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }
}
