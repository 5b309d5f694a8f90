/*
 * Lets the user type a value that is upper-cased as it is entered and passed to the hosting
 * SlideListener when the button is pressed. setError shows or hides a message below the field, and
 * setText fills the field.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

/**
 * Wrapper for an edittext slide
 */
public class EditTextSlideView extends StandardSlideView {

    // region properties
    public EditText mEditTextView;
    public TextView mErrorView;
    // endregion

    // region inherited methods

    public EditTextSlideView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edittext_slide_view;
    }

    @Override
    public void initView() {
        super.initView();
        mEditTextView = (EditText)findViewById(R.id.dismissable_edit_text);
        // setFilters replaces any filters declared in the layout, such as a maxLength, with this
        // single AllCaps filter.
        mEditTextView.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        mErrorView = (TextView)findViewById(R.id.error);
    }

    @Override
    public void onButtonPressed() {
        // The button is disabled and shows a working label to block repeat submits. This class
        // does not restore it; the listener must do so.
        mButton.setText(R.string.working);
        mButton.setEnabled(false);
        ((SlideListener)getContext()).setText(mEditTextView.getText().toString());
    }

    /**
     * A resource ID of 0 clears the error. INVISIBLE keeps the error view's space, so the layout
     * does not jump when an error appears.
     */
    public void setError(int resId) {
        if (resId == 0) {
            mErrorView.setVisibility(View.INVISIBLE);
        } else {
            mErrorView.setText(resId);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void setText(String text) {
        mEditTextView.setText(text);
    }
    // endregion

}
