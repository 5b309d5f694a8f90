/*
 * Webview slide variant that turns the link step into an in-app third-party login. The link button
 * is enabled once a URL or a provider is known, and the login step shows a ThirdPartyLoginFragment
 * instead of a web page.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.ThirdPartyLoginFragment;

public class LoginSlideView extends WebviewSlideView {

    public LoginSlideView(Context context, String linkedService) {
        super(context, linkedService);
    }

    public LoginSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAuthorizationUrl(String authorizationUrl) {
        mAuthorizationUrl = authorizationUrl;
        // Either value alone enables the button; it is disabled only when both the URL and the
        // provider are null.
        if (mAuthorizationUrl != null || mAuthProvider != null) {
            mLinkButton.setEnabled(true);
        } else {
            mLinkButton.setEnabled(false);
        }
    }

    @Override
    public void showLoginFragment() {
        Fragment loginFragment = new ThirdPartyLoginFragment();
        Bundle args = new Bundle();
        // The fragment reads the provider under "linked_service"; a null mAuthProvider is stored
        // as null.
        args.putString("linked_service", mAuthProvider);
        args.putString("title", getContext().getResources().getString(R.string.link_account));
        loginFragment.setArguments(args);
        showFragment(loginFragment);
    }
}
