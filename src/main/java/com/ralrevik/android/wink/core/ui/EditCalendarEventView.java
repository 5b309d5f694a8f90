/*
 * Edits a CalendarEvent's time of day and repeat days, using a time picker and a row of seven day
 * toggles built in code. Construction inflates the layout, adds the toggles, then copies the
 * event's time and days onto the controls. Each toggle writes its change straight into the event,
 * and getCalendarEvent copies the picker's time back in. A null event is replaced by a new one.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class EditCalendarEventView extends LinearLayout {

    public LinearLayout mRepeatLayout;
    public CalendarEvent mEvent;
    public TimePicker mTimePicker;
    public Button mDelete;
    public boolean mHideTimePicker;

    public EditCalendarEventView(Context context, CalendarEvent event) {
        super(context);
        init(context, event);
    }

    public EditCalendarEventView(Context context, CalendarEvent event, boolean hideTimePicker) {
        super(context);
        // This is set before init so that init can read it when choosing visibility.
        mHideTimePicker = hideTimePicker;
        init(context, event);
    }

    public final void configureAlarmState() {
        Calendar calendar = mEvent.getCalendar();
        // HOUR_OF_DAY runs from 0 to 23, which matches the picker's hour value.
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Each day in the event must equal one of the tags set in init, because findViewWithTag
        // compares with equals. Toggles for days not in the event stay unchecked.
        for (CalendarDay day: mEvent.getDays()) {
            ToggleButton button = (ToggleButton)mRepeatLayout.findViewWithTag(day);
            button.setChecked(true);
        }
    }

    public CalendarEvent getCalendarEvent() {
        // Changes and returns the same object as getEvent; getEvent alone does not pick up the
        // picker's time.
        mEvent.setTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        if (CalendarEvent.TimeType.Time.equals(mEvent.getTimeType())) {
            mEvent.addADayIfNeeded();
        }
        return mEvent;
    }

    public Button getDeleteButton() {
        return mDelete;
    }


    public CalendarEvent getEvent() {
        return mEvent;
    }

    public final void init(Context context, CalendarEvent event) {
        init(context, event, R.drawable.repeat_toggle);
    }
    /**
     * repeatToggleDrawable is the background resource used for every day toggle.
     */
    public final void init(Context context, CalendarEvent event, int repeatToggleDrawable) {
        mEvent = event;
        LayoutInflater.from(context).inflate(R.layout.add_alarm_view, this, true);
        mTimePicker = (TimePicker)findViewById(R.id.time_picker);
        mRepeatLayout = (LinearLayout)findViewById(R.id.repeat_layout);
        mDelete = (Button)findViewById(R.id.delete_alarm_btn);

        // One toggle per weekday, tagged with its day so it can be found again
        ArrayList<CalendarDay> days = CalendarDay.allDays();
        // Uses the first seven entries of CalendarDay.allDays, so that list must hold at least
        // seven.
        for (int i = 0; i < 7; i++) {
            final CalendarDay day = days.get(i);
            ToggleButton toggleButton = new ToggleButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = Utils.pixelsFromDP(context, 4);
            params.setMargins(margin,margin,margin,margin);
            params.height = Utils.pixelsFromDP(context, 32);
            params.width = Utils.pixelsFromDP(context, 32);
            toggleButton.setLayoutParams(params);

            String name = day.getOneLetterName(context);
            toggleButton.setTag(day);
            toggleButton.setText(name);
            // The label is the same when on and off, so only the background shows whether a day is
            // selected.
            toggleButton.setTextOn(name);
            toggleButton.setTextOff(name);
            toggleButton.setBackgroundDrawable(getResources().getDrawable(repeatToggleDrawable));
            toggleButton.setPadding(0,0,0,0);
            toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            toggleButton.setTextColor(context.getResources().getColor(R.color.white));

            // The listener reads the field mEvent on each change, so when no event was passed it
            // acts on the one created below.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mEvent.selectDay(day);
                    } else {
                        mEvent.deselectDay(day);
                    }
                }
            });
            mRepeatLayout.addView(toggleButton);
        }

        if (mHideTimePicker) {
            mTimePicker.setVisibility(GONE);
            mDelete.setVisibility(GONE);
        } else {
            mTimePicker.setVisibility(VISIBLE);
            mDelete.setVisibility(VISIBLE);
        }

        // This runs after the visibility block, so with no event the delete button stays hidden
        // even when the time picker is shown.
        if (mEvent == null) {
            mEvent = new CalendarEvent();
            mDelete.setVisibility(GONE);
        }

        // Runs after the toggle listeners are attached, so checking a day here also calls
        // mEvent.selectDay for a day the event already has.
        configureAlarmState();
    }
}
