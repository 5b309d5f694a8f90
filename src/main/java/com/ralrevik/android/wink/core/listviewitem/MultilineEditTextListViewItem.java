/*
 * Multiline variant of the edit text row: it supplies a multiline layout through getLayoutRes and
 * adds setters that cap input length and visible line count.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.text.InputFilter;

import com.ralrevik.android.wink.core.R;

public class MultilineEditTextListViewItem extends EditTextListViewItem {

    public MultilineEditTextListViewItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.listview_item_edit_text_multiline;
    }

    /**
     * Replaces every existing input filter with one length filter, so a limit of 10 rejects typing
     * past the tenth character.
     */
    public void setMaxLength(int limit) {
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(limit);
        mEditText.setFilters(new InputFilter[]{ maxLengthFilter });
    }

    public void setMaxLines(int limit) {
        mEditText.setMaxLines(limit);
    }
}
