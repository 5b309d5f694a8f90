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

    static String first(String id) {
        JsonObject user = AppTest.server().object("users", id);
        return user.get("first_name").getAsString();
    }
}
