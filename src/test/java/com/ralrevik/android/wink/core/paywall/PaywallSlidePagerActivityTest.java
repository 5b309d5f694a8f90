/*
 * Walks the signed-out paywall slides: it clears the auth user, builds the activity from the same
 * bare intent the app uses, and taps subscribe, expecting an ACTION_VIEW intent. It then taps sign
 * in and finds the started WinkActivity intent carrying FROM_PAYWALL_SLIDES. That intent must open
 * a WinkActivity that shows the email-first sign-up fragment.
 */
package com.ralrevik.android.wink.core.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PaywallSlidePagerActivityTest {
    @Test
    public void theSignedOutPaywallLeadsToTheSubscriptionPageOrBackToSignIn() {
        // With no signed-in user the slides take their signed-out path; a user left over from an
        // earlier test would be picked up instead.
        User.forgetAuthUser();
        // as WinkActivity.showPaywallSlides starts it
        PaywallSlidePagerActivity slides = Robolectric.buildActivity(PaywallSlidePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaywallSlidePagerActivity.class)).setup().get();
        // The pager is laid out on the main looper, so settling first lets the buttons exist
        // before findViewById.
        AppTest.settle(300);
        assertTrue(slides.findViewById(R.id.subscribe_button).performClick());
        assertEquals(Intent.ACTION_VIEW, shadowOf(slides).getNextStartedActivity().getAction());
        assertTrue(slides.findViewById(R.id.sign_in_button).performClick());
        Intent login = null;
        // Drains every intent the slides started and keeps the last one aimed at WinkActivity, so
        // the browser intent from the subscribe tap is skipped. If none matches, login stays null
        // and the next line throws.
        for (Intent i; (i = shadowOf(slides).getNextStartedActivity()) != null; ) {
            if (WinkActivity.class.getName().equals(i.getComponent().getClassName())) login = i;
        }
        assertTrue(login.getBooleanExtra("FROM_PAYWALL_SLIDES", false));
        WinkActivity signIn = Robolectric.buildActivity(WinkActivity.class, login).setup().get();
        // The sign-up fragment is added after setup, so the check polls for up to five seconds.
        assertTrue(AppTest.waitFor(() -> signIn.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EmailFirstSignUpFragment), 5000));
    }
}
