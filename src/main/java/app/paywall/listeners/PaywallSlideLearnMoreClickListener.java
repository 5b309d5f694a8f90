/*
 * Handles the learn-more button on the first paywall slide. It disables the button and starts the
 * fragment's AsyncCallerHelp lookup.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;

/**
 * Handles learn more click.
 */
public final class PaywallSlideLearnMoreClickListener implements View.OnClickListener {

    public final PaywallSlideOnePageFragment fragment;

    public PaywallSlideLearnMoreClickListener(PaywallSlideOnePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        // The button is disabled before the lookup starts, so further taps fire no click.
        fragment.learnMore.setEnabled(false);
        fragment.new AsyncCallerHelp().execute();
    }
}
