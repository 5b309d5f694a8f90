/*
 * Checks that FCMTokenRegistrationService registers the device's Firebase token with the API. The
 * test seeds and signs in a fresh user, fetches that user and persists it as the auth user, and
 * then runs the service's work directly. It then reads the stored mobile id and compares the
 * server's mobile object with the Firebase token and the "android" platform.
 */
package com.ralrevik.android.wink.core.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.MobileDevice;
import com.ralrevik.android.wink.api.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FCMTokenRegistrationServiceTest {
    @Test
    public void theFirebaseTokenIsRegisteredWithTheApi() {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address new on each run, so the seed never meets an existing user.
        String email = "fcm-" + System.nanoTime() + "@example.com";
        AppTest.server().seed(email, "secret");
        assertTrue(AppTest.signIn(email, "secret"));
        // The fetched user is stored as the auth user in the handler; the next line waits for it
        // before the service runs.
        User.fetchMe(app, new User.ResponseHandler(app) {
            @Override
            public void onSuccess(User user) {
                user.persistAsAuthUser();
            }
        });
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser() != null, 10000));

        FCMTokenRegistrationService service = Robolectric.setupService(FCMTokenRegistrationService.class);
        // onHandleWork is called directly, so the work runs without going through a job queue.
        service.onHandleWork(new Intent(app, FCMTokenRegistrationService.class));
        // A stored mobile id above zero shows that registration reached the server and was saved.
        assertTrue("registered", AppTest.waitFor(() -> MobileDevice.getMobileIdPref(app) > 0, 10000));

        JsonObject mobile = AppTest.server().object("mobiles", String.valueOf(MobileDevice.getMobileIdPref(app)));
        assertNotNull(mobile);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, mobile.get("token").getAsString());
        assertEquals("android", mobile.get("platform").getAsString());
    }
}
