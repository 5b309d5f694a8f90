package app.login.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;
import com.ralrevik.android.wink.core.login.TrimmedEmailCallback;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Next step click listener. Validates email entry.
 */
public final class EmailFirstNextClickListener implements View.OnClickListener {

    public final EmailFirstSignUpFragment fragment;

    public EmailFirstNextClickListener(EmailFirstSignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        // first check to see if it's a valid email address at all
        final String email = fragment.mEmail.getText().toString();
        // An invalid address ends the click with a dialog, so the password read and whitespace
        // check happen only for addresses that pass.
        if (!Utils.isValidEmailAddress(email)) {
            fragment.showInvalidEmailDialog();
            return;
        }

        // copy the password for use with the callback run after the whitespace check
        final String password = fragment.mPassword.getText().toString();
        final String blankWarning = fragment.getString(R.string.email_address);
        // Further sign-up steps live in the continuation passed here, so nothing should be added
        // after this call.
        Utils.warnWhitespaceIfNeeded(fragment.getActivity(), email, blankWarning,
                new TrimmedEmailCallback(fragment, password));
    }
}
