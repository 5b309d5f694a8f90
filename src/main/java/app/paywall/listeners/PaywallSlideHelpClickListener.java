package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;

/**
 * Handle help button presses. Disables the button and starts the async lookup.
 */
public final class PaywallSlideHelpClickListener implements View.OnClickListener {

    public final PaywallSlideOnePageFragment fragment;

    public PaywallSlideHelpClickListener(PaywallSlideOnePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        fragment.paywallHelp.setEnabled(false);
        // Runs AsyncCaller, not AsyncCallerHelp as the learn-more button does, after disabling the
        // button against repeat taps.
        fragment.new AsyncCaller().execute();
    }
}
