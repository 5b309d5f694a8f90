/*
 * Lets the user limit a robot condition to a time window, or leave it unrestricted ("anytime"),
 * shown as a switch section followed by start, end and repeat rows. setCondition must run before
 * the list is drawn: it copies the condition and builds the working CalendarEvent mEvent, either
 * by parsing the existing recurrence string or as a default one-hour window. Both sections read
 * and write the shared mCondition and mEvent, and a null mCondition.recurrence is what marks
 * "anytime". Start and end edits go out to the listener, while repeat edits happen in a dialog
 * here. Done serialises mEvent into the recurrence and returns the condition; Cancel only reports
 * cancellation.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.EditCalendarEventView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.Calendar;

public class TimeRestrictionSettingFragment extends SectionalListFragment {

    public interface TimeRestrictionSelectionListener {
        void onTimeRestrictionSelected(Condition cause);

        void onRestrictionStartEndSelected(Robot.TimeType type, CalendarEvent event, Condition cause);

        void onCancel();
    }

    /**
     * A copy of the caller's condition, so edits reach the caller only through
     * onTimeRestrictionSelected; a null recurrence means no time restriction.
     */
    public Condition mCondition;
    /**
     * Working window, kept even while "anytime" is on, so switching it off again restores the last
     * edited start, end and repeat rule.
     */
    public CalendarEvent mEvent;
    /**
     * Called without null checks from the action bar and the start/end rows, so it must be set
     * before the user can interact.
     */
    public TimeRestrictionSelectionListener mSelectionListener;


    public TimeRestrictionSettingFragment() {
    }

    @Override
    public void createSections() {
        addSection(new AnytimeSection(getActivity()));
        addSection(new TimeSection(getActivity()));
    }

    /**
     * Runs from onViewCreated after super, so mActionBar already exists here.
     */
    public void loadContent() {
        mActionBar.setDoneEnabled(true);
        mActionBar.setLeftText(R.string.cancel);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_robot_green));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                mSelectionListener.onCancel();
            }

            @Override
            public void onDone() {
                // With "anytime" on, the recurrence stays null and the condition is returned
                // unrestricted; otherwise the end is adjusted first so the serialised string
                // carries the adjusted end.
                if (mCondition.recurrence != null) {
                    mEvent.setEndTo24HoursAheadIfNeeded();
                    mCondition.recurrence = mEvent.RFC5545String();
                }
                mSelectionListener.onTimeRestrictionSelected(mCondition);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setVisibility(View.VISIBLE);
        loadContent();
    }

    public void setCondition(Condition condition) {
        // Callers must pass a non-null condition; copy() is cast back because it is not typed as
        // Condition.
        mCondition = (Condition) condition.copy();

        if (mCondition.recurrence == null) {

            // Default to a one-hour window starting at the current quarter hour
            Calendar nextStartTime = Calendar.getInstance();

            // Rounds the current minute down to a quarter hour: 10:37 becomes 10:30, 10:52 becomes
            // 10:45, 10:07 becomes 10:00; the last branch catches every remaining minute, 0 to 14.
            if (nextStartTime.get(Calendar.MINUTE) >= 45) {
                nextStartTime.set(Calendar.MINUTE, 45);
            } else if (nextStartTime.get(Calendar.MINUTE) >= 30) {
                nextStartTime.set(Calendar.MINUTE, 30);
            } else if (nextStartTime.get(Calendar.MINUTE) >= 15) {
                nextStartTime.set(Calendar.MINUTE, 15);
            } else if (nextStartTime.get(Calendar.MINUTE) >= 0) {
                nextStartTime.set(Calendar.MINUTE, 0);
            }
            // Clearing seconds and milliseconds makes the window start exactly on the quarter.
            nextStartTime.set(Calendar.MILLISECOND, 0);
            nextStartTime.set(Calendar.SECOND, 0);

            // End starts as a copy of the start plus one hour, so 10:30 gives 11:30, and 23:45
            // rolls over to 00:45 on the next day.
            Calendar nextEndTime = Calendar.getInstance();
            nextEndTime.setTime(nextStartTime.getTime());
            nextEndTime.add(Calendar.HOUR, 1);

            mEvent = new CalendarEvent(nextStartTime.getTime(), nextEndTime.getTime(), CalendarDay.RFC5545KeyedDays());

        } else {
            // An existing restriction is parsed back so its window and repeat rule show up for
            // editing.
            mEvent = new CalendarEvent(mCondition.recurrence);
        }
    }

    public void setTimeRestrictionSelectionListener(final TimeRestrictionSelectionListener listener) {
        mSelectionListener = listener;
    }


    public class AnytimeSection extends Section {

        public AnytimeSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A null condition also counts as "anytime", so the row can render even before
            // setCondition has run.
            boolean on = mCondition == null || mCondition.recurrence == null;

            convertView = mFactory.getSwitchListViewItem(convertView, getString(R.string.anytime),
                    on, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Switching off serialises the current mEvent, so the window becomes active at
                    // once; the refresh then recolours and enables the TimeSection rows.
                    mCondition.recurrence = b ? null : mEvent.RFC5545String();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public String[] getRowViewTypes() {
            final String[] types = {"SwitchListViewItem"};
            return types;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

    }

    /**
     * Rows are start (0), end (1) and repeat (the last row).
     */
    public class TimeSection extends Section {

        public TimeSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 3;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Every row, repeat included, is disabled while "anytime" is on.
            return (mCondition.recurrence != null);
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Comparing against getRowCount() - 1 keeps the repeat row last even if the count
            // changes.
            if (position == getRowCount() - 1) {
                showRepeatView();
                // This refresh runs as soon as the dialog opens, not when Set is pressed; the Set
                // callback refreshes again itself.
                notifyDataSetChanged();
            } else if (position == 0 || position == 1) {
                // Start and end editing is handed to the listener along with the working event and
                // condition.
                mSelectionListener.onRestrictionStartEndSelected(
                        (position == 0) ? Robot.TimeType.Start : Robot.TimeType.End, mEvent, mCondition);
            }

        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            // Dim colour while "anytime" is on, dark once a window is set.
            int textColorId = R.color.wink_light_slate;
            String title = null;

            if (mCondition != null && (mCondition.recurrence != null)) {
                textColorId = R.color.wink_dark_slate;

            }

            if (position == getRowCount() - 1) {
                final IconTextDetailListViewItem view =
                        mFactory.getIconDetailTextListViewItem(
                                convertView,
                                getString(R.string.repeat),
                                mEvent.getRecurrenceDescription(mContext), 0, 0);

                view.setTitleColor(getResources().getColor(textColorId));
                view.setSubtitleColorRes(textColorId);

                convertView = view;

            } else if (position == 0) {
                // A sun-based start shows the word sunrise or sunset instead of a clock time;
                // otherwise title stays null and the time string is used.
                if (CalendarEvent.TimeType.Sunrise.equals(mEvent.getTimeType())) {
                    title = getString(R.string.sunrise);
                } else if (CalendarEvent.TimeType.Sunset.equals(mEvent.getTimeType())) {
                    title = getString(R.string.sunset);
                }
                convertView = mFactory.getIconDetailTextListViewItem(convertView,
                        getString(R.string.start),
                        title == null ? mEvent.getTimeString() : title, 0, 0);
                final IconTextDetailListViewItem view = (IconTextDetailListViewItem) convertView;
                view.setTitleColor(getResources().getColor(textColorId));
                view.setSubtitleColorRes(textColorId);

            } else if (position == 1) {
                if (CalendarEvent.TimeType.Sunrise.equals(mEvent.getEndTimeType())) {
                    title = getString(R.string.sunrise);
                } else if (CalendarEvent.TimeType.Sunset.equals(mEvent.getEndTimeType())) {
                    title = getString(R.string.sunset);
                }
                // The end label switches to its next-day form whenever mEvent reports that the end
                // falls on the following day.
                convertView = mFactory.getIconDetailTextListViewItem(convertView,
                        getString(mEvent.endsTommorow() ? R.string.end_next_day : R.string.end),
                        title == null ? mEvent.getEndTimeString() : title, 0, 0);

                final IconTextDetailListViewItem view = (IconTextDetailListViewItem) convertView;
                view.setTitleColor(getResources().getColor(textColorId));
                view.setSubtitleColorRes(textColorId);
            }
            return convertView;
        }

        /**
         * Set replaces mEvent with the dialog's event and writes it into the recurrence; this also
         * turns "anytime" off because the recurrence becomes non-null. Cancel leaves both
         * untouched.
         */
        public final void showRepeatView() {

            final WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
            builder.setTitle(0);

            final EditCalendarEventView editCalendarEventView = new EditCalendarEventView(mContext, mEvent, true);
            builder.setView(editCalendarEventView);

            builder.setPositiveButton(R.string.set, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    mEvent = editCalendarEventView.getEvent();
                    mCondition.recurrence = mEvent.RFC5545String();
                    notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }

        @Override
        public String[] getRowViewTypes() {
            final String[] types = {"IconTextDetailListViewItem-Horiz"};
            return types;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }
    }


}
