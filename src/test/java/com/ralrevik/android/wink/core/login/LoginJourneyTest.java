/*
 * Walks the launcher through sign-up and sign-in when no user is signed in. Before each test the
 * auth user is forgotten, the connectivity broadcast is made sticky and `WinkActivity` is built,
 * then the test waits for `EmailFirstSignUpFragment` and keeps it as `screen`. Sign-up switches
 * mode through a link in `mHaveAccountText`, takes the email and then the name and password, and
 * must start `ControlScreenActivity` and add the user on the server. Sign-in with a wrong password
 * must show the login error dialog. The right password opens home, whose grid must show the
 * expected device tiles inside a background at least as tall as the grid.
 */
package com.ralrevik.android.wink.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.view.GridIconView;

import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher with no account: sign up, sign in (wrong, then right password), home. */
@RunWith(AppTestRunner.class)
public class LoginJourneyTest {
    WinkActivity activity;
    EmailFirstSignUpFragment screen;

    @Before
    public void openWithNoAccount() {
        User.forgetAuthUser();
        // Android keeps the connectivity broadcast sticky; the app's API service refreshes on it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity = Robolectric.buildActivity(WinkActivity.class).setup().get();
        assertTrue(AppTest.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EmailFirstSignUpFragment), 10000));
        // The wait proves only that some fragment is the sign-up screen; the cast fails if another
        // fragment comes first.
        screen = (EmailFirstSignUpFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aNewUserSignsUpAndReachesHome() {
        tapLink(screen.mHaveAccountText); // "Sign up"
        // `nanoTime` keeps the address unique among users already on the server.
        String email = "new-" + System.nanoTime() + "@example.com";
        screen.mEmail.setText(email);
        screen.mNextButton.performClick();
        screen.mFirstName.setText("Ann");
        screen.mLastName.setText("Lee");
        screen.mPassword.setText("s3cret");
        // Next is pressed twice: first with only the email, then after name and password, when it
        // must be enabled.
        assertTrue(screen.mNextButton.isEnabled());
        screen.mNextButton.performClick();

        assertTrue(AppTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(ControlScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppTest.server().objects("users").stream()
                .anyMatch(u -> email.equals(u.get("email").getAsString()) && "Ann".equals(u.get("first_name").getAsString())));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTheRightOneOpensHomeWithTheDevices() {
        String email = AppTest.newUser();
        screen.mEmail.setText(email);
        screen.mPassword.setText("wrong");
        screen.mNextButton.performClick();
        // A wrong password must bring a dialog rather than a new activity, and its text must be
        // the login error string.
        assertTrue(AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wink_core_login_error), error.getContentView().getText().toString());
        error.dismiss();

        screen.mPassword.setText("secret");
        screen.mNextButton.performClick();
        assertTrue(AppTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        // Home is built from the very intent the sign-in started, so it gets the same extras.
        ControlScreenActivity home = Robolectric.buildActivity(ControlScreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A user made by `newUser` must list at least these five device types; `containsAll` lets
        // other tiles appear too.
        assertTrue(AppTest.waitFor(() -> tiles(home.getWindow().getDecorView(), new HashSet<>())
                .containsAll(List.of("hub", "light_bulb", "lock", "thermostat", "sensor_pod")), 10000));
        View background = home.findViewById(R.id.main_background); // coloured behind the white tile titles
        View grid = background.findViewById(R.id.view_pager);
        // The grid must have been laid out with a height and must fit within the coloured
        // background.
        assertTrue(DeviceScreens.shown(() -> grid.getHeight() > 0 && background.getHeight() >= grid.getHeight()));
    }

    static void tapLink(TextView view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span, so the link must be the first one in the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The device types the home grid shows. */
    static Set<String> tiles(View view, Set<String> types) {
        // A view that isn't visible is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return types;
        if (view instanceof GridIconView) types.add(((GridIconView) view).getNavigationType());
        if (view instanceof ViewGroup) {
            // Depth-first, adding each visible `GridIconView`'s navigation type to the one set
            // passed down, so repeated types collapse into one entry.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), types);
        }
        return types;
    }
}
