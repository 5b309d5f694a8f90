package com.ralrevik.android.wink.wink;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the Wear app (WinkWearableApp, WinkWearableActivity) under Robolectric, its host here,
 * with the phone app on the stand-in Wearable link (stubs.wearable.PairedPhone), signed in as a
 * user seeded at the cloud API stand-in with three favorite shortcuts. The phone's
 * WinkWearableListenerService sends them; it prints the screen (the pager of shortcuts), chooses one
 * and prints the shortcuts' activations that the API stand-in received. Not a test: the README's
 * start command runs it (surefire leaves Launcher* out).
 *
 * Arguments: [start [page]] — start is "direct" (the user opens the app; default) or "robot": a
 * robot of the user's (the lock unlocked) fires, the phone's WinkQueryService sends its
 * "/start-activity/<cause>/<source>" message and WinkListenerService turns it into the activity's
 * start; page (default 1) is the shortcut chosen, 0 for none. System property launcher.shots: the
 * folder for the screenshots (default target/screens).
 */
public class LauncherWear {
    public static void main(String[] args) {
        System.setProperty("launcher.wear.start", args.length > 0 ? args[0] : "direct");
        System.setProperty("launcher.wear.page", args.length > 1 ? args[1] : "1");
        Result result = new JUnitCore().run(LauncherWearScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
