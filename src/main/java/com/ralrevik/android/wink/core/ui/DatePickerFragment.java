/*
 * A dialog fragment that shows a date picker and passes the picked date to a listener. The picker
 * opens on a chosen date or on today and can be limited to a range. The setters only store values,
 * and onCreateDialog reads them when the dialog is built.
 */
package com.ralrevik.android.wink.core.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {
    public OnDateSelectedListener mListener;
    public Date mDate;
    public Long mMinDate;
    public Long mMaxDate;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int monthOfYear, int dayOfMonth);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Calendar calendar = Calendar.getInstance();
        // setDate should be called before the dialog is created; otherwise today is shown.
        if (mDate != null) {
            calendar.setTime(mDate);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0; onDateSet hands back the month in the
        // same numbering.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year,
                        month, day);
        // The bounds are epoch milliseconds, as DatePicker takes them; null leaves that side open.
        if (mMinDate != null) {
            datePickerDialog.getDatePicker().setMinDate(mMinDate);
        }
        if (mMaxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate);
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no listener set, the chosen date is dropped.
        if (mListener != null) {
            mListener.onDateSelected(year, monthOfYear, dayOfMonth);
        }
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public void setMaxDate(Long maxDate) {
        mMaxDate = maxDate;
    }

    public void setMinDate(Long minDate) {
        mMinDate = minDate;
    }
}
