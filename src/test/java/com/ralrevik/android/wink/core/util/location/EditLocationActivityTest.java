/*
 * Covers choosing a hub's location. Each test signs in a fresh user and opens the hub's settings
 * through DeviceScreens. locationRow taps the row under the "Location" header and builds the
 * EditLocationActivity it starts. One test picks a saved place and hands the picker's result back
 * to settings, then waits for the server hub to take that address and those coordinates. One
 * presses Done at once and expects the checked saved place in the result. One picks "New location"
 * and expects a fine-location permission request. pick and text find rows by the text they show.
 */
package com.ralrevik.android.wink.core.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EditLocationActivityTest {
    /** From the hub's settings (as the side menu opens them), a saved location becomes the hub's. */
    @Test
    public void aSavedLocationBecomesTheHubsLocation() {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // Only this test adds a valid purchase record for the user before sign-in.
        AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                + "\"feature\":{\"supported_feature\":\"wink_plus\"}}").getAsJsonObject(), uid);
        // The saved place is matched later by its name "Cabin", its address, and its first
        // coordinate, 61.5.
        AppTest.server().add("geofences", JsonParser.parseString("{\"name\":\"Cabin\",\"location\":\"1 Lake Road\","
                + "\"lat_lng\":[61.5,23.75]}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        // Waits for the place to load locally so that the picker's list includes it when it opens.
        assertTrue(AppTest.waitFor(() -> !WinkGeofence.retrieveAllNonAuto().isEmpty(), 10000));
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        GenericFragmentWrapperActivity settings = DeviceScreens.openSettings(WinkDevice.retrieve("hub/" + hubId));
        Intent started = locationRow(settings);
        EditLocationActivity picker = Robolectric.buildActivity(EditLocationActivity.class, started).setup().get();
        pick(picker, "Cabin");
        picker.mActionBar.getRightButton().performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result goes back with the same intent that settings started, so the settings screen
        // can match it to its request.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The hub's location may still be absent, so it is turned into null instead of calling
        // getAsString on a missing field.
        assertTrue(AppTest.waitFor(() -> "1 Lake Road".equals(AppTest.server().object("hubs", hubId).get("location") == null
                ? null : AppTest.server().object("hubs", hubId).get("location").getAsString()), 10000));
        // The first lat_lng value is compared with a 0.0001 tolerance.
        assertEquals(61.5, AppTest.server().object("hubs", hubId).getAsJsonArray("lat_lng").get(0).getAsDouble(), 0.0001);
    }

    /** A hub with no location yet, Done on the picker as it opens: the saved location shown checked is returned. */
    @Test
    public void doneKeepsTheSavedLocationShownChecked() {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().add("geofences", JsonParser.parseString("{\"name\":\"Cabin\",\"location\":\"1 Lake Road\","
                + "\"lat_lng\":[61.5,23.75]}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        assertTrue(AppTest.waitFor(() -> !WinkGeofence.retrieveAllNonAuto().isEmpty(), 10000));
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        EditLocationActivity picker = Robolectric.buildActivity(EditLocationActivity.class,
                locationRow(DeviceScreens.openSettings(WinkDevice.retrieve("hub/" + hubId)))).setup().get();
        // Done is pressed without any row being tapped.
        picker.mActionBar.getRightButton().performClick();
        assertTrue(picker.isFinishing());
        assertEquals("1 Lake Road", shadowOf(picker).getResultIntent().getStringExtra("location"));
    }

    /** A user not yet asked for location adds a new place: the app asks for location. */
    @Test
    public void newLocationAsksForLocationPermissionTheFirstTime() {
        AppTest.signInAndLoad(AppTest.newUser());
        String hubId = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        GenericFragmentWrapperActivity settings = DeviceScreens.openSettings(WinkDevice.retrieve("hub/" + hubId));
        EditLocationActivity picker = Robolectric.buildActivity(EditLocationActivity.class, locationRow(settings)).setup().get();
        pick(picker, "New location");
        // Gives the picker 300 ms to issue the permission request before it is read.
        AppTest.settle(300);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Taps the row under the "Location" header of these settings; returns the location picker it starts. */
    static Intent locationRow(GenericFragmentWrapperActivity settings) {
        SettingsFragment fragment = (SettingsFragment) settings.mFragment;
        // Waits for the location section to exist, then settles 500 ms so that the list rows are
        // built.
        assertTrue(AppTest.waitFor(() -> fragment.mLocationSection != null, 10000));
        AppTest.settle(500);
        ListView rows = fragment.getListView();
        // Stops one short of the last row because the tapped row is i + 1. If no header is found,
        // nothing is tapped and the started intent is null, so getComponent throws.
        for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
            if ("Location".equals(text(rows.getAdapter().getView(i, null, rows)))) {
                // The row after the header is clicked, with its position also passed as its id.
                rows.performItemClick(rows.getAdapter().getView(i + 1, null, rows), i + 1, i + 1);
                break;
            }
        }
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditLocationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps the picker's row that shows this text. */
    static void pick(EditLocationActivity picker, String row) {
        ListView list = picker.mListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // There is no break, so every row showing this text is clicked in list order.
            if (RobotActivityTest.shows(list.getAdapter().getView(i, null, list), row)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /**
     * Joins the text of all TextViews in depth-first order, and other views add nothing. For
     * example, a row holding TextViews "Hub" and "Home" gives "HubHome".
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
