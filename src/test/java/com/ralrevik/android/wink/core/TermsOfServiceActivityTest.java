/*
 * Checks TermsOfServiceActivity. It loads the terms text from the server, and accepting adds
 * exactly one tos_acceptances record and marks the signed-in user as having accepted. Under a
 * Canadian locale, accept is enabled only while all three options are ticked.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

@RunWith(AppTestRunner.class)
public class TermsOfServiceActivityTest {
    @Test
    public void theTermsShowAndAcceptingReachesTheStandIn() {
        AppTest.signInAndLoad(AppTest.newUser());
        // Counts the existing acceptances so the later check can require exactly one more.
        int before = AppTest.server().objects("tos_acceptances").size();
        TermsOfServiceActivity tos = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        assertTrue(AppTest.waitFor(() -> tos.mTosContent.getText().toString()
                .equals("Terms of service of the API stand-in."), 10000));
        tos.mAcceptButton.performClick();
        assertTrue(AppTest.waitFor(tos::isFinishing, 10000));
        assertEquals(before + 1, AppTest.server().objects("tos_acceptances").size());
        assertTrue(User.retrieveAuthUser().getTOSAccepted());
    }

    /** In Canada accept needs all three options: unticking one after ticking all disables it again. */
    @Test
    public void inCanadaUntickingAnOptionDisablesAccept() {
        AppTest.signInAndLoad(AppTest.newUser());
        Locale locale = Locale.getDefault();
        // The locale is set before the activity is built, so the activity reads the Canadian
        // default; the finally block restores the previous one.
        Locale.setDefault(Locale.CANADA);
        try {
            TermsOfServiceActivity tos = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
            tos.mAcceptButton.performClick();
            // Ticks each of the three options in turn, which must enable accept.
            for (int i = 0; i < 3; i++) tos.mRadioButton[i].performClick();
            assertTrue(tos.mAcceptButton.isEnabled());
            // Clicking the first option again unticks it, and accept must turn disabled.
            tos.mRadioButton[0].performClick();
            assertFalse(tos.mAcceptButton.isEnabled());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
