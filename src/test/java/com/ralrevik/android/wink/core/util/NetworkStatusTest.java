/*
 * Checks the network status service and the screens that listen to it. broadcasts registers a
 * local receiver for the status action and collects each status extra into a list, which the tests
 * then poll. To cut the network, a test sets the shadow connectivity manager's active network info
 * to null; then it calls onHandleWork directly. The first test expects a NO_NETWORK broadcast, and
 * the second expects a broadcast even after the service is destroyed while its handler thread is
 * blocked. The third expects a server error fragment on the lights screen that survives a pause
 * and resume.
 */
package com.ralrevik.android.wink.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppTestRunner.class)
public class NetworkStatusTest {
    @Test
    public void losingTheNetworkIsBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the service runs, so the first broadcast cannot be
        // missed.
        List<Object> seen = broadcasts();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkStatus service = Robolectric.buildService(NetworkStatus.class).create().get();
        // onHandleWork is called directly, so the test chooses exactly when the check starts.
        service.onHandleWork(new Intent(app, NetworkStatus.class));
        assertTrue(AppTest.waitFor(() -> !seen.isEmpty(), 5000));
        assertEquals(NetworkStatus.ConnectionStatus.NO_NETWORK, seen.get(0));
    }

    /** The job ends, and the service with it, before the service's own thread got to the check. */
    @Test
    public void aCheckIsBroadcastWhenTheServiceStopsBeforeItsThreadRunsIt() {
        Context app = RuntimeEnvironment.getApplication();
        List<Object> seen = broadcasts();
        ServiceController<NetworkStatus> service = Robolectric.buildService(NetworkStatus.class).create();
        CountDownLatch busy = new CountDownLatch(1);
        // Posts a task that blocks the service's handler thread until the latch opens, so any work
        // queued behind it cannot run yet.
        service.get().mServiceHandler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the interrupt is not lost.
                Thread.currentThread().interrupt();
            }
        });
        // Order matters: the work is handed over and the service destroyed while the handler is
        // blocked, and only then is the latch released.
        service.get().onHandleWork(new Intent(app, NetworkStatus.class));
        service.destroy();
        busy.countDown();
        // Passes only if a status is still broadcast after destroy has run.
        assertTrue(AppTest.waitFor(() -> !seen.isEmpty(), 5000));
    }

    @Test
    public void theOfflineScreenStaysWhenTheAppComesBackToIt() {
        Context app = RuntimeEnvironment.getApplication();
        String email = AppTest.newUser();
        // The feature flag is added under this user's id, which is found by matching the email.
        AppTest.server().add("feature_flags", JsonParser.parseString("{\"object_id\":\"offline_lights\"}").getAsJsonObject(),
                AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                        .findFirst().get().get("object_id").getAsString());
        AppTest.signInAndLoad(email);
        // Waits until the loaded user reports that offline lights are shown before the lights
        // screen opens.
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser().shouldDisplayOfflineLights(), 10000));
        ActivityController<ControlScreenActivity> lights = Robolectric.buildActivity(ControlScreenActivity.class,
                new Intent(app, ControlScreenActivity.class).putExtra("object_type", "light_bulb")).setup();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(NetworkStatus.class).create().get().onHandleWork(new Intent(app, NetworkStatus.class));
        FragmentManager fm = lights.get().getSupportFragmentManager();
        // The error fragment is found by its tag in the lights screen's fragment manager.
        assertTrue(AppTest.waitFor(() -> fm.findFragmentByTag("ServerErrorFragment") != null, 5000));

        lights.pause().resume(); // the user switches apps and comes back
        // Idles the main looper for 30 seconds so that any delayed work posted on resume has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(fm.findFragmentByTag("ServerErrorFragment"));
    }

    /** The network statuses that the service broadcasts from now on. */
    static List<Object> broadcasts() {
        List<Object> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getSerializableExtra("NetworkStatus"));
            }
        }, new IntentFilter("com.ralrevik.android.wink.core.netstatus"));
        return seen;
    }
}
