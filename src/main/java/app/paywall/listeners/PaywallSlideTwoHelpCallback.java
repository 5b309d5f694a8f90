/*
 * Handles the help lookup result for the second paywall slide. When the Document and its URL are
 * both non-null, it opens the URL in WebviewActivity under the help title.
 */
package app.paywall.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

/**
 * Processes result for help callback.
 */
public final class PaywallSlideTwoHelpCallback implements Callback {

    public final PaywallSlideTwoPageFragment.AsyncCaller caller;

    public PaywallSlideTwoHelpCallback(PaywallSlideTwoPageFragment.AsyncCaller caller) {
        this.caller = caller;
    }

    @Override public void update(Object o) {
        Document document = (Document) o;
        // A null document or URL opens nothing and shows no message.
        if (document != null) {
            String url = document.getUrl();
            if (url != null) {
                WebviewActivity.open(caller.this$0.getActivity(), url, caller.this$0.getString(R.string.help), false);
            }
        }
    }
}
