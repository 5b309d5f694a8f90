/*
 * A white row that holds a text field and an action button, inflated from a layout. Every setter
 * and getter forwards to the edit text or to the button. The view keeps no state of its own beyond
 * its references to those two children.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;

public class EditTextWithButtonView extends RelativeLayout {

    public EditText mEditText;
    public Button mButton;

    public EditTextWithButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextWithButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextWithButtonView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }


    public Editable getText() {
        return mEditText.getText();
    }


    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.edit_text_with_button_layout, this, true);
        // The white comes from a color resource and covers the whole row.
        setBackgroundColor(context.getResources().getColor(R.color.white));
        // The other methods use these two references, so init must run before them; every
        // constructor calls it.
        mEditText = (EditText)findViewById(R.id.dismissable_edit_text);
        mButton = (Button)findViewById(R.id.action_button);
    }

    public void setButtonText(int res) {
        mButton.setText(res);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setButtonVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }
    public void setEditTextBackgroundResource(int backgroundResource) {
        mEditText.setBackgroundResource(backgroundResource);
    }

    /**
     * setFilters replaces the whole filter list, so filters from the layout, such as a length
     * limit, are lost unless they are passed again.
     */
    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /**
     * Takes a string resource id, while the other overload takes the text itself.
     */
    public void setHint(int hint) {
        mEditText.setHint(hint);
    }

    // With a next view the IME shows "Next", otherwise "Done".
    public void setNextFocus(int id) {
        if (id != 0) {
            mEditText.setNextFocusDownId(id);
            // An id of 0 means there is no next view.
            mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            // A next-focus id set by an earlier call stays in place here.
            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    public void setOnButtonClickListener(OnClickListener onClick) {
        mButton.setOnClickListener(onClick);
    }


    /**
     * Disables only the edit text, so the button stays active; nothing in this class turns the
     * field back on.
     */
    public void setReadOnly() {
        mEditText.setEnabled(false);
    }


    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Returns the edit text's window token, which is null while the field is not attached to a
     * window.
     */
    public IBinder windowToken() {
        return mEditText.getWindowToken();
    }
}
