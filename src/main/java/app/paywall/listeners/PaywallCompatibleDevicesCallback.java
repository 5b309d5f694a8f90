/*
 * Handles the result of the compatible-devices lookup made by AsyncCallerCompatibleDevices. If a
 * Document with a URL comes back, it opens that URL in WebviewActivity under the FAQ title string.
 */
package app.paywall.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;

/**
 * Processes result for compatible devices callback.
 */
public final class PaywallCompatibleDevicesCallback implements Callback {

    public final PaywallLoggedInActivity.AsyncCallerCompatibleDevices caller;

    public PaywallCompatibleDevicesCallback(PaywallLoggedInActivity.AsyncCallerCompatibleDevices caller) {
        this.caller = caller;
    }

    @Override public void update(Object o) {
        Document document = (Document) o;
        // Nothing opens when the caller's this$0 reports it is not present, or when the lookup
        // gave a null document.
        if (caller.this$0.isPresent() && document != null) {
            String url = document.getUrl();
            // A document with no URL is dropped without any message to the user.
            if (url != null) {
                WebviewActivity.open(caller.this$0.mActivity, url, caller.this$0.getString(R.string.wink_faq), false);
            }
        }
    }
}
