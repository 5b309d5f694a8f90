/*
 * Starts the compatible-devices lookup when its button is tapped. Each tap builds a new
 * AsyncCallerCompatibleDevices bound to this activity and executes it.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;

/**
 * Compatible devices button click listener. Starts the async lookup.
 */
public final class PaywallCompatibleDevicesClickListener implements View.OnClickListener {

    public final PaywallLoggedInActivity activity;

    public PaywallCompatibleDevicesClickListener(PaywallLoggedInActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        // activity.new ties the caller to this exact activity instance, and a new caller is made
        // on every tap.
        PaywallLoggedInActivity.AsyncCallerCompatibleDevices caller = activity.new AsyncCallerCompatibleDevices();
        caller.execute();
    }
}
