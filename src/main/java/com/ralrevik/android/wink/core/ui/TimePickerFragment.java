/*
 * Opens a time picker dialog that starts at a given Date and passes the chosen hour and minute to
 * an OnTimeSelectedListener. The Date is saved in the instance-state bundle, and onCreateDialog
 * reads it back when mDate is unset.
 */
package com.ralrevik.android.wink.core.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

    public Date mDate;
    public OnTimeSelectedListener mListener;

    private static final String KEY_DATE = "time_picker_date";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Date is Serializable, so it is stored directly under KEY_DATE for onCreateDialog to read
        // back.
        outState.putSerializable(KEY_DATE, mDate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start the picker at the time of mDate
        Calendar calendar = Calendar.getInstance();
        // setDate must be called before the dialog is first shown.
        if (mDate == null && savedInstanceState != null) {
            // Only reached when no Date was set on this instance, as after the fragment is
            // recreated.
            mDate = (Date) savedInstanceState.getSerializable(KEY_DATE);
        }
        calendar.setTime(mDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // is24HourView is false, so the picker shows a 12-hour clock with AM/PM.
        return new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT,  this, hour, minute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The listener is not restored when the fragment is recreated. hourOfDay is 0–23.
        if (mListener != null) {
            mListener.onTimeSelected(hourOfDay, minute);
        }
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setListener(OnTimeSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTimeSelectedListener{
        void onTimeSelected(int hour, int minute);
    }

}
