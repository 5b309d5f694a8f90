package com.ralrevik.android.wink.core.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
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
    /** What the merged manifest and google-services.json give a real build: Firebase's registrars and options. */
    static void startFirebase(Application app) {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = ComponentDiscoveryService.class.getName();
        discovery.metaData = new Bundle();
        for (String registrar : new String[]{"com.google.firebase.messaging.FirebaseMessagingRegistrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar", "com.google.firebase.iid.Registrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar,
                    "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1000:android:0a1b2c3d")
                .setGcmSenderId("1000").setProjectId("wink-test").setApiKey("AIzaSyA0000000000000000000000000000000").build());
    }

    @Test
    public void theFirebaseTokenIsRegisteredWithTheApi() {
        Application app = RuntimeEnvironment.getApplication();
        startFirebase(app);
        String email = "fcm-" + System.nanoTime() + "@example.com";
        AppTest.server().seed(email, "secret");
        assertTrue(AppTest.signIn(email, "secret"));
        User.fetchMe(app, new User.ResponseHandler(app) {
            @Override
            public void onSuccess(User user) {
                user.persistAsAuthUser();
            }
        });
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser() != null, 10000));

        FCMTokenRegistrationService service = Robolectric.setupService(FCMTokenRegistrationService.class);
        service.onHandleWork(new Intent(app, FCMTokenRegistrationService.class));
        assertTrue("registered", AppTest.waitFor(() -> MobileDevice.getMobileIdPref(app) > 0, 10000));

        JsonObject mobile = AppTest.server().object("mobiles", String.valueOf(MobileDevice.getMobileIdPref(app)));
        assertNotNull(mobile);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, mobile.get("token").getAsString());
        assertEquals("android", mobile.get("platform").getAsString());
    }
}
