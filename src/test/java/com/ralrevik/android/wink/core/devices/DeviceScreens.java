package com.ralrevik.android.wink.core.devices;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the device screens' tests share: a subscribed user, the control screen, a tap. */
public final class DeviceScreens {
    private DeviceScreens() {
    }

    /** A new user holding a valid Wink+ purchase at the stand-in, signed in with the app's cache loaded. */
    public static String subscribedUser() {
        return subscribedUser(null);
    }

    /** The same, also holding the devices that the folder's files describe (as the start command seeds them). */
    public static String subscribedUser(java.nio.file.Path devices) {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                + "\"feature\":{\"supported_feature\":\"wink_plus\"}}").getAsJsonObject(), uid);
        try {
            if (devices != null) AppTest.server().seedDevices(uid, devices);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        AppTest.signInAndLoad(email);
        return email;
    }

    /** Opens the control screen the way the home screen and the side menu do: by object type. */
    public static ControlScreenActivity open(String objectType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlScreenActivity.class)
                .putExtra("object_type", objectType);
        return Robolectric.buildActivity(ControlScreenActivity.class, intent).setup().get();
    }

    /** The newest stored object of a collection (the newest user's device). */
    public static JsonObject newest(String collection) {
        return AppTest.server().objects(collection).stream().reduce((a, b) -> b).get();
    }

    /** Waits until the stand-in's stored object satisfies the test. */
    public static boolean stored(String collection, String id, Predicate<JsonObject> test) {
        return AppTest.waitFor(() -> test.test(AppTest.server().object(collection, id)), 10000);
    }

    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
