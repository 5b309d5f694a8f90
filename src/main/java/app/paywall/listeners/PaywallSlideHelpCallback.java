/*
 * Handles the help lookup result for the first paywall slide and opens the returned URL in
 * WebviewActivity under the help title. Unlike PaywallHelpCallback there is no isPresent check
 * here, only null checks on the document and its URL.
 */
package app.paywall.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;

/**
 * Processes result for help callback.
 */
public final class PaywallSlideHelpCallback implements Callback {

    public final PaywallSlideOnePageFragment.AsyncCallerHelp caller;

    public PaywallSlideHelpCallback(PaywallSlideOnePageFragment.AsyncCallerHelp caller) {
        this.caller = caller;
    }

    @Override public void update(Object o) {
        Document document = (Document) o;
        if (document != null) {
            String url = document.getUrl();
            if (url != null) {
                // The activity and title string come from the caller's this$0 at the moment the
                // result arrives, not from when the lookup started.
                WebviewActivity.open(caller.this$0.getActivity(), url, caller.this$0.getString(R.string.help), false);
            }
        }
    }
}
