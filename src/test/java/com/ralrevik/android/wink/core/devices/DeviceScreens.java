package com.ralrevik.android.wink.core.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;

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

    /**
     * The same, also holding the devices that the folder's files describe (as the start command seeds them)
     * and having bought the other features named.
     */
    public static String subscribedUser(java.nio.file.Path devices, String... alsoBought) {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        for (String feature : java.util.stream.Stream.concat(java.util.stream.Stream.of("wink_plus"),
                java.util.Arrays.stream(alsoBought)).toArray(String[]::new)) {
            AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                    + "\"feature\":{\"supported_feature\":\"" + feature + "\"}}").getAsJsonObject(), uid);
        }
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

    /** Opens a device's settings the way the control screens' side menu does: its key and type as arguments. */
    public static GenericFragmentWrapperActivity openSettings(WinkDevice device) {
        Bundle args = new Bundle();
        args.putString("object_key", device.getKey());
        args.putString("object_type", device.getNavigationType());
        WinkCoreApplication app = (WinkCoreApplication) RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(app, app.getSettingsFragment(device), args)).setup().get();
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

    /** A schedule of the user's newest light (a robot in schedule mode turning it on), seeded and in the app's cache. */
    public static String schedule(String email, String name, String recurrence) {
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String id = AppTest.server().add("robots", JsonParser.parseString("{\"name\":\"" + name + "\",\"automation_mode\":"
                + "\"schedule\",\"desired_state\":{\"enabled\":true},\"causes\":[{\"recurrence\":\"" + recurrence + "\"}],"
                + "\"effects\":[{\"scene\":{\"members\":[{\"object_type\":\"light_bulb\",\"object_id\":\""
                + newest("light_bulbs").get("object_id").getAsString() + "\",\"desired_state\":{\"powered\":true}}]}}]}")
                .getAsJsonObject(), uid).get("object_id").getAsString();
        AppTest.refreshUntil(() -> com.ralrevik.android.wink.api.robot.Robot.retrieveAll().stream().anyMatch(r -> id.equals(r.getId())));
        return id;
    }

    /** Back from the screen on top to the one below, as the system does: its result (if set) reaches the one below, which resumes. */
    public static void back(org.robolectric.android.controller.ActivityController<?> below,
            org.robolectric.android.controller.ActivityController<?> top) {
        below.pause();
        top.pause();
        org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(top.get());
        if (done.getResultIntent() != null) {
            org.robolectric.Shadows.shadowOf(below.get()).receiveResult(top.get().getIntent(), done.getResultCode(), done.getResultIntent());
        }
        below.resume();
        top.stop();
    }

    /**
     * Lets the app join the live channel it records (a second later, on its worker, on Robolectric's clock); true once it has.
     * The clock moves on only while that second is pending, however late the list that names the channel comes, so the
     * app's other timers are not run on ahead of a user's time.
     */
    public static boolean listening(String channel) {
        com.ralrevik.android.wink.api.APIService service = com.ralrevik.android.wink.api.APIService.getAPIService();
        Integer subscribe = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.ralrevik.android.wink.api.APIService.WorkerHandler.class, "ACTION_DELAYED_SUBSCRIBE");
        boolean joined = AppTest.waitFor(() -> {
            if (service.mWorkerHandler != null && service.mWorkerHandler.hasMessages(subscribe)) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            return service.mPubnub != null && service.mPubnub.getSubscribedChannels().contains(channel);
        }, 15000);
        AppTest.settle(1500);
        return joined;
    }

    /** Waits while time passes on the main looper too: a control screen holds a device's updates back a while after a change. */
    public static boolean shown(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppTest.settle(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return true;
    }
}
