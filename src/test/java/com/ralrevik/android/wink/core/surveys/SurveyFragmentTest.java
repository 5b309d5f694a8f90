/*
 * Runs the survey shown after a hub transfer from end to end against the test server. It creates
 * fresh users until one's server id ends in "2", signs that user in, and opens the transfer-hub
 * screen in reset mode for the user's newest hub. The got-it click starts the next screen, which
 * is built from the captured intent and must host a SurveyFragment. A sad-face tap and then typed
 * feedback must together add exactly two ml_data records, and the test checks the newest record's
 * data fields after each step.
 */
package com.ralrevik.android.wink.core.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.TransferHubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SurveyFragmentTest {
    /** After a hub transfer, a user in the survey's group rates it; a sad face asks for words too. */
    @Test
    public void theHubTransferSurveyReachesTheStandIn() {
        String email = AppTest.newUser();
        while (!uid(email).endsWith("2")) email = AppTest.newUser(); // the users the survey is shown to
        AppTest.signInAndLoad(email);
        // reduce((a, b) -> b) keeps the last element, so the newest hub is used; get() throws if
        // the user has no hubs at all.
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        Bundle args = new Bundle();
        args.putBoolean("hub_reset_arg", true);
        args.putString("object_id", hubId);
        args.putString("object_key", "hub/" + hubId);
        GenericFragmentWrapperActivity reset = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(), TransferHubFragment.class, args))
                .setup().get();
        reset.findViewById(R.id.got_it_button).performClick(); // the transfer is done
        Intent started = shadowOf(reset).getNextStartedActivity();
        GenericFragmentWrapperActivity activity = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, started)
                .setup().get();
        // The cast throws ClassCastException if the started screen hosts any other fragment, which
        // makes the test fail early and clearly.
        SurveyFragment survey = (SurveyFragment) activity.mFragment;
        // The count is taken before the first tap so that the later wait can require exactly two
        // new records: one for the face and one for the typed text.
        int before = AppTest.server().objects("ml_data").size();
        survey.mSadFaceImage.performClick();
        assertTrue(AppTest.waitFor(() -> survey.getView().findViewById(R.id.feedback_form_layout).isShown(), 10000));
        // last() reads the newest ml_data record, so this holds only while the face tap's record
        // is the latest one written.
        assertEquals("sad", last("result"));
        ((EditText) survey.getView().findViewById(R.id.feedback_form_edit_text)).setText("Took too long");
        survey.getView().findViewById(R.id.feedback_done_button).performClick();
        // Waits for the count to reach before + 2, up to the 10000 timeout; a third write would
        // make this equality never hold.
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("ml_data").size() == before + 2, 10000));
        assertEquals("Took too long", last("result"));
        assertEquals("hub_2_transfer_text_analysis", last("version"));
    }

    static String last(String field) {
        // Uses the same last-element reduce as the hub lookup; get() throws NoSuchElementException
        // when no ml_data record exists.
        JsonObject o = AppTest.server().objects("ml_data").stream().reduce((a, b) -> b).get();
        return o.getAsJsonObject("data").get(field).getAsString();
    }

    /**
     * Takes the first user whose email matches exactly; get() throws when the email is unknown to
     * the server.
     */
    static String uid(String email) {
        return AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
    }
}
