/*
 * Passes taps on the forgot-password button straight to the sign-up fragment's
 * configureForgotPassword method. The clicked view is ignored and no state is kept here.
 */
package app.login.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;

/**
 * Handle forgot password button clicks.
 */
public final class EmailFirstForgotPasswordListener implements View.OnClickListener {

    public final EmailFirstSignUpFragment fragment;

    public EmailFirstForgotPasswordListener(EmailFirstSignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.configureForgotPassword();
    }
}
