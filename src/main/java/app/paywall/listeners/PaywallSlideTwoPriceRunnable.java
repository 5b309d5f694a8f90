/*
 * Runs on the main thread after a price lookup. It fills the second note of the third slide by
 * formatting the document title into the paywall_not_logged_in_text_8 string, or hides the note
 * when that cannot be done.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

/**
 * Handles setting textview contents.
 */
public final class PaywallSlideTwoPriceRunnable implements Runnable {

    public final PaywallSlideTwoPageFragment.AsyncCallerPrice caller;
    public final Document document;

    public PaywallSlideTwoPriceRunnable(PaywallSlideTwoPageFragment.AsyncCallerPrice caller, Document document) {
        this.caller = caller;
        this.document = document;
    }

    @Override public void run() {
        // Both the title and the context must be non-null. If either is missing, the note is
        // hidden instead of showing an unfilled template.
        if (document.getTitle() != null && caller.this$0.mContext != null) {
            caller.this$0.paywallSlide3Note2.setText(String.format(caller.this$0.mContext.getResources().getString(R.string.paywall_not_logged_in_text_8), document.getTitle()));
        } else {
            // GONE also removes the note's space from the layout, not just its text.
            caller.this$0.paywallSlide3Note2.setVisibility(View.GONE);
        }
    }
}
