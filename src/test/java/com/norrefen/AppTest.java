package com.norrefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** What the phone app's tests share: the API stand-in, a fresh user, sign-in, waiting. */
public final class AppTest {
    static final AtomicInteger users = new AtomicInteger();

    private AppTest() {
    }

    public static ApiServer server() {
        try {
            return ApiServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds a new user with a hub and a few devices; returns the email (password "secret"). */
    public static String newUser() {
        String email = "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
        server().seed(email, "secret");
        return email;
    }

    /** Signs in the way the login screen does (OAuth token, then the user); true on success. */
    public static boolean signIn(String email, String password) {
        final int[] state = {0};
        new User(email).login(password, RuntimeEnvironment.getApplication(), new OAuth.ResponseHandler() {
            @Override
            public void onSuccess(OAuth response) {
                RestManager.setAuthToken(email, response);
                User.fetchMe(RuntimeEnvironment.getApplication(), new User.ResponseHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccess(User user) {
                        user.persistAsAuthUser();
                        state[0] = 1;
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {
                state[0] = -1;
            }
        });
        waitFor(() -> state[0] != 0, 10000);
        return state[0] == 1;
    }

    /**
     * Signs in, then does what the login screen does next: the user becomes the app's signed-in
     * user and the app's cache is refreshed from the API (waits until the newest user's devices are in).
     */
    public static void signInAndLoad(String email) {
        if (!signIn(email, "secret")) throw new IllegalStateException("sign-in failed");
        final User[] me = {null};
        User.fetchMe(RuntimeEnvironment.getApplication(), new User.ResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(User user) {
                user.persistAsAuthUser();
                me[0] = user;
            }
        });
        waitFor(() -> me[0] != null, 10000);
        APIService.getAPIService().register();
        String light = server().objects("light_bulbs").stream().map(o -> o.get("object_id").getAsString())
                .reduce((x, y) -> y).get(); // the newest user's
        refreshUntil(() -> WinkDevice.retrieveAllDevices().stream().anyMatch(d -> light.equals(d.getId())));
    }

    /**
     * Asks for the app's refresh, as a pull on a list does, again each 1.5 s until done (15 s at most): the app drops a
     * refresh asked for within a second of the last one (a real-time limit), so one ask alone can be lost.
     */
    public static boolean refreshUntil(BooleanSupplier done) {
        for (int i = 0; i < 10; i++) {
            EventBus.getDefault().post(new RequestRefreshEvent());
            if (waitFor(done, 1500)) return true;
        }
        return false;
    }

    /** Runs the main looper (where the app's background requests post back) until done or timeout. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the steps with no network: the API's proxy port is one where nothing answers. */
    public static void withoutNetwork(Runnable steps) throws IOException {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the main looper for a while. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }
}
