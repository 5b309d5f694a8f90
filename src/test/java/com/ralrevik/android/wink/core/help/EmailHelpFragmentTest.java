/*
 * Submits the email help form for a signed-in, loaded user and checks the ticket the server
 * receives. The wrapper activity hosts `EmailHelpFragment` with wink_plus_extra set to false, and
 * the form must come prefilled with the user's email. After subject, description and phone are
 * entered and submit is tapped, a new `contact` record must carry the email, subject and phone.
 */
package com.ralrevik.android.wink.core.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EmailHelpFragmentTest {
    @Test
    public void aTicketReachesTheStandIn() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        Bundle args = new Bundle();
        args.putBoolean("wink_plus_extra", false);
        GenericFragmentWrapperActivity activity = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        EmailHelpFragment.class, args, null, false)).setup().get();
        EmailHelpFragment form = (EmailHelpFragment) activity.mFragment;
        assertEquals(email, form.mEmailText.getText().toString());
        // Counted first, so the wait can tell that a new ticket arrived.
        int before = AppTest.server().objects("contact").size();
        form.mSubjectText.setText("Hub offline");
        form.mDescriptionText.setText("The hub lost its connection.");
        form.mPhoneText.setText("5551234567");
        form.mSubmitButton.performClick();
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("contact").size() > before, 10000));
        List<JsonObject> tickets = AppTest.server().objects("contact");
        // The newest ticket is the last in the list; the description is entered above but is not
        // checked.
        JsonObject ticket = tickets.get(tickets.size() - 1);
        assertEquals(email, ticket.get("email").getAsString());
        assertEquals("Hub offline", ticket.get("subject").getAsString());
        assertEquals("5551234567", ticket.get("phone-number").getAsString());
    }
}
