/*
 * First step of a two-step whitespace check for sign-in. It receives the trimmed email, then
 * checks the stored password the same way and hands both on to TrimmedPasswordCallback.
 */
package com.ralrevik.android.wink.core.login;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class TrimmedEmailCallback implements Utils.WarnWhitespaceCallback {
    public final EmailFirstSignUpFragment fragment;
    public final String password;

    public TrimmedEmailCallback(EmailFirstSignUpFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public void trimmedInput(final String trimmedEmail) {
        // Passes itself along so that the next step can reach the fragment.
        Utils.warnWhitespaceIfNeeded(fragment.getActivity(),
                                     password,
                                     fragment.getString(R.string.password_lc),
                                     new TrimmedPasswordCallback(this, trimmedEmail));
    }
}
