/*
 * Shows a lock user code as a row of text fields, one per position, and joins their contents into
 * one string. createView inflates the layout, adds the requested number of fields and wires them
 * so that filling a field moves focus forward. Clearing a field, or pressing delete at its start,
 * moves focus back. The keyboard offers Next until the last field, which offers Done. createView
 * must run before getUserCode or resetValues, since it creates the list they walk.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.DismissableEditText;

import java.util.ArrayList;
import java.util.List;

public class LockUserCodeLayout extends RelativeLayout {

    /**
     * Filled in order by createView, so list index i is the field for code position i.
     */
    public List<DismissableEditText> mDismissableEditTextList;


    public LockUserCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockUserCodeLayout(Context context) {
        super(context);
    }

    public void createView(final long userCodeLength) {
        mDismissableEditTextList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated straight into this layout, so the container found next is a child of this view.
        inflater.inflate(R.layout.lock_user_code_layout, this, true);
        LinearLayout userCodeLayout = (LinearLayout) findViewById(R.id.lock_user_code_layout);
        // A length of zero or less adds no fields, and resetValues would then fail on get(0).
        for (int i = 0; i < userCodeLength; i++) {
            LinearLayout userCodeEditTextContainer = (LinearLayout) inflater.inflate(R.layout
                    .lock_user_code_edit_text, null);
            final DismissableEditText editText = (DismissableEditText) userCodeEditTextContainer.findViewById(R.id
                    .lock_user_code_edit_text);
            // Captured so each listener knows its own position when moving focus.
            final int index = i;
            // The first field takes focus and the soft keyboard is forced open so typing can start
            // at once.
            if (i == 0) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
            if (userCodeLength == (i + 1)) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With length 4, clearing field 2 moves focus to field 1 with the cursor at
                    // its end; typing into field 2 moves focus to field 3; the last field keeps
                    // focus.
                    if (s.length() == 0 && index > 0) {
                        mDismissableEditTextList.get(index - 1).requestFocus();
                        mDismissableEditTextList.get(index - 1).setSelection(mDismissableEditTextList.get(index - 1).getText().length());
                    } else if (index < userCodeLength - 1 && mDismissableEditTextList.get(index).length() > 0) {
                        mDismissableEditTextList.get(index + 1).requestFocus();
                    }
                }
            });

            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        event.getUnicodeChar();
                        // Backspace at the start of a field moves to the previous one; this covers
                        // an already empty field, whose text does not change. Returning false
                        // still lets the field handle the key.
                        if (index > 0 && event.getKeyCode() == KeyEvent.KEYCODE_DEL && ((EditText) v).getSelectionStart() == 0) {
                            mDismissableEditTextList.get(index - 1).requestFocus();
                        }
                    }
                    return false;
                }
            });

            userCodeLayout.addView(userCodeEditTextContainer);
            mDismissableEditTextList.add(editText);
        }
    }

    public String getUserCode() {
        StringBuilder builder = new StringBuilder();
        // Contents are joined in field order, and empty fields add nothing, so "1", "", "3" gives
        // "13".
        for (DismissableEditText editText : mDismissableEditTextList) {
            String value = editText.getText().toString();
            builder.append(value);
        }
        return builder.toString();
    }

    public void resetValues() {
        for(DismissableEditText editText : mDismissableEditTextList) {
            editText.setText("");
        }
        // After clearing, input starts again from the first field.
        mDismissableEditTextList.get(0).requestFocus();
    }
}
