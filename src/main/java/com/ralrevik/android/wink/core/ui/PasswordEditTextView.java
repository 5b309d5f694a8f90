/*
 * Password input with a show/hide button. init reads an optional hint attribute, falling back to a
 * string resource. It wires the button to flip mPasswordVisible and starts with the text masked.
 * setPasswordVisible stores the flag, and configurePasswordVisible applies it to both the button
 * label and the text transformation, keeping the selection across the swap.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.core.R;

/**
 * Make it easier to show and hide password
 */
public class PasswordEditTextView extends EditTextWithButtonView {

    /**
     * Hint shown in the field: the styled hint attribute when set, otherwise the password string
     * resource.
     */
    public String mHintText;
    /**
     * True while the text shows in plain form; change it through setPasswordVisible so the label
     * and the masking stay in step.
     */
    public boolean mPasswordVisible;

    public PasswordEditTextView(Context context) {
        super(context);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // With no attrs there is nothing to read, so the hint falls back to the resource below.
        if (attrs != null) {

            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.PasswordEditTextView,
                    0, 0
            );

            try {
                mHintText = a.getString(R.styleable.PasswordEditTextView_hint);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // throws.
                a.recycle();
            }
        }

        if (mHintText == null) {
            mHintText = getResources().getString(R.string.password_sc);
        }

        setOnButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!mPasswordVisible);
            }
        });

        // setPasswordVisible runs after this, so the masking is applied on top of the final input
        // type.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setPasswordVisible(false);
        setHint(mHintText);
    }

    public final void configurePasswordVisible() {
        // The label names what the next click will do.
        int buttonText = (mPasswordVisible) ? R.string.hide : R.string.show;
        setButtonText(buttonText);

        // The selection is saved before the transformation swap and restored after it, so the
        // cursor stays where the user left it.
        int selectionStart = mEditText.getSelectionStart();
        int selectionEnd = mEditText.getSelectionEnd();

        mEditText.setTransformationMethod(mPasswordVisible ? null : PasswordTransformationMethod.getInstance());

        mEditText.setSelection(selectionStart, selectionEnd);
    }

    public void setPasswordVisible(boolean visible) {
        mPasswordVisible = visible;
        configurePasswordVisible();
    }
}
