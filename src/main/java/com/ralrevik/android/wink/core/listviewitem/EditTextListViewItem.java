/*
 * A list row that wraps a dismissable edit text and an optional icon, with setters for hint, text,
 * line count, filters, input type and listeners. configureStyle runs the parent's styling first
 * and then clears the content padding and sets a transparent background, so those two win over
 * whatever the parent chose. getText returns the field's current content as a plain String.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.ui.DismissableEditText;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class EditTextListViewItem extends SectionedListViewItem {

    public DismissableEditText mEditText;
    public ColorableImageView mIcon;
    /**
     * Kept only so the next setTextWatcher call can remove this watcher from the field before
     * adding another.
     */
    public TextWatcher mTextWatcher;

    public EditTextListViewItem(Context context) {
        super(context);
        createView();
    }

    @Override
    public void configureStyle(Style style, SectionedBaseAdapter.SectionRowIndex position, SectionedBaseAdapter adapter) {
        super.configureStyle(style, position, adapter);
        mContentLayout.setPadding(0, 0, 0, 0);
        setBackgroundColorRes(R.color.transparent);
    }

    /**
     * createView inflates whatever this returns and then looks up the ids dismissable_edit_text
     * and icon, so a different layout needs both ids.
     */
    public int getLayoutRes() {
        return R.layout.listview_item_edit_text;
    }

    public void createView() {
        createView(getLayoutRes());
        mEditText = (DismissableEditText) findViewById(R.id.dismissable_edit_text);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setChangeListener(View.OnFocusChangeListener focusChangeListener) {
        mEditText.setOnFocusChangeListener(focusChangeListener);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    /**
     * Zero means no icon and removes it from the layout with GONE.
     */
    public void setIconRes(int iconRes) {
        if(iconRes == 0) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(iconRes);
        }
    }

    /**
     * A value of 1 gives a single-line field with the text centered horizontally. A value of 3
     * fixes the height at three lines, allows wrapping and aligns the text to the top.
     */
    public void setLines(int lines) {
        mEditText.setSingleLine(lines == 1);
        mEditText.setLines(lines);
        mEditText.setMaxLines(lines);
        mEditText.setGravity(lines == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.TOP);
    }

    public void setPlaceHolder(String placeHolder) {
        mEditText.setHint(placeHolder);
    }

    public void setPasswordInputType(boolean isPassword) {
        // Passing false leaves the current input type unchanged.
        if (isPassword) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Replaces the watcher set before; null leaves none.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(mTextWatcher);
        mTextWatcher = textWatcher;
        if (textWatcher != null) {
            mEditText.addTextChangedListener(textWatcher);
        }
    }
}
