/*
 * Turns a failed paywall check into a validation result: whatever response or throwable reaches
 * this error callback, the stored listener is told SUBSCRIBED. Neither argument is read.
 */
package app.callbacks;

import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.core.util.Utils;

import retrofit2.Response;

public final class PaywallErrorCallback implements ErrorCallback {
    public final Utils.PaywallValidatorListener listener;

    public PaywallErrorCallback(Utils.PaywallValidatorListener listener) {
        this.listener = listener;
    }

    @Override // com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback
    public final void error(Response response, Throwable th) {
        this.listener.onValidated(Utils.SubscriptionType.SUBSCRIBED);
    }
}
