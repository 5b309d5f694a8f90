/*
 * Pins the input checks and duration wording of Utils with literal examples. A login needs a
 * well-formed email, where surrounding spaces are accepted, and a non-blank password. Phone digits
 * keep the leading country code. Durations are built from the test resources' "relative" strings,
 * and zero parts are left out.
 */
package com.ralrevik.android.wink.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrefen.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UtilsTest {
    @Test
    public void signInAndPhoneInputIsCheckedBeforeItIsSent() {
        assertTrue(Utils.isValidLogin(" a@example.com ", "pw"));
        // A password of only spaces counts as blank and is rejected.
        assertFalse(Utils.isValidLogin("a@example.com", "  "));
        assertFalse(Utils.isValidLogin("not-an-email", "pw"));
        // Every non-digit is dropped, so "+1 (555) 123-4567" gives eleven digits including the
        // leading 1.
        assertEquals("15551234567", Utils.getPhoneNumberDigits("+1 (555) 123-4567"));
        assertTrue(Utils.isValidPhoneNumber("+1 (555) 123-4567"));
        // Seven digits are too few for a valid number.
        assertFalse(Utils.isValidPhoneNumber("555-1234"));
    }

    @Test
    public void durationsAreSaidInWholeMinutesOrElseSecondsAndLeaveOutZeroParts() {
        Context context = RuntimeEnvironment.getApplication();
        // 300 seconds is exactly 5 minutes and is worded in minutes; 90 seconds is not whole
        // minutes, so it stays in seconds.
        assertEquals("5 relative minutes", Utils.getMinutesOrSeconds(context, 300));
        assertEquals("90 relative seconds", Utils.getMinutesOrSeconds(context, 90));
        assertEquals("1 relative hours 30 relative minutes", Utils.getHoursAndMinutes(context, 1, 30));
        // With zero minutes, the minutes part is left out and only the hours remain.
        assertEquals("2 relative hours", Utils.getHoursAndMinutes(context, 2, 0));
    }
}
