/*
 * Returns from the second paywall slide to the login screen by calling returnToLogin on the host
 * activity.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallSlidePagerActivity;
import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

/**
 * Returns to the login screen.
 */
public final class PaywallSlideTwoLoginClickListener implements View.OnClickListener {
    public final PaywallSlideTwoPageFragment fragment;

    public PaywallSlideTwoLoginClickListener(PaywallSlideTwoPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cast needs the host to be a PaywallSlidePagerActivity; any other host throws
     * ClassCastException.
     */
    @Override public void onClick(View view) {
        ((PaywallSlidePagerActivity) fragment.getActivity()).returnToLogin();
    }
}
