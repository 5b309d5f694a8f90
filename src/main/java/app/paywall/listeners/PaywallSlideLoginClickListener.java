/*
 * Leaves the paywall flow for the login screen. It starts a GenericFragmentWrapperActivity hosting
 * EmailFirstSignUpFragment, then tells the hosting PaywallSlidePagerActivity to return to login.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;
import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;
import com.ralrevik.android.wink.core.paywall.PaywallSlidePagerActivity;

/**
 * Handles login click listener.
 */
public final class PaywallSlideLoginClickListener implements View.OnClickListener {

    public final PaywallSlideOnePageFragment fragment;

    public PaywallSlideLoginClickListener(PaywallSlideOnePageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The login screen is started from the fragment's context before returnToLogin runs. The casts
     * need the fragment to be hosted by a PaywallSlidePagerActivity; any other host throws
     * ClassCastException.
     */
    @Override public void onClick(View view) {
        // back to login screen. close paywall flow.
        GenericFragmentWrapperActivity.startWithFragment(fragment.getContext(), EmailFirstSignUpFragment.class);
        ((PaywallSlidePagerActivity) fragment.getActivity()).returnToLogin();

        ((PaywallSlidePagerActivity) fragment.getActivity()).returnToLogin();
    }
}
