/*
 * Last step of the whitespace check. It holds the trimmed email and, once the password has been
 * trimmed, starts sign-in through the fragment's login method.
 */
package com.ralrevik.android.wink.core.login;

import com.ralrevik.android.wink.core.util.Utils;

public class TrimmedPasswordCallback implements Utils.WarnWhitespaceCallback {
    public final TrimmedEmailCallback emailCallback;
    public final String trimmedEmail;

    public TrimmedPasswordCallback(TrimmedEmailCallback emailCallback, String trimmedEmail) {
        this.emailCallback = emailCallback;
        this.trimmedEmail = trimmedEmail;
    }

    @Override
    public void trimmedInput(final String trimmedPassword) {
        emailCallback.fragment.login(trimmedEmail, trimmedPassword);
    }
}
