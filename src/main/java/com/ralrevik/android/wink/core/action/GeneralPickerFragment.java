/*
 * Shows a dialog with a wheel picker whose entries are the given option strings. setOptions must
 * be called before the dialog is created, because initialize sizes the picker from mOptions. OK
 * reports the zero-based index of the chosen entry to the listener.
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

import net.simonvt.numberpicker.NumberPicker;

public class GeneralPickerFragment extends DialogFragment {

    public View mView;
    public NumberPicker mValuePicker;
    public String[] mOptions;
    /**
     * -1 means no preselection, so the picker keeps its starting position.
     */
    public int mSelectedIndex = -1;
    public String mTitle;
    public OnOptionSelectedListener mOnOptionSelectedListener;

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public final void initialize() {
        mView = getActivity().getLayoutInflater().inflate(R.layout.wink_core_action_dialog_number_picker, null, false);
        mValuePicker = (NumberPicker) mView.findViewById(R.id.number_picker);
        // The range 0..length-1 lets each picker value be an index into mOptions, with the labels
        // shown in place of the numbers.
        mValuePicker.setMaxValue(mOptions.length-1);
        mValuePicker.setMinValue(0);
        mValuePicker.setDisplayedValues(mOptions);
        // Blocking descendant focus keeps the picker's child views from taking focus.
        mValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // An out-of-range index is ignored rather than applied; with 5 options, an index of 5
        // leaves the default position.
        if (getSelectedIndex() != -1 && getSelectedIndex() < mOptions.length) {
            mValuePicker.setValue(getSelectedIndex());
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
                        // Since the minimum is 0, the picker value is the option index itself.
                        int value = mValuePicker.getValue();
                        onOptionSelected(value);
                    }
                })
                .create();
    }

    public final void onOptionSelected(int index) {
        if (mOnOptionSelectedListener != null) {
            mOnOptionSelectedListener.onOptionSelected(index);
        }
    }

    public void setOptions(String[] options) {
        mOptions = options;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        mOnOptionSelectedListener = listener;
    }

    public interface OnOptionSelectedListener {
        public void onOptionSelected(int index);
    }

}
