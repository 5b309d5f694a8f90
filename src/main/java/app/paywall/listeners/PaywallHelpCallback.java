/*
 * Handles the result of the help lookup made by PaywallLoggedInActivity.AsyncCallerHelp. If a
 * Document with a URL comes back, it opens that URL in WebviewActivity under the help title
 * string.
 */
package app.paywall.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;

/**
 * Processes result for help callback.
 */
public final class PaywallHelpCallback implements Callback {

    public final PaywallLoggedInActivity.AsyncCallerHelp caller;

    public PaywallHelpCallback(PaywallLoggedInActivity.AsyncCallerHelp caller) {
        this.caller = caller;
    }

    @Override public void update(Object o) {
        Document document = (Document) o;
        // Both checks guard the web view. A caller whose this$0 is not present, or a null
        // document, leaves the screen unchanged.
        if (caller.this$0.isPresent() && document != null) {
            String url = document.getUrl();
            // A document with no URL is dropped without any message to the user.
            if (url != null) {
                WebviewActivity.open(caller.this$0.mActivity, url, caller.this$0.getString(R.string.help), false);
            }
        }
    }
}
