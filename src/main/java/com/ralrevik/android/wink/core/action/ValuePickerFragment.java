/*
 * Shows a dialog with a wheel picker over a list of integers, each labelled through a plurals
 * resource. The caller sets the values, the plurals resource, an optional preselected value and
 * the listener before creation. initialize builds the labels and the preselection. OK maps the
 * picker position back to its integer and passes it to the listener.
 */
package com.ralrevik.android.wink.core.action;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ValuePickerFragment extends DialogFragment {

    public View mView;
    public NumberPicker mValuePicker;
    /**
     * Starts empty; setValues replaces the reference directly, so later changes to the caller's
     * list are visible here.
     */
    public List<Integer> mValues = new ArrayList<Integer>();
    /**
     * Plurals resource id used to format each value's label.
     */
    public int mQuantityStringRes;
    public Integer mSelectedValue;
    public String mTitle;
    public OnValueSelectedListener mOnValueSelectedListener;

    public int getQuantityStringRes() {
        return mQuantityStringRes;
    }

    public Integer getSelectedValue() {
        return mSelectedValue;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Integer> getValues() {
        return mValues;
    }

    public final void initialize() {
        mView = getActivity().getLayoutInflater().inflate(R.layout.wink_core_action_dialog_number_picker, null, false);

        String[] displayedValues = new String[getValues().size()];
        for (int i = 0; i < getValues().size(); i++) {
            int value = getValues().get(i);
            // The value is passed twice: first as the quantity that picks the plural form, then as
            // the format argument placed in the text.
            displayedValues[i] = getActivity().getResources().getQuantityString(getQuantityStringRes(), value, value);
        }

        mValuePicker = (NumberPicker) mView.findViewById(R.id.number_picker);
        // The picker range 0..size-1 holds list indices, not the values themselves.
        mValuePicker.setMaxValue(getValues().size()-1);
        mValuePicker.setMinValue(0);
        mValuePicker.setDisplayedValues(displayedValues);
        mValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (getSelectedValue() != null) {
            // indexOf compares with equals, so any Integer with the same number matches, and the
            // first one wins if the value repeats. A value not in the list leaves the picker at
            // its default.
            int index = mValues.indexOf(getSelectedValue());
            if (index >= 0) {
                mValuePicker.setValue(index);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initialize();

        return new WinkDialogBuilder(getActivity())
                .setView(mView)
                .setTitle(getTitle())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        int index = mValuePicker.getValue();
                        // Turns the chosen position back into the actual value.
                        Integer value = mValues.get(index);
                        onValueSelected(value);
                    }
                })
                .create();
    }

    public final void onValueSelected(Integer value) {
        if (mOnValueSelectedListener != null) {
            mOnValueSelectedListener.onValueSelected(value);
        }
    }

    public void setQuantityStringRes(int quantityStringRes) {
        mQuantityStringRes = quantityStringRes;
    }

    public void setSelectedValue(Integer selectedValue) {
        mSelectedValue = selectedValue;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setValues(List<Integer> values) {
        mValues = values;
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mOnValueSelectedListener = listener;
    }

    /**
     * Takes an int, so the Integer from onValueSelected is unboxed when passed in.
     */
    public interface OnValueSelectedListener {
        public void onValueSelected(int hours);
    }

}
