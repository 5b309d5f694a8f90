/*
 * Slide that collects a password in an all-caps text field from its own layout and hands it to the
 * hosting SlideListener when the main button is pressed.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.text.InputFilter;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;

public class PasswordSlideView extends StandardSlideView {
    public PasswordEditTextView mPasswordEditTextView;

    public PasswordSlideView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.password_slide_view;
    }

    public void initView() {
        super.initView();
        mPasswordEditTextView = (PasswordEditTextView) findViewById(R.id.password);
        // AllCaps converts letters to upper case as they are typed or pasted.
        mPasswordEditTextView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    public void onButtonPressed() {
        // The superclass handling runs first, then the field's current text is sent through
        // setGEPassword.
        super.onButtonPressed();
        SlideListener slideListener = (SlideListener) getContext();
        slideListener.setGEPassword(mPasswordEditTextView.getText().toString());
    }
}
