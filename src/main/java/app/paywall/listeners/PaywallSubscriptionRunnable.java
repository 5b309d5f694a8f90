/*
 * Acts on a subscription status given at construction. When the status is SUBSCRIBED, it finishes
 * the logged-in paywall activity and calls its onBackPressed; any other status leaves the paywall
 * open.
 */
package app.paywall.listeners;

import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Closes the paywall once the user is subscribed.
 */
public final class PaywallSubscriptionRunnable implements Runnable {

    public final PaywallLoggedInActivity activity;
    public final Utils.SubscriptionType subscriptionType;

    public PaywallSubscriptionRunnable(PaywallLoggedInActivity activity, Utils.SubscriptionType subscriptionType) {
        this.activity = activity;
        this.subscriptionType = subscriptionType;
    }

    @Override public void run() {
        // equals is called on the stored status, so a null status throws NullPointerException.
        if (subscriptionType.equals(Utils.SubscriptionType.SUBSCRIBED)) {
            activity.finish();
            activity.onBackPressed();
        }
    }
}
