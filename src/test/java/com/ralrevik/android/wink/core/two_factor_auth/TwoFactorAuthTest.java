/*
 * Walks two-step sign-in through its screens against the test server. The security screen's enable
 * button starts the phone-number screen. Sending a code stores the number as bare digits on the
 * user and adds a two_fa_codes record. The verify screen rejects a wrong code and accepts that
 * record's code, then starts the success screen, and the disable screen clears the flag after a
 * password is entered. Each next screen is built from the intent its predecessor started, so
 * clicks and builds must happen in this order.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TwoFactorAuthTest {
    @Test
    public void enableWithAPhoneNumberConfirmTheCodeThenDisable() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        // The signed-in user's id is captured once and used to read that user's server record
        // after each step.
        String id = User.retrieveAuthUser().getId();
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class,
                AccountSecurityActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        security.twoFactorEnableButton.performClick();
        TwoFactorAuthPhoneNumberActivity phone = next(security, TwoFactorAuthPhoneNumberActivity.class);
        phone.mPhoneEdit.setText("(555) 123-4567");
        assertTrue(phone.sendCodeButton.isEnabled());
        phone.sendCodeButton.performClick();
        assertTrue(AppTest.waitFor(phone::isFinishing, 10000));
        // Formatting is stripped before sending: "(555) 123-4567" becomes the ten digits
        // "5551234567".
        assertEquals("5551234567", AppTest.server().object("users", id).get("phone_number").getAsString());
        List<JsonObject> codes = AppTest.server().objects("two_fa_codes");
        // The last entry in the list is taken as the code just sent for this user.
        String code = codes.get(codes.size() - 1).get("code").getAsString();

        TwoFactorAuthVerifyCodeActivity verify = Robolectric.buildActivity(TwoFactorAuthVerifyCodeActivity.class,
                shadowOf(phone).peekNextStartedActivity()).setup().get();
        // This always picks a code that differs from the real one: if the real code is 000000,
        // 111111 is entered, otherwise 000000.
        verify.mCodeEdit.setText("000000".equals(code) ? "111111" : "000000");
        verify.verifyButton.performClick();
        AppTest.settle(1000);
        // After settling, a screen that is still open shows that the wrong code was refused.
        assertFalse(verify.isFinishing());
        verify.mCodeEdit.setText(code);
        verify.verifyButton.performClick();
        assertTrue(AppTest.waitFor(verify::isFinishing, 10000));
        assertTrue(AppTest.server().object("users", id).get("two_fa_enabled").getAsBoolean());
        // getNextStartedActivity consumes the queued intent; the verify screen's only expected
        // start is the success screen.
        assertEquals(TwoFactorAuthSuccessActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

        TwoFactorAuthDisableActivity disable = Robolectric.buildActivity(TwoFactorAuthDisableActivity.class,
                TwoFactorAuthDisableActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        disable.currentPasswordEdit.setText("secret");
        disable.disableButton.performClick();
        // Disabling is judged by the server flag turning false within the timeout, not by the
        // screen closing.
        assertTrue(AppTest.waitFor(() -> !AppTest.server().object("users", id).get("two_fa_enabled").getAsBoolean(),
                10000));
    }

    /**
     * Consumes the next intent that `from` started, asserts it targets `type`, and returns that
     * activity built and run through setup. It throws NullPointerException if nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
