/*
 * Shows a dialog holding one text field, with an optional explanation line and an optional
 * secondary line. The caller sets the title, text, hint, explanation, secondary text, input type
 * and listener first. onCreateDialog then calls initialize to inflate and fill the view, focuses
 * the field so the soft keyboard comes up, and builds the dialog. OK hands the field's current
 * text to the listener; Cancel has no callback here.
 */
package com.ralrevik.android.wink.core.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public final class EditTextFragment extends DialogFragment {

    public View mView;
    public EditText mEditText;
    public TextView mExplanation;
    public TextView mSecondary;
    public OnSubmitListener mOnSubmitListener;

    public String mTitle;
    public String mText;
    public String mHint;
    public String mExplanationText;
    public String mSecondaryText;

    /**
     * -1 means no input type was set, and initialize then falls back to a text/email-address type.
     */
    public int inputType = -1;

    public String getTitle() {
        return mTitle;
    }

    /**
     * Reads the fields at the moment it runs, so setters called after the dialog is created have
     * no effect; it needs an attached activity because getActivity() is used directly. A null text
     * or hint leaves the layout's default. A null explanation or secondary text sets the view to
     * GONE so it takes no space.
     */
    public final void initialize() {
        mView = getActivity().getLayoutInflater().inflate(R.layout.wink_core_action_dialog_edit_text, null, false);
        mEditText = (EditText) mView.findViewById(R.id.edit);
        mExplanation = (TextView) mView.findViewById(R.id.explanation);
        mSecondary = (TextView) mView.findViewById(R.id.secondary);

        if (mText != null) {
            mEditText.setText(mText);
        }

        if (mHint != null) {
            mEditText.setHint(mHint);
        }

        if (mExplanationText != null) {
            mExplanation.setText(mExplanationText);
            mExplanation.setVisibility(View.VISIBLE);
        } else {
            mExplanation.setVisibility(View.GONE);
        }

        if (mSecondaryText != null) {
            mSecondary.setText(mSecondaryText);
            mSecondary.setVisibility(View.VISIBLE);
        } else {
            mSecondary.setVisibility(View.GONE);
        }

        if (inputType != -1) {
            mEditText.setInputType(inputType);
            // The digit filter applies only when inputType equals this flag exactly; a combined
            // value such as TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL fails the equality and
            // gets no key listener. The listener accepts only digits and '.'.
            if (inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            }
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        initialize();

        // Fires on both gaining and losing focus; either way it asks to show the keyboard.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Posting defers the keyboard request until the view can take it; the null check
                // skips it if the fragment has lost its activity by then.
                mEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
        // Triggers the focus listener above, so the keyboard opens with the dialog.
        mEditText.requestFocus();

		return new WinkDialogBuilder(getActivity())
				.setView(mView)
				.setTitle(getTitle())
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
                                   new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                           // Read at click time, so it holds whatever the user typed, not the
                           // initial mText.
                           String text = mEditText.getText().toString();
                           onSubmit(text);
                       }
                })
                .create();
	}

    /**
     * Does nothing when no listener is set.
     */
    public final void onSubmit(String text) {
        if (mOnSubmitListener != null) {
            mOnSubmitListener.onSubmit(text);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setHint(String hint) { mHint = hint; }

    public void setExplanation(String explanation) {
        mExplanationText = explanation;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setSecondaryText(String secondaryText) {
        this.mSecondaryText = secondaryText;
    }

    public interface OnSubmitListener {
        void onSubmit(String text);
    }
}
