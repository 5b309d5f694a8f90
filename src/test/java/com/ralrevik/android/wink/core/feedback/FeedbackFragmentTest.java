/*
 * Drives the feedback form from a settings screen to the server. `open` needs a signed-in, loaded
 * user, because it reads `User.retrieveAuthUser` to prefill the email and full name. It builds a
 * wrapper activity around `AccountSettingsFragment`, creates a `FeedbackFragment` for a light_bulb
 * with negative feedback, installs the listener and pushes it. The test then submits through the
 * action bar's right button twice. A blank entry only raises a toast, while real text must fire
 * the listener and add exactly one `form_responses` record holding the user's details and words.
 */
package com.ralrevik.android.wink.core.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackFragmentTest {
    /** The form the feedback banner pushes sends the user's words to the feedback form at the stand-in. */
    @Test
    public void feedbackReachesTheForm() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        // A one-element array so the listener lambda can set it; the wait below depends on it
        // turning true.
        boolean[] sent = {false};
        FeedbackFragment form = open(() -> sent[0] = true);
        User user = User.retrieveAuthUser();
        // Counted before submitting, so the response this test adds is the record at index
        // `before`, and the size check proves only one was added.
        int before = AppTest.server().objects("form_responses").size();
        form.mFeedbackEditText.setText("   "); // blank: not sent
        form.mActionBar.getRightButton().performClick();
        assertEquals("Feedback text missing", ShadowToast.getTextOfLatestToast());
        form.mFeedbackEditText.setText("The lights lag.");
        form.mActionBar.getRightButton().performClick();
        assertTrue(AppTest.waitFor(() -> sent[0], 10000));
        assertEquals(before + 1, AppTest.server().objects("form_responses").size());
        List<String> answer = AppTest.server().objects("form_responses").get(before).entrySet().stream()
                .map(e -> e.getValue().getAsString()).collect(Collectors.toList());
        // Only the record's values are compared, not its keys, so field names don't matter; "Try
        // User" is the full name the new user must have, and "sad" is what the negative type must
        // send.
        assertTrue(answer.containsAll(List.of(email, "Try User", "The lights lag.", "light_bulb", "sad", user.getId())));
    }

    /** Pushes the form as BaseControlScreenFragment's feedback banner does. */
    static FeedbackFragment open(FeedbackFragment.OnFormListener listener) {
        GenericFragmentWrapperActivity screen = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        AccountSettingsFragment.class)).setup().get();
        User user = User.retrieveAuthUser();
        FeedbackFragment form = FeedbackFragment.newInstance(user.getEmail(), user.getFirstName() + " " + user.getLastName(),
                "light_bulb", FeedbackBannerView.FeedbackType.negative);
        form.setOnFormListener(listener);
        ((BaseFragment) screen.mFragment).pushFragment(form);
        // Gives the push transaction 300 ms to run, so the form's views exist before the caller
        // touches them.
        AppTest.settle(300);
        return form;
    }
}
