/*
 * Checks the background entry points that resync geofences and widgets: the boot receiver, the
 * fusion location service and the detected-activities service. Broadcasts are judged through
 * Robolectric's record of the application's sends, cleared before the step under test. `sent`
 * looks in that record for one addressed to a given receiver class with a given action. Sign-in
 * state decides the outcome: nothing is synced at boot while signed out, and the fusion service is
 * checked only after a current user is loaded. The activity test feeds three detections and
 * expects exactly two `ml_data` records.
 */
package com.ralrevik.android.wink.core.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.core.geofence.GeofenceBroadcastReceiver;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FusionTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Whether a broadcast went to the named receiver with the action given, since the last clear. */
    boolean sent(Class<?> receiver, String action) {
        // Only explicit intents count: a broadcast with no component is skipped even when its
        // action matches.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(receiver.getName()) && action.equals(i.getAction()));
    }

    @Test
    public void bootReRegistersGeofencesAndWidgetsOnlyWhenSignedIn() {
        // Signed out, `BootReceiver` is called directly rather than through a broadcast, so its
        // own sends are the only ones in the record.
        RestManager.cleanAuthToken();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(sent(GeofenceBroadcastReceiver.class, "sync_geofences"));

        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        shadowOf(app).clearBroadcastIntents();
        // This time the boot broadcast goes through the system, so the receivers registered for it
        // run only once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(GeofenceBroadcastReceiver.class, "sync_geofences"));
        assertTrue(sent(ShortcutWidgetBroadcastReceiver.class, "com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION"));
    }

    @Test
    public void theFusionServiceSyncsGeofencesOnceAUserIsLoaded() {
        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        // `fetchMe` answers asynchronously; the user is persisted in the callback, and the wait
        // below blocks until `getCurrentUser` sees it.
        User.fetchMe(app, new User.ResponseHandler(app) {
            @Override
            public void onSuccess(User user) {
                user.persistAsAuthUser();
            }
        });
        assertTrue(AppTest.waitFor(() -> User.getCurrentUser() != null, 10000));
        shadowOf(app).clearBroadcastIntents();
        // Creating and destroying the service must be enough to send the sync broadcast, which is
        // judged against the record cleared just above.
        Robolectric.buildService(FusionLocationService.class).create().destroy();
        assertTrue(sent(GeofenceBroadcastReceiver.class, "sync_geofences"));
    }

    /** The intent Play services' activity recognition sends, as ActivityRecognitionResult.extractResult reads it. */
    static Intent detected(DetectedActivity... activities) {
        // The result holds the activities, the current time and an elapsed time of 1000 ms, stored
        // under the extra key that `extractResult` reads.
        return new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new ArrayList<>(Arrays.asList(activities)), System.currentTimeMillis(), 1000L));
    }

    @Test
    public void aDetectedActivityIsPostedOnceUntilItsConfidenceMoves() {
        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        DetectedActivitiesIntentService service = Robolectric.setupService(DetectedActivitiesIntentService.class);
        // Two equal STILL readings at 73 and then one at 90: the repeat must be dropped and the
        // changed one posted, giving two records.
        service.onHandleIntent(detected(new DetectedActivity(DetectedActivity.STILL, 73)));
        service.onHandleIntent(detected(new DetectedActivity(DetectedActivity.STILL, 73)));
        service.onHandleIntent(detected(new DetectedActivity(DetectedActivity.STILL, 90)));
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("ml_data").size() >= 2, 10000));
        // One more second after the wait, so that a late third post would still show in the exact
        // count below.
        AppTest.settle(1000);
        List<JsonObject> posted = AppTest.server().objects("ml_data");
        assertEquals(2, posted.size());
        // The records may come back in either order, so the first reading is picked by confidence
        // below 0.8, where 73 is stored as 0.73.
        JsonObject first = posted.stream().filter(o -> o.getAsJsonObject("data").get("confidence").getAsDouble() < 0.8)
                .findFirst().get();
        assertEquals("activity_detected", first.get("log_type").getAsString());
        assertEquals(app.getString(com.ralrevik.android.wink.core.R.string.still),
                first.getAsJsonObject("data").get("activity_type").getAsString());
        assertEquals(0.73, first.getAsJsonObject("data").get("confidence").getAsDouble(), 0.001);
    }
}
