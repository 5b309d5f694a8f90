/*
 * Checks that a user with a feature flag on the test server reaches the help centre from account
 * settings. The test registers a user, looks up its id, adds the flag, signs in, and waits until
 * the cached user reports the flag. It then opens the settings fragment, clicks the FAQ row and
 * builds the web view activity from the intent that click started. Finally it calls the web view's
 * client directly: a tel: link must become a dial intent, while an ordinary web link loads in
 * place.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WebviewActivityTest {
    /** With the "zendesk_faq" flag, account settings open the help centre in the web view; calls leave it. */
    @Test
    public void theFaqRowOpensTheHelpCentre() {
        String email = AppTest.newUser();
        // The id is found by matching the email among the stored users; findFirst().get() fails
        // the test if no stored user has that email.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The flag object is stored under this user's id, so it is attached to this user.
        AppTest.server().add("feature_flags", JsonParser.parseString("{\"object_id\":\"zendesk_faq\"}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        // Signing in is not enough on its own: the row depends on the cached user already
        // reporting the flag, so this polls with a 10000 timeout.
        AppTest.waitFor(() -> com.ralrevik.android.wink.api.User.retrieveAuthUser().shouldShowZendeskFAQ(), 10000);
        GenericFragmentWrapperActivity account = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        AccountSettingsFragment.class)).setup().get();
        RobotActivityTest.click((SectionalListFragment) account.mFragment, "Zendesk faq");
        // Robolectric records the started intent instead of launching it, so the web view activity
        // is built from that intent by hand.
        Intent started = shadowOf(account).getNextStartedActivity();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
        assertEquals("https://help-center.example/hc/en-us", shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals("Wink faq", web.getSupportActionBar().getTitle().toString());

        // Calling the client's override directly stands in for the page following a link, with no
        // page actually loaded.
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "tel:5551234");
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "https://help-center.example/a");
        assertEquals("https://help-center.example/a", shadowOf(web.mWebView).getLastLoadedUrl());
    }
}
