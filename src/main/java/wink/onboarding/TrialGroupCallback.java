/*
 * Handles a trial-group lookup result by choosing the onboarding flow. Group "a" shows paywall
 * slides, any other group shows the email-first signup, and the same extras are forwarded either
 * way.
 */
package wink.onboarding;

import android.os.Bundle;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Trial;
import com.ralrevik.android.wink.core.WinkActivity;

public final class TrialGroupCallback implements Callback {
    public final WinkActivity activity;
    public final Bundle extras;

    public TrialGroupCallback(WinkActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void update(Object result) {
        Trial trial = (Trial) result;
        // The match ignores case, so "A" and "a" both lead to the paywall slides.
        if (trial.getGroup().equalsIgnoreCase("a")) {
            activity.showPaywallSlides(extras);
        } else {
            activity.showEmailFirstLoginSignup(extras);
        }
    }
}
