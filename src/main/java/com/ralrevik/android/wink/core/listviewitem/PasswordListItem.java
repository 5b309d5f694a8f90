/*
 * Sectioned list row holding a password entry field, whose current text getText returns. Only the
 * one-argument constructor does real work. The other two drop their attributes and style and
 * delegate to it. It calls the base constructor and then inflates the layout.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;

public class PasswordListItem extends SectionedListViewItem {
    public PasswordEditTextView mPasswordEditText;

    public PasswordListItem(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public PasswordListItem(Context context, AttributeSet attrs) {
        this(context);
    }

    public PasswordListItem(Context context) {
        super(context);
        createView();
    }

    public void createView() {
        createView(R.layout.list_item_password_text);
        mPasswordEditText = (PasswordEditTextView) findViewById(R.id.password_edit_text);
    }

    public Editable getText() {
        return mPasswordEditText.getText();
    }
}
