/*
 * Lets the user pick a date and time for a reminder to delete a lock user code, and saves that
 * choice. onCreate reads the user code id, key id and name from the arguments and starts a shared
 * Calendar at the current time. createSections adds a picker section whose listeners write into
 * that Calendar and a Done button section that reads it. When all three arguments are present, it
 * also fetches or creates a Robot for the code. On Done, the Calendar becomes a recurrence string
 * on that Robot, which is upserted; with no Robot, the time in milliseconds goes to shared
 * preferences, and that path then finishes the activity.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.DateTimePickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockReminderDeleteFragment extends SectionalListFragment {

    /**
     * Robot that carries the reminder; it stays null unless all three arguments were given, which
     * sends Done to the shared-preferences path instead.
     */
    public Robot mReminderToDeleteRobot;
    /**
     * The picker listeners set single fields, so any field the user never changes keeps its value
     * from onCreate, including seconds and milliseconds.
     */
    public Calendar mReminderDeleteCalendar;

    /**
     * Pattern gives an abbreviated weekday, then month/day/year without zero padding, then 12-hour
     * time with an AM/PM marker.
     */
    public static final SimpleDateFormat REMINDER_DELETE_FORMAT =
            new SimpleDateFormat("EEE, M/d/yyyy, h:mma");

    public String mUserCodeId;
    public String mUserCodeName;
    public String mUserCodeKeyId;

    public LockReminderDeleteFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_user_codes_reminder_delete));
        // Starts at the current moment, matching the Date the picker is initialised with, so
        // pressing Done without touching the picker saves roughly now.
        mReminderDeleteCalendar = Calendar.getInstance();
        // Without arguments the three ids stay null, so createSections sets up no Robot.
        if (getArguments() != null) {
            mUserCodeId = getArguments().getString("usercode_id_arg");
            mUserCodeKeyId = getArguments().getString("usercode_key_arg");
            mUserCodeName = getArguments().getString("usercode_name_arg");
        }
    }

    @Override
    public void createSections() {
        addSection(new ReminderDeleteSection(getActivity()));
        addSection(new ReminderButtonSection(getActivity()));

        // The Robot is only looked up when every argument is present; a missing one leaves it
        // null.
        if (mUserCodeId != null && mUserCodeKeyId != null && mUserCodeName != null) {
            // An existing reminder Robot for this user code id is reused; a new one is only
            // created, from the key id, when none is found.
            mReminderToDeleteRobot = Robot.retrieveReminderDeleteRobot(mUserCodeId);
            if (mReminderToDeleteRobot == null) {
                mReminderToDeleteRobot = Robot.createReminderDeleteRobot(mUserCodeKeyId);
                // Only a newly created Robot is named, from a format string filled with the user
                // code name.
                mReminderToDeleteRobot.name = getActivity().getString(R.string.lock_reminder_delete_alert,
                        mUserCodeName);
            }
        }
    }

    public class ReminderDeleteSection extends Section {

        public ReminderDeleteSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "DateTimePickerListViewItem" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int i) {
            return "DateTimePickerListViewItem";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A new item is built on every call, ignoring convertView; it shows the current time,
            // and its changes flow only into mReminderDeleteCalendar.
            DateTimePickerListViewItem view = new DateTimePickerListViewItem(getActivity());
            view.init(new Date(),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                            mReminderDeleteCalendar.set(Calendar.YEAR, year);
                            // DatePicker months are zero-based like Calendar.MONTH, so the value
                            // is stored unchanged.
                            mReminderDeleteCalendar.set(Calendar.MONTH, monthOfYear);
                            mReminderDeleteCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        }
                    }, new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            mReminderDeleteCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mReminderDeleteCalendar.set(Calendar.MINUTE, minute);
                        }
                    });
            return view;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView,
                    R.string.settings_user_codes_reminder_set_date);
        }
    }

    public class ReminderButtonSection extends Section  {

        public ReminderButtonSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int i) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A Robot exists only when all arguments were supplied; it is saved remotely,
                    // otherwise the time is kept locally.
                    if (mReminderToDeleteRobot != null) {
                        // Wraps the chosen instant and renders it as an RFC 5545 recurrence
                        // string.
                        CalendarEvent event=new CalendarEvent(mReminderDeleteCalendar.getTime());

                        // Only the first cause receives the time, so the Robot must have at least
                        // one cause.
                        mReminderToDeleteRobot.causes[0].recurrence = event.RFC5545String();
                        mReminderToDeleteRobot.upsert(mContext, new Robot.ResponseHandler() {
                            @Override
                            public void onFailure(Throwable e, String message){
                            Utils.showToast(getContext(), "An error occurred.", false);
                            }

                            @Override
                            public void onSuccess(Robot robot) {
                                // The Robot returned by the server replaces the local one before
                                // it is persisted on the device.
                                mReminderToDeleteRobot = robot;
                                mReminderToDeleteRobot.persist(mContext);

                                // The response can arrive after the screen is gone, so the
                                // activity is only finished while it still exists and the fragment
                                // is present.
                                if (getActivity() != null && isPresent()) {
                                    getActivity().finish();
                                }
                            }
                        });
                    } else {
                        // no robot exists, must save reminder calendar to shared prefs
                        SharedPreferences prefs = mContext.getSharedPreferences("WinkPreferencesFile",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores the chosen time as epoch milliseconds.
                        editor.putLong("reminder_calendar_pref",
                                mReminderDeleteCalendar.getTimeInMillis());
                        // apply writes in the background, so finishing right after does not wait
                        // for the write.
                        editor.apply();
                        getActivity().finish();
                    }
                }
            };
                return mFactory.getButtonListViewItem(convertView, getString(R.string.done),
                        R.layout.listview_item_action_button, clickListener);
        }
    }
}
