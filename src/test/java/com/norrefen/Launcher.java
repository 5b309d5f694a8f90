package com.norrefen;

import java.nio.file.Paths;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.ApiServer;

/**
 * Starts the phone app under Robolectric, its host here, and prints what each screen shows.
 * Not a test: the README's start command runs it (surefire leaves Launcher* out).
 *
 * It first starts the cloud API stand-in (stubs/server) and seeds it with a user
 * (try@example.com / tryout), a hub and a few devices, and one device of each type that the
 * files of stubs/server/devices describe; the app reaches it through the proxy properties
 * RestManager reads.
 *
 * Arguments: [screen] — an activity class name (e.g. core.HomeActivity) or an intent URI
 * (e.g. "http://www.app.example/premium_services/porch_lights"); WinkActivity when none is given.
 * System properties: launcher.email / launcher.password sign in to the API stand-in first,
 * launcher.steps (default 3) is how many started activities are followed, launcher.shots
 * the folder for the screenshots (default target/screens).
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        System.setProperty("launcher.screen", args.length > 0 ? args[0] : "");
        String uid = ApiServer.shared().seed("try@example.com", "tryout").get("object_id").getAsString();
        ApiServer.shared().seedDevices(uid, Paths.get("stubs/server/devices"));
        Result result = new JUnitCore().run(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
