/*
 * Checks two rows of AccountSettingsFragment opened in GenericFragmentWrapperActivity, each chosen
 * by its text through RobotActivityTest.click. The terms row starts
 * TermsOfServiceSettingsActivity. The test builds that activity from the recorded intent, and it
 * must show the server's terms text with the accept and decline layout gone. The security row must
 * start AccountSecurityActivity.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.two_factor_auth.AccountSecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TermsOfServiceSettingsActivityTest {
    /** Account settings' terms row shows the terms the stand-in holds, without accept or decline. */
    @Test
    public void theTermsRowShowsTheTerms() {
        AppTest.signInAndLoad(AppTest.newUser());
        // The wrapper hosts the settings fragment, and its mFragment is cast to
        // SectionalListFragment so a row can be clicked by its text.
        GenericFragmentWrapperActivity account = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        AccountSettingsFragment.class)).setup().get();
        RobotActivityTest.click((SectionalListFragment) account.mFragment, "Wink core terms and conditions");
        // Robolectric records the started activity without running it, so the test builds it from
        // that intent.
        Intent started = shadowOf(account).getNextStartedActivity();
        TermsOfServiceSettingsActivity terms = Robolectric.buildActivity(TermsOfServiceSettingsActivity.class, started)
                .setup().get();
        TextView content = terms.findViewById(R.id.tos_content);
        assertTrue(AppTest.waitFor(() -> "Terms of service of the API stand-in.".equals(content.getText().toString()), 10000));
        assertEquals(android.view.View.GONE, terms.findViewById(R.id.tos_accept_decline_layout).getVisibility());
        // Waits until the text view has been laid out with a height before the visibility checks
        // below.
        assertTrue(DeviceScreens.shown(() -> content.getHeight() > 0));
        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse(terms.findViewById(R.id.bttn_accept).isShown());
        assertFalse(terms.findViewById(R.id.radio_option1).isShown());
    }

    /** Account settings' security row opens account security. */
    @Test
    public void theSecurityRowOpensAccountSecurity() {
        AppTest.signInAndLoad(AppTest.newUser());
        GenericFragmentWrapperActivity account = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        AccountSettingsFragment.class)).setup().get();
        RobotActivityTest.click((SectionalListFragment) account.mFragment, "Account security");
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
