/*
 * Wraps a TimePicker in a list row. setDate, setHour and setMinute fill the picker, and the
 * listener setter forwards its changes directly.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.ralrevik.android.wink.core.R;

import java.util.Calendar;
import java.util.Date;

/**
 * List item holding a time picker.
 */
public class TimePickerListViewItem extends SectionedListViewItem {

    public TimePicker mTimePicker;

    public TimePickerListViewItem(Context context) {
        super(context);
        createView();
    }

    public TimePickerListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        createView();
    }

    public void createView(){
        createView(R.layout.listview_item_timepicker);

        mTimePicker = (TimePicker)findViewById(R.id.time_picker);
        // Keeps the picker's child views from taking focus themselves.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    public void setDate(Date date){
        Calendar c = Calendar.getInstance();
        // A null date leaves the calendar at the moment of the call, so the picker shows the
        // current time.
        if(date != null){
            c.setTime(date);
        }

        // HOUR_OF_DAY runs from 0 to 23, so 3 PM is set as 15.
        mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    public void setHour(int hour){
        mTimePicker.setCurrentHour(hour);
    }

    public void setMinute(int min){
        mTimePicker.setCurrentMinute(min);
    }

    public void setOnTimeChangeListener(TimePicker.OnTimeChangedListener listener){
        mTimePicker.setOnTimeChangedListener(listener);
    }
}
