/*
 * Closes the logged-in paywall screen when its close button is tapped. The subscription dialog
 * timer is started through Utils first.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Handles close button click.
 */
public final class PaywallCloseClickListener implements View.OnClickListener {

    public final PaywallLoggedInActivity activity;

    public PaywallCloseClickListener(PaywallLoggedInActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        // This runs before finish(), so every close through this button starts the timer.
        Utils.startSubscriptionDialogTimer();
        activity.finish();
    }
}
