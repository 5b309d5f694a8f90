/*
 * Fills a date picker and a time picker in one list row from a single Date and hands each picker
 * its change listener. Every constructor runs createView, so both pickers exist before init is
 * called.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralrevik.android.wink.core.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerListViewItem extends SectionedListViewItem {

    public DatePicker mDatePicker;
    public TimePicker mTimePicker;

    public DateTimePickerListViewItem(Context context) {
        super(context);
        createView();
    }

    public void createView() {
        createView(R.layout.listview_item_datetimepicker);
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
    }

    public void init(Date date, DatePicker.OnDateChangedListener dateListener, TimePicker.OnTimeChangedListener timeListener) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        mDatePicker.setCalendarViewShown(false);
        // The minimum date is one second before the given instant, so earlier days can't be picked
        // while the given date itself stays in range.
        mDatePicker.setMinDate(cal.getTimeInMillis()-1000);
        mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), dateListener);
        // HOUR_OF_DAY gives 0 to 23, in the default time zone used by Calendar.getInstance().
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(timeListener);
    }

    public DateTimePickerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }
}
