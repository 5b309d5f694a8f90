/*
 * Starts the help lookup on the logged-in paywall when its help button is tapped. Each tap builds
 * a new AsyncCallerHelp bound to the activity and executes it.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;

/**
 * Help button click listener. Opens async processor.
 */
public final class PaywallHelpClickListener implements View.OnClickListener {

    public final PaywallLoggedInActivity activity;

    public PaywallHelpClickListener(PaywallLoggedInActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        // activity.new ties the caller to this activity instance, and a fresh caller is made per
        // tap.
        PaywallLoggedInActivity.AsyncCallerHelp caller = activity.new AsyncCallerHelp();
        caller.execute();
    }
}
