package com.ralrevik.android.wink.wink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import stubs.wearable.PairedPhone;
import stubs.wearable.ShadowDataApi;
import stubs.wearable.ShadowGoogleApiClientBuilder;
import stubs.wearable.ShadowMessageApi;
import stubs.wearable.ShadowNodeApi;
import stubs.wearable.WearTestRunner;

/** The Robolectric-run part of LauncherWear (see there); not a test. */
@RunWith(WearTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-round-watch-hdpi", shadows = {ShadowGoogleApiClientBuilder.class,
        ShadowDataApi.class, ShadowMessageApi.class, ShadowNodeApi.class})
public class LauncherWearScreen {

    @Test
    public void start() throws Exception {
        // AsyncTask work then runs at once on the calling thread, so background loads have
        // finished before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        PairedPhone phone = PairedPhone.start();
        // Reuses the test's sign-in; the ids come back in the order of the names.
        List<String> shortcuts = WinkWearableActivityTest.signIn("Good night", "Leaving home", "Movie time");
        WinkWearableActivityTest.favorite(phone, shortcuts);
        System.out.println("Phone app: " + phone.getApplicationContext().getClass().getName()
                + ", signed in, favorite shortcuts " + shortcuts);

        // Any value other than "robot" keeps the plain intent, which opens the activity directly.
        String start = System.getProperty("launcher.wear.start", "direct");
        Intent intent = new Intent(app, WinkWearableActivity.class);
        if (start.equals("robot")) {
            // One of the user's robots fires: its push reaches the phone, whose WinkQueryService (as
            // FcmListenerService starts it) tells the watch; the watch's WinkListenerService starts
            // the activity.
            WinkListenerService service = Robolectric.buildService(WinkListenerService.class).create().get();
            // A watch-side client built on the service's context, with the service registered as a
            // message listener, lets the phone's message reach WinkListenerService through the
            // shadowed MessageApi.
            GoogleApiClient watch = new GoogleApiClient.Builder(service).addApi(Wearable.API).build();
            watch.blockingConnect();
            Wearable.MessageApi.addListener(watch, service);
            // Takes the last user and the last lock in the server's lists as the robot's owner and
            // the lock it observes.
            String uid = AppTest.server().objects("users").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
            String lock = AppTest.server().objects("locks").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
            // The robot has one cause, the lock's locked field equal to "false", and no effects.
            String robot = AppTest.server().add("robots", JsonParser.parseString("{\"name\":\"Door unlocked\",\"causes\":[{"
                    + "\"observed_object_type\":\"lock\",\"observed_object_id\":\"" + lock + "\",\"observed_field\":\"locked\","
                    + "\"operator\":\"==\",\"value\":\"false\"}],\"effects\":[]}").getAsJsonObject(), uid).get("object_id").getAsString();
            AppTest.refreshUntil(() -> Robot.retrieveFromProvider(robot) != null); // the robot joins the phone app's cache
            // Calls the phone service's work directly with the robot id, as its push handling
            // would.
            phone.service(WinkQueryService.class).onHandleWork(new Intent().putExtra("RobotId", robot));
            // Idling the main looper delivers the posted messages, so the activity start is
            // recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity gives null if nothing was started, which the printout shows.
            intent = shadowOf(app).getNextStartedActivity();
            System.out.println("Robot " + robot + " fired; WinkListenerService started: " + intent
                    + (intent == null ? "" : " " + intent.getExtras()));
        }
        WinkWearableActivity activity = Robolectric.buildActivity(WinkWearableActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "wear-shortcuts");

        // page is 1-based: 0, a negative number or one past the pager's count skips choosing; a
        // non-numeric value makes parseInt throw.
        int page = Integer.parseInt(System.getProperty("launcher.wear.page", "1"));
        ViewPager pager = activity.findViewById(R.id.pager);
        if (page > 0 && page <= pager.getAdapter().getCount()) {
            // Passing false jumps to the page without a scroll animation.
            pager.setCurrentItem(page - 1, false);
            // Takes the pager's child at the same index as the page number minus one.
            View icon = pager.getChildAt(page - 1).findViewById(R.id.btnShortcutIcon);
            System.out.println("Choosing shortcut " + page + ": "
                    + ((TextView) pager.getChildAt(page - 1).findViewById(R.id.txtShortcutTitle)).getText());
            icon.performClick();
            // Advances the main looper by 1600 ms so delayed posts from the click run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            // The result of waitFor is ignored, so a timeout still goes on to the screenshot and
            // the report.
            AppTest.waitFor(() -> shortcuts.stream().anyMatch(id -> AppTest.server().object("scenes", id).has("last_activated_at")), 10000);
            show(activity, "wear-chosen");
        }
        for (String id : shortcuts) {
            JsonObject scene = AppTest.server().object("scenes", id);
            System.out.println("API stand-in: scene " + id + " \"" + scene.get("name").getAsString() + "\" "
                    + (scene.has("last_activated_at") ? "activated at " + scene.get("last_activated_at") : "not activated"));
        }
    }

    // Prints the view tree, then draws the decor view into an ARGB_8888 bitmap of its size and
    // writes it as name.png in the shots folder, creating the folder if needed;
    // Bitmap.createBitmap throws if the view has no width or height yet.
    private static void show(WinkWearableActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("launcher.shots", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    // Prints one line per visible view, going down recursively with two more spaces of indent per
    // level; a GONE view is left out with its whole subtree.
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Button is tested before TextView because Button extends TextView and would otherwise be
        // printed as plain text.
        if (view instanceof Button) {
            line.append(" [button \"").append(((Button) view).getText()).append("\"]");
        } else if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" (image)");
        }
        if (view.hasOnClickListeners()) {
            line.append(" (clickable)");
        }
        if (view instanceof ViewPager) {
            // Shows the current page 1-based, for example "page 2 of 3" when the current item is
            // 1.
            line.append(" page ").append(((ViewPager) view).getCurrentItem() + 1).append(" of ")
                    .append(((ViewPager) view).getAdapter().getCount());
        }
        // A pager's child counts as off screen when its left edge differs from the pager's
        // scrollX: with scrollX 0, a page laid out at left 240 is marked.
        if (view.getParent() instanceof ViewPager && view.getLeft() != ((View) view.getParent()).getScrollX()) {
            line.append(" (off screen)");
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
