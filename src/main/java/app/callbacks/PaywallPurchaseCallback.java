/*
 * Maps the result of a purchase lookup to a subscription state and hands it to the stored listener
 * once for each update it receives.
 */
package app.callbacks;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.util.Utils;

public final class PaywallPurchaseCallback implements Callback {
    public final Utils.PaywallValidatorListener listener;

    public PaywallPurchaseCallback(Utils.PaywallValidatorListener listener) {
        this.listener = listener;
    }

    @Override // com.ralrevik.android.wink.api.winkmicroapi.base.Callback
    public final void update(Object obj) {
        Utils.SubscriptionType subscriptionType;
        Utils.PaywallValidatorListener listener = this.listener;
        Purchase it = (Purchase) obj;
        // The object is cast to Purchase, so any other non-null type throws ClassCastException. A
        // null purchase or an expired one gives NOT_SUBSCRIBED, and only a present, unexpired
        // purchase gives SUBSCRIBED.
        if (it != null && !it.isExpired()) {
            subscriptionType = Utils.SubscriptionType.SUBSCRIBED;
        } else {
            subscriptionType = Utils.SubscriptionType.NOT_SUBSCRIBED;
        }
        listener.onValidated(subscriptionType);
    }
}
