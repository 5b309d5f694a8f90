/*
 * Receives the price lookup's Document and passes it to a PaywallSlideTwoPriceRunnable. The
 * runnable is posted to the main looper, so the note text is changed on the UI thread.
 */
package app.paywall.listeners;

import android.os.Handler;
import android.os.Looper;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

/**
 * Processes result for price callback.
 */
public final class PaywallSlideTwoPriceCallback implements Callback {

    public final PaywallSlideTwoPageFragment.AsyncCallerPrice caller;

    public PaywallSlideTwoPriceCallback(PaywallSlideTwoPageFragment.AsyncCallerPrice caller) {
        this.caller = caller;
    }

    @Override public void update(Object o) {
        Document document = (Document) o;
        // A null document posts nothing, so the note keeps its current text and visibility.
        if (document != null) {
            // post the ui update to the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // A new main-looper Handler is made for each result. The runnable then runs later on
            // the UI thread, not inside update.
            mainHandler.post(new PaywallSlideTwoPriceRunnable(caller, document));
        }
    }
}
