package com.norrefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper for a while. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }
}
