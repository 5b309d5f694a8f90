package com.ralrevik.android.wink.core.engine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class UpdateAccountFragmentTest {
    @Test
    public void aNewNameWithThePasswordReachesTheStandIn() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        GenericFragmentWrapperActivity activity = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        UpdateAccountFragment.class)).setup().get();
        UpdateAccountFragment screen = (UpdateAccountFragment) activity.mFragment;
        assertEquals(email, screen.mEmailField.getText().toString());
        screen.mFirstNameField.setText("Ada");
        screen.mCurrentPasswordField.setText("secret");
        screen.mUpdateAccountBtn.performClick();
        String id = User.retrieveAuthUser().getId();
        assertTrue(AppTest.waitFor(() -> "Ada".equals(first(id)), 10000));
        assertEquals(email, AppTest.server().object("users", id).get("email").getAsString());
    }

    @Test
    public void aWrongPasswordChangesNothing() {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        UpdateAccountFragment screen = (UpdateAccountFragment) Robolectric.buildActivity(
                GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                        RuntimeEnvironment.getApplication(), UpdateAccountFragment.class)).setup().get().mFragment;
        screen.mFirstNameField.setText("Eve");
        screen.mCurrentPasswordField.setText("wrong");
        screen.mUpdateAccountBtn.performClick();
        AppTest.settle(1500);
        assertEquals("Try", first(User.retrieveAuthUser().getId()));
    }

    /** The user leaves before the refresh of a user with a pending new email comes back. */
    @Test
    public void leavingBeforeTheRefreshOfAPendingEmailReturnsIsQuiet() {
        String email = AppTest.newUser();
        String id = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        JsonObject pending = new JsonObject();
        pending.addProperty("unconfirmed_email", "new-" + email);
        AppTest.server().change("users", id, pending);
        AppTest.signInAndLoad(email);
        synchronized (AppTest.server()) { // the stand-in answers only once the screen is closed
            ActivityController<GenericFragmentWrapperActivity> account = Robolectric.buildActivity(
                    GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                            RuntimeEnvironment.getApplication(), UpdateAccountFragment.class)).setup();
            account.pause().stop().destroy();
        }
        AppTest.settle(3000);
    }

    static String first(String id) {
        JsonObject user = AppTest.server().object("users", id);
        return user.get("first_name").getAsString();
    }
}
