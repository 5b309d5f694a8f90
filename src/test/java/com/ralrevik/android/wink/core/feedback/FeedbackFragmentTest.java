package com.ralrevik.android.wink.core.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FeedbackFragmentTest {
    /** The form the feedback banner pushes sends the user's words to the feedback form at the stand-in. */
    @Test
    public void feedbackReachesTheForm() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        GenericFragmentWrapperActivity screen = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        AccountSettingsFragment.class)).setup().get();
        User user = User.retrieveAuthUser();
        FeedbackFragment form = FeedbackFragment.newInstance(user.getEmail(), user.getFirstName() + " " + user.getLastName(),
                "light_bulb", FeedbackBannerView.FeedbackType.negative); // as BaseControlScreenFragment's banner does
        boolean[] sent = {false};
        form.setOnFormListener(() -> sent[0] = true);
        ((BaseFragment) screen.mFragment).pushFragment(form);
        AppTest.settle(300);
        int before = AppTest.server().objects("form_responses").size();
        form.mFeedbackEditText.setText("The lights lag.");
        form.mActionBar.getRightButton().performClick();
        assertTrue(AppTest.waitFor(() -> sent[0], 10000));
        JsonObject answer = AppTest.server().objects("form_responses").get(before);
        assertEquals(email, answer.get("entry.569446457").getAsString());
        assertEquals("The lights lag.", answer.get("entry.873298865").getAsString());
        assertEquals("sad", answer.get("entry.1054231925").getAsString());
        assertEquals(user.getId(), answer.get("entry.2134467077").getAsString());
    }
}
