/*
 * Converts a Purchase update into a subscription state for the paywall listener. It reaches the
 * same result as a direct null-or-expired test, but through an intermediate flag.
 */
package app.callbacks;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.util.Utils;

public final class PaywallSubscriptionUpdateCallback implements Callback {
    public final Utils.PaywallValidatorListener listener;

    public PaywallSubscriptionUpdateCallback(Utils.PaywallValidatorListener listener) {
        this.listener = listener;
    }

    @Override // com.ralrevik.android.wink.api.winkmicroapi.base.Callback
    public final void update(Object obj) {
        Utils.SubscriptionType subscriptionType;
        Utils.PaywallValidatorListener listener = this.listener;
        Purchase purchase = (Purchase) obj;
        // The flag starts false and is set only when there is no purchase or it has expired. For
        // example, a present purchase whose isExpired() is false leaves it false, and SUBSCRIBED
        // is sent.
        boolean notSubscribed = false;
        if (purchase == null || purchase.isExpired()) {
            notSubscribed = true;
        }
        if (notSubscribed) {
            subscriptionType = Utils.SubscriptionType.NOT_SUBSCRIBED;
        } else {
            subscriptionType = Utils.SubscriptionType.SUBSCRIBED;
        }
        listener.onValidated(subscriptionType);
    }
}
