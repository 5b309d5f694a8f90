/*
 * Drives the account settings screen inside a wrapper activity against the AppTest server, typing
 * into its fields and clicking its buttons and dialog actions. It then reads the resulting user
 * record back from that server. Each test first creates and signs in a fresh user, so server state
 * is not shared between tests. Network loss is simulated by running steps inside
 * AppTest.withoutNetwork. Several tests use the shared helpers to check that a failed or abandoned
 * password change does not alter the alert shown after the next first-name update.
 */
package com.ralrevik.android.wink.core.engine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Right after setup, the email field must already show the address the user was created
        // with.
        assertEquals(email, screen.mEmailField.getText().toString());
        screen.mFirstNameField.setText("Ada");
        screen.mCurrentPasswordField.setText("secret");
        screen.mUpdateAccountBtn.performClick();
        // The update completes asynchronously, so the server is polled for up to 10 seconds. The
        // email check then shows that a name-only change leaves the stored email as it was.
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
        // Nothing observable happens on this failure, so the test waits a fixed 1.5 seconds. It
        // then expects the first name still to be "Try", the value the new user's record starts
        // with.
        AppTest.settle(1500);
        assertEquals("Try", first(User.retrieveAuthUser().getId()));
    }

    /** The password change is lost to the network; a name change after it is no password change. */
    @Test
    public void aPasswordChangeLostToTheNetworkLeavesTheNextUpdateAnAccountUpdate() throws Exception {
        AppTest.signInAndLoad(AppTest.newUser());
        UpdateAccountFragment screen = open();
        askNewPassword(screen);
        // While offline, the negative action of the dialog opened by the password change is
        // pressed. The update failure toast must then appear within 30 seconds.
        AppTest.withoutNetwork(() -> {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            String failed = screen.getString(R.string.wink_core_update_failure);
            assertTrue(AppTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30000));
        });
        // Back online, a plain name change must end in the generic success alert, which is the
        // text newNameAlert returns.
        assertEquals(screen.getString(R.string.success_bang), newNameAlert(screen));
    }

    /** The user backs out of the password dialog; a name change after it is no password change. */
    @Test
    public void aDismissedPasswordDialogLeavesTheNextUpdateAnAccountUpdate() {
        AppTest.signInAndLoad(AppTest.newUser());
        UpdateAccountFragment screen = open();
        askNewPassword(screen);
        // The dialog is cancelled, as the back key would do, instead of one of its actions being
        // pressed.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(screen.getString(R.string.success_bang), newNameAlert(screen));
    }

    /** The user leaves before the refresh of a user with a pending new email comes back. */
    @Test
    public void leavingBeforeTheRefreshOfAPendingEmailReturnsIsQuiet() {
        String email = AppTest.newUser();
        // The user's server id is found by email because the pending email has to be set before
        // signing in, so that the loaded user already carries it.
        String id = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        JsonObject pending = new JsonObject();
        pending.addProperty("unconfirmed_email", "new-" + email);
        AppTest.server().change("users", id, pending);
        AppTest.signInAndLoad(email);
        // Setup, pause, stop and destroy all run before the block ends, so the activity is gone by
        // the time the refresh begun at setup can be answered.
        synchronized (AppTest.server()) { // the stand-in answers only once the screen is closed
            ActivityController<GenericFragmentWrapperActivity> account = Robolectric.buildActivity(
                    GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                            RuntimeEnvironment.getApplication(), UpdateAccountFragment.class)).setup();
            account.pause().stop().destroy();
        }
        // There is no assertion here: the test passes if the late reply, arriving after destroy,
        // throws nothing during the 3 second settle.
        AppTest.settle(3000);
    }

    /** The update of a new email fails (here on the network); tapping update again asks again and sends it. */
    @Test
    public void aNewEmailLostToTheNetworkIsSentOnTheNextTap() throws Exception {
        String email = AppTest.newUser();
        AppTest.signInAndLoad(email);
        UpdateAccountFragment screen = open();
        screen.mEmailField.setText("new-" + email);
        screen.mCurrentPasswordField.setText("secret");
        screen.mUpdateAccountBtn.performClick();
        // Clicking update with a changed email opens a dialog asynchronously, so the test waits
        // for that dialog before pressing its positive action offline.
        assertTrue(AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog lost = ShadowDialog.getLatestDialog();
        AppTest.withoutNetwork(() -> {
            ((MaterialDialog) lost).getActionButton(DialogAction.POSITIVE).performClick();
            String failed = screen.getString(R.string.wink_core_update_failure);
            assertTrue(AppTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30000));
        });
        // Back online, a second tap must open a fresh dialog, told apart from the failed one by
        // identity. Confirming it must store the new email on the server within 10 seconds.
        screen.mUpdateAccountBtn.performClick();
        assertTrue(AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != lost, 10000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String id = User.retrieveAuthUser().getId();
        assertTrue(AppTest.waitFor(() -> ("new-" + email).equals(AppTest.server().object("users", id).get("email").getAsString()), 10000));
    }

    /** The password check is lost to the network: that is no wrong password. */
    @Test
    public void aPasswordCheckLostToTheNetworkIsNoWrongPassword() throws Exception {
        AppTest.signInAndLoad(AppTest.newUser());
        UpdateAccountFragment screen = open();
        screen.mFirstNameField.setText("Ada");
        screen.mCurrentPasswordField.setText("secret");
        // The whole update is attempted offline, and the expected message is the generic update
        // failure toast rather than any wrong-password feedback.
        AppTest.withoutNetwork(() -> {
            screen.mUpdateAccountBtn.performClick();
            String failed = screen.getString(R.string.wink_core_update_failure);
            assertTrue(AppTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30000));
        });
    }

    /**
     * Builds and sets up the wrapper activity around UpdateAccountFragment and returns the
     * fragment it hosts. Callers sign in before calling it.
     */
    static UpdateAccountFragment open() {
        return (UpdateAccountFragment) Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        UpdateAccountFragment.class)).setup().get().mFragment;
    }

    /**
     * Fills the old, new and confirm password fields with a matching new pair and presses change
     * password. Whatever dialog that opens is left for the caller to handle.
     */
    static void askNewPassword(UpdateAccountFragment screen) {
        screen.mOldPasswordField.setText("secret");
        screen.mNewPasswordField.setText("secret2");
        screen.mNewPasswordConfirmField.setText("secret2");
        screen.mChangePasswordBtn.performClick();
    }

    /** Changes the first name with the current password; returns the text of the alert that follows. */
    static String newNameAlert(UpdateAccountFragment screen) {
        screen.mFirstNameField.setText("Ada");
        screen.mCurrentPasswordField.setText("secret");
        screen.mUpdateAccountBtn.performClick();
        String id = User.retrieveAuthUser().getId();
        // Waits until the server has the new name and a dialog is showing, then reads that
        // dialog's content text. The latest dialog must be a MaterialDialog for the cast to
        // succeed.
        assertTrue(AppTest.waitFor(() -> "Ada".equals(first(id)) && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Reads first_name from the server's copy of the user. Gson returns null for a missing member,
     * so a record without first_name fails here with a NullPointerException.
     */
    static String first(String id) {
        JsonObject user = AppTest.server().object("users", id);
        return user.get("first_name").getAsString();
    }
}
