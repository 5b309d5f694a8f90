/*
 * Runs one screen of the app from system properties and follows where it leads. It builds the
 * first intent from launcher.screen, signs in first when launcher.email is set, then repeats for
 * up to launcher.steps activities: build the activity with Robolectric, print its visible view
 * tree, save a screenshot, and take the next activity it started as the following step. An
 * implicit intent gets its component from the package manager, and the walk ends early when no
 * activity was started or none matches. The static helpers keep no state between calls.
 */
package com.norrefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevik.android.wink.core.WinkActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Run by {@link Launcher}: opens one screen of the real app and follows the screens it starts. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreen {
    @Test
    public void show() throws Exception {
        // Android keeps the connectivity broadcast sticky; the app's API service refreshes on it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sign-in is tried only when launcher.email is set, and the password defaults to empty.
        String email = System.getProperty("launcher.email");
        if (email != null) {
            System.out.println("sign-in " + (AppTest.signIn(email, System.getProperty("launcher.password", "")) ? "succeeded" : "failed"));
        }
        // A URI that no activity handles gives null here, so the loop below does not run at all.
        Intent intent = intentFor(System.getProperty("launcher.screen", ""));
        // Integer.getInteger falls back to 3 when the property is absent or not a number.
        int steps = Integer.getInteger("launcher.steps", 3);
        for (int step = 0; step < steps && intent != null; step++) {
            // The class is loaded by the intent's component name, so every intent reaching here
            // has a component; asSubclass throws if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            AppTest.settle(3000);
            System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            screenshot(activity, step);
            // Only the first activity this one started is followed; any others it started are not
            // visited.
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent is resolved here; resolve returns null when nothing matches,
            // which ends the loop.
            if (intent != null && intent.getComponent() == null) {
                intent = resolve(intent);
            }
        }
    }

    /**
     * Example: "core.HomeActivity?tab=devices" splits into "core.HomeActivity" and "tab=devices",
     * becomes the component com.ralrevik.android.wink.core.HomeActivity, and gets the string extra
     * tab = "devices".
     */
    static Intent intentFor(String screen) {
        if (screen.isEmpty()) {
            return new Intent(RuntimeEnvironment.getApplication(), WinkActivity.class);
        }
        if (screen.contains("://")) {
            return resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(screen)));
        }
        String[] parts = screen.split("[?&]"); // Class?key=value&key=value: string extras
        String name = parts[0].startsWith("core.") ? "com.ralrevik.android.wink." + parts[0] : parts[0];
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        for (int i = 1; i < parts.length; i++) {
            // The value is everything after the first '=', so "a=b=c" gives key "a" and value
            // "b=c"; a part with no '=' makes indexOf return -1 and substring throw.
            intent.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
        }
        return intent;
    }

    /**
     * Sets the component on the same intent it is given and returns that intent, or null when the
     * package manager finds no activity for it.
     */
    static Intent resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null
                : intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * An INVISIBLE or GONE view is skipped together with its whole subtree. A plain container is
     * not printed, but its children are still indented one step deeper.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and text fields, also show their text here.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!text.isEmpty() || view.isClickable() || !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + text + (view.isClickable() ? " [clickable]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its own size and writes it as PNG, named by
     * step and class, for example 0-WinkActivity.png; the same name on a later run overwrites the
     * earlier file.
     */
    static void screenshot(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and no bitmap can be made for it, so no
        // file is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("launcher.shots", "target/screens"));
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
