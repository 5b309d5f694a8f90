/*
 * Checks that launching the main activity with no account signed in ends on the email-first
 * sign-up fragment. The application type is asserted first, so a wrong test application fails
 * plainly.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.norrefen.WinkApplication;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WinkActivityTest {
    @Test
    public void theAppStartsOnTheSignInScreenWithNoAccount() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WinkApplication);
        WinkActivity activity = Robolectric.buildActivity(WinkActivity.class).setup().get();
        // The fragment appears asynchronously, so the manager's fragments are polled until the
        // timeout.
        assertTrue(AppTest.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EmailFirstSignUpFragment), 10000));
    }
}
