/*
 * Guides the user through adding a numeric user code to a lock: enter the digits, re-enter them to
 * confirm, name the code, then save it. The single mState field drives three sections (input,
 * instruction text, action button). Each button click changes mState and calls
 * notifyDataSetChanged so the sections rebuild their rows for the new step. After the server
 * accepts the add request, the fragment waits for one of two things: a server ListUpdateEvent
 * carrying the new key, or a one-minute timer that re-fetches the lock's codes. When either
 * confirms the key, finishAdding runs, which may create a reminder-delete robot from a stored
 * preference before closing the activity.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.EditTextListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockAddUserCodeFragment extends DeviceSettingsFragment  {
    /**
     * Steps of the flow. onCreate starts at ENTER_USER_CODE, and the button handlers move through
     * CONFIRM_USER_CODE or USER_CODE_MISMATCH to NAME_USER_CODE. All three sections switch on this
     * value each time they build a row.
     */
    public enum State {ENTER_USER_CODE, CONFIRM_USER_CODE, USER_CODE_MISMATCH, NAME_USER_CODE, DONE}

    public State mState;
    /**
     * Created only after the add request succeeds, as a fallback check. The event handler cancels
     * it when the server event confirms the key first, so finishAdding does not run twice.
     */
    public Timer mAddUserCodeTimer;

    public Lock mLock;
    public String mUserCodeName;
    /**
     * Number of digits the code must have. It may come from the fragment arguments, or from
     * key_code_length on Schlage locks, and falls back to 4 when it is null or 0.
     */
    public Long mUserCodeLength;
    /**
     * The code returned by the server's add call. It stays null until that call succeeds, so the
     * event handler cannot match any key before then.
     */
    public UserCode mUserCode;

    /**
     * Layout for the first entry. The Next handler on the confirm step compares the second entry
     * with this one, and the save step reads the code from it.
     */
    public LockUserCodeLayout mLockUserCodeLayout;
    public LockUserCodeLayout mLockConfirmUserCodeLayout;
    /**
     * Set only when the button row is built in NAME_USER_CODE. The save callbacks and the error
     * dialog use it to restore the Done title and re-enable the button; the dialog checks it for
     * null first.
     */
    public ButtonListViewItem mButtonListViewItem;

    @Override
    public void createSections() {
        // The order of sections sets the screen layout: the input field on top, then the
        // instruction text, then the action button.
        addSection(new EditTextSection(getActivity()));
        addSection(new TextSection(getActivity()));
        addSection(new ButtonSection(getActivity()));
    }

    @Override
    public void loadContent() {
        // The digit count is read from the device only for Schlage locks; other locks keep
        // whatever length onCreate took from the arguments.
        mLock = (Lock) mDevice;
        if (mLock.isSchlageLock()) {
            mUserCodeLength = mLock.getDisplayLongValue("key_code_length");
        }
        // Bundle.getLong yields 0 for a missing key, so the zero check also covers an absent
        // argument. Example: no argument and a non-Schlage lock gives 0, so the code must have 4
        // digits.
        if (mUserCodeLength == null || mUserCodeLength == 0) {
            mUserCodeLength = 4L;
        }
        // Rebuilds the rows so the prompt shows the resolved length, and so ButtonSection, whose
        // row count depends on mLock, now shows its button.
        notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_add_user_code));

        mState = State.ENTER_USER_CODE;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing userCodeLength key reads as 0, which loadContent treats as unset.
            mUserCodeLength = bundle.getLong("userCodeLength");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard on pause, because the first input layout forces it open with
        // SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the code
        // layout keeps its size.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Runs on the main thread. It acts only on server-originated events whose types include "key",
     * and looks for an element with the same key as the code just added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        if(event.isFromServer() && event.getTypes().contains("key")) {
            boolean isUserCodeAdded = false;
            for(CacheableApiElement element : event.getElements()){
                if("key".equals(element.getType())
                   && mUserCode != null
                   && element.getKey().equals(mUserCode.getKey())) {
                    isUserCodeAdded = true;
                    break;
                }
            }

            if(isUserCodeAdded){
                // Saves the confirmed code locally and cancels the pending timer, so the delayed
                // fetch cannot also call finishAdding.
                mUserCode.persist(getActivity());
                if (mAddUserCodeTimer != null) {
                    mAddUserCodeTimer.cancel();
                }
                finishAdding();
            } else {
                // we get events for lots changes, not just user codes.
                return;
            }
        }
    }

    /**
     * Reads the reminder time stored under reminder_calendar_pref; a missing value reads as 0.
     * When the value is positive, it upserts a robot that deletes this code's key at that time.
     * The preference is removed on both success and failure, so a later add does not reuse it.
     * With no reminder set, the activity simply finishes.
     */
    private void finishAdding() {
        final SharedPreferences preferences = getContext().getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
        long reminderTime = preferences.getLong("reminder_calendar_pref", 0L);
        if (reminderTime > 0) {
            Robot robot = Robot.createReminderDeleteRobot(mUserCode.key_id);
            robot.name = getContext().getString(R.string.lock_reminder_delete_alert, mUserCodeName);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderTime);

            CalendarEvent calendarEvent = new CalendarEvent(calendar.getTime());
            // The robot's first cause gets a recurrence string in RFC 5545 form, built from a
            // CalendarEvent at the stored reminder date.
            robot.causes[0].recurrence = calendarEvent.RFC5545String();

            robot.upsert(getContext(), new Robot.ResponseHandler() {
                @Override
                public void onSuccess(Robot robot) {
                    // The upsert answers asynchronously. The isPresent guard skips the UI work and
                    // the preference cleanup if the fragment is no longer present.
                    if (isPresent()) {
                        preferences.edit().remove("reminder_calendar_pref").apply();
                        robot.persist(getContext());
                        mButtonListViewItem.setTitle(R.string.done);
                        mButtonListViewItem.setEnabled(true);
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    if (isPresent()) {
                        mButtonListViewItem.setTitle(R.string.done);
                        mButtonListViewItem.setEnabled(true);
                        preferences.edit().remove("reminder_calendar_pref").apply();
                        displayErrorDialog();
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * On "try again" the button is re-enabled, so the user can press Done and resend the request
     * with the same name and code. Cancel closes the whole activity.
     */
    public final void displayErrorDialog() {
        WinkDialogBuilder alertBuilder = new WinkDialogBuilder(getActivity());
        alertBuilder.setMessage(R.string.settings_user_codes_add_error_message)
                    .setTitle(R.string.settings_user_codes_add_error_title)
                    .setPositiveButton(R.string.try_again, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if(mButtonListViewItem != null) {
                                mButtonListViewItem.setEnabled(true);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getActivity().finish();
                        }
                    })
        ;

        alertBuilder.show();
    }

    /**
     * Holds a single action button, shown only once the lock is loaded. Its label and click
     * behaviour depend on mState.
     */
    public class ButtonSection extends Section {
        public ButtonSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return (mLock != null) ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View item = convertView;

            // The first-entry check requires exactly mUserCodeLength characters, all digits.
            // Example: with a length of 4, "1234" moves to confirmation, while "123" or "12a4"
            // shows the invalid toast.
            switch (mState) {
                case ENTER_USER_CODE:
                case DONE: {
                    item = mFactory.getButtonListViewItem(convertView, getString(R.string.next),
                            R.layout.listview_item_action_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String code = mLockUserCodeLayout.getUserCode();
                                    if (code.length() == mUserCodeLength && code.matches("[0-9]+")) {
                                        mState = State.CONFIRM_USER_CODE;
                                        getView().requestFocus();
                                        notifyDataSetChanged();
                                    } else {
                                        Utils.showToast(getContext(), "User Code is invalid", false);
                                    }
                                }
                            });
                }
                break;

                // The confirm check repeats the length and digit tests and requires the text to
                // equal the first entry. Example: first "1234", confirm "1243" goes to
                // USER_CODE_MISMATCH, and the input section then clears the confirm field for
                // another try.
                case CONFIRM_USER_CODE:
                case USER_CODE_MISMATCH: {
                    item = mFactory.getButtonListViewItem(convertView, getString(R.string.next),
                            R.layout.listview_item_action_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getView().clearFocus();
                                    String code = mLockConfirmUserCodeLayout.getUserCode();
                                    if (code.length() == mUserCodeLength && code.matches("[0-9]+") && code.equals(mLockUserCodeLayout.getUserCode())) {
                                        mState = State.NAME_USER_CODE;
                                    } else {
                                        // USER_CODE_MISMATCH keeps this same handler, so pressing
                                        // Next again rechecks the re-entered digits.
                                        mState =  State.USER_CODE_MISMATCH;
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                }
                break;

                case NAME_USER_CODE: {
                    // Kept in a field because the asynchronous save callbacks, and the dialog they
                    // may open, change this button after the click has returned.
                    mButtonListViewItem = mFactory.getButtonListViewItem(convertView, getString(R.string.done),
                            R.layout.listview_item_action_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The name comes from the text watcher, which ignores empty
                                    // text. Clearing the field therefore leaves the last non-empty
                                    // name in place.
                                    if(mUserCodeName == null || mUserCodeName.isEmpty()){
                                        Utils.showToast(getContext(), "Please name your User Code", false);
                                    } else {
                                        Utils.hideKeyboard(getActivity());

                                        mButtonListViewItem.setTitle(getString(R.string.saving).toUpperCase());
                                        // Disabled while saving so repeated taps cannot send
                                        // duplicate add requests.
                                        mButtonListViewItem.setEnabled(false);

                                        final UserCode userCode = new UserCode();
                                        userCode.name = mUserCodeName;
                                        // The code is taken from the first layout; the confirm
                                        // step has already checked that both entries match.
                                        userCode.code = mLockUserCodeLayout.getUserCode();
                                        UserCode.addUserCode(mLock.getId(), userCode, getActivity(), new UserCode.ResponseHandler() {
                                            @Override
                                            public void onSuccess(UserCode userCode) {
                                                // Storing the returned code lets the ListUpdateEvent
                                                // handler recognise its key from now on.
                                                mUserCode = userCode;

                                                // start timer
                                                mAddUserCodeTimer = new Timer();
                                                // After 60000 ms, if no server event has confirmed
                                                // the code yet, the task fetches all codes for the
                                                // lock (parent_object_id). The handler is bound to
                                                // the main looper, so its callbacks can touch the UI
                                                // even though the timer task runs on the Timer's own
                                                // thread. If the new key is in the list the add
                                                // finishes; otherwise the error dialog opens.
                                                mAddUserCodeTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        if (isPresent()) {
                                                            UserCode.fetchUserCodes(mUserCode.parent_object_id, getActivity(), new UserCode.ResponseHandler(Looper.getMainLooper()) {
                                                                @Override
                                                                public void onSuccess(List<UserCode> userCodes) {
                                                                    boolean userCodePresent = false;
                                                                    for (UserCode userCode : userCodes) {
                                                                        if (userCode.getKey().equals(mUserCode.getKey())) {
                                                                            userCodePresent = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    // Checked again after the fetch because the fragment
                                                                    // may have gone away while the request was in
                                                                    // flight.
                                                                    if (!isPresent()) {
                                                                        return;
                                                                    }
                                                                    if (userCodePresent) {
                                                                        finishAdding();
                                                                    } else {
                                                                        displayErrorDialog();
                                                                    }
                                                                }
                                                                @Override
                                                                public void onFailure(Throwable error, String errorMessage) {
                                                                    if (isPresent()) {
                                                                        displayErrorDialog();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 60000);
                                            }

                                            // On failure the Done title comes back, but the button
                                            // stays disabled until "try again" in the error dialog
                                            // re-enables it.
                                            @Override
                                            public void onFailure(Throwable error, String errorMessage) {
                                                if (isPresent()) {
                                                    mButtonListViewItem.setTitle(R.string.done);
                                                    displayErrorDialog();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                    item = mButtonListViewItem;
                }
                break;
            }

            return item;
        }
    }

    /**
     * Shows one instruction line whose text depends on the current step.
     */
    public class TextSection extends Section {
        public TextSection(Context context) {
            super(context);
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
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View item = null;
            switch (mState) {
                case ENTER_USER_CODE:
                    // The prompt is formatted with the required digit count, for example 4.
                    item = mFactory.getTextListViewItem(convertView, String.format(getString(R.string.settings_user_code_enter_digit), mUserCodeLength));
                    break;

                case CONFIRM_USER_CODE:
                    item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_reenter));
                    break;

                case USER_CODE_MISMATCH:
                    item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_no_match));
                break;

                case NAME_USER_CODE:
                    item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_temporary));
                    break;
            }
            ((IconTextDetailListViewItem)item).setBackground(R.color.transparent);
            ((IconTextDetailListViewItem)item).setTitleColor(getResources().getColor(R.color.wink_light_slate));

            return item;
        }

        @Override
        public int getRowCount() {
            return 1;
        }
    }

    /**
     * Provides the input rows. Each step except DONE uses an EditTextListViewItem row type, which
     * fits the code layouts and the name field.
     */
    public class EditTextSection extends Section {
        public EditTextSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            switch (mState) {
                case ENTER_USER_CODE:
                case CONFIRM_USER_CODE:
                case USER_CODE_MISMATCH:
                case NAME_USER_CODE:
                    return new String[]{"EditTextListViewItem"};
            }
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            switch (mState) {
                case ENTER_USER_CODE:
                case CONFIRM_USER_CODE:
                case USER_CODE_MISMATCH:
                case NAME_USER_CODE:
                    return "EditTextListViewItem";
            }
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // The naming step has two rows: row 0 is the name field and row 1 is the reminder row.
            return (mState.equals(State.NAME_USER_CODE)) ? 2 : 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Rows are clickable only in the naming step, so the reminder row can open its screen
            // only then.
            return mState.equals(State.NAME_USER_CODE);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View item = null;

            switch (mState) {
                case ENTER_USER_CODE:
                    // Built once with the required length and then reused on every rebuild, so
                    // typed digits survive notifyDataSetChanged. The keyboard is forced open only
                    // on this first build.
                    if (mLockUserCodeLayout == null) {
                        mLockUserCodeLayout = new LockUserCodeLayout(mContext);
                        mLockUserCodeLayout.createView(mUserCodeLength);
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mLockUserCodeLayout, InputMethodManager.SHOW_FORCED);
                    }
                    item = mLockUserCodeLayout;
                break;

                case CONFIRM_USER_CODE:
                    // The confirm layout is also built lazily and reused, so it keeps its digits
                    // across rebuilds until a mismatch clears them.
                    if(mLockConfirmUserCodeLayout == null) {
                        mLockConfirmUserCodeLayout = new LockUserCodeLayout(mContext);
                        mLockConfirmUserCodeLayout.createView(mUserCodeLength);
                    }
                    item = mLockConfirmUserCodeLayout;
                break;

                case USER_CODE_MISMATCH:
                    // A mismatch reuses the confirm layout that the CONFIRM_USER_CODE step built,
                    // and clears its values so the user can type the code again.
                    mLockConfirmUserCodeLayout.resetValues();
                    item = mLockConfirmUserCodeLayout;
                break;

                case NAME_USER_CODE:
                    if (position == 0) {
                        EditTextListViewItem nameItem = mFactory.getEditTextListViewItem(convertView, "",
                                null,
                                new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void afterTextChanged(final Editable s) {
                                        // Empty text is ignored, so the stored name only ever
                                        // changes to another non-empty string.
                                        if (!s.toString().isEmpty()) {
                                            mUserCodeName = s.toString();
                                        }
                                    }
                                });
                        // Puts the stored name back into the field when the row is rebuilt.
                        if (mUserCodeName != null && !mUserCodeName.isEmpty()) {
                            nameItem.setText(mUserCodeName);
                        }
                        nameItem.setPlaceHolder(getString(R.string.settings_name_user_code));
                        item = nameItem;
                    } else {
                        // Reads the reminder preference each time this row is built. A positive
                        // time is shown as a date using LockReminderDeleteFragment's format; 0 or
                        // a missing value shows the optional-reminder prompt.
                        SharedPreferences preferences = mContext.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
                        long reminderTime = preferences.getLong("reminder_calendar_pref", 0L);
                        if (reminderTime > 0) {
                            Date date = new Date();
                            date.setTime(reminderTime);
                            item = mFactory.getTextListViewItem(convertView, LockReminderDeleteFragment.REMINDER_DELETE_FORMAT.format(date));
                        } else {
                            item = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_reminder_delete_optional));
                        }
                    }
                break;

                case DONE:
                    item = mFactory.getShortHeaderListViewItem(convertView);
                break;
            }

            return item;
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            // Row 1 is the reminder row, which opens LockReminderDeleteFragment in the generic
            // wrapper activity.
            if (position == 1) {
                GenericFragmentWrapperActivity.startWithFragment(mContext, LockReminderDeleteFragment.class, null);
            }
        }
    }
}
