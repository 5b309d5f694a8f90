/*
 * Exercises the shortcut editor end to end: RobotActivityTest's click, top and done helpers build
 * a scene from labelled rows, and saving finishes the activity. The test server is then inspected
 * for the stored scene. The first test also activates the saved scene through a home-screen tile
 * and checks that the member light's desired state changed. The second seeds a scene directly on
 * the server and renames it across a pause and resume.
 */
package com.ralrevik.android.wink.core.engine.shortcut;

import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.click;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.done;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.HomeActivity;
import com.ralrevik.android.wink.core.engine.view.ShortcutLayout;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class ShortcutActivityTest {
    @Test
    public void aShortcutOfTwoDevicesIsMadeAndActivated() {
        AppTest.signInAndLoad(AppTest.newUser());
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // Each member is added by opening its picker from the editor, choosing the device on the
        // fragment top returns, and confirming it there with done.
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Kitchen light");
        done(top(screen.mFragment));
        click(screen.mFragment, "Make something else happen");
        click(top(screen.mFragment), "Front door");
        done(top(screen.mFragment));
        done(screen.mFragment);
        assertTrue(AppTest.waitFor(screen::isFinishing, 10000));
        // reduce keeps the last scene in the server's list, taken here to be the one just made.
        JsonObject made = AppTest.server().objects("scenes").stream().reduce((a, b) -> b).get();
        assertEquals(2, made.getAsJsonArray("members").size());
        // Index 0 is taken to be the kitchen light because it was added first.
        String light = made.getAsJsonArray("members").get(0).getAsJsonObject().get("object_id").getAsString();

        // the shortcut's tile on the home screen
        String id = made.get("object_id").getAsString();
        // The home activity is only built, not set up, and serves as the context for the tile
        // layout. The layout is given just the new scene, so that scene sits at grid position 0.
        ShortcutLayout shortcuts = new ShortcutLayout(Robolectric.buildActivity(HomeActivity.class).get());
        shortcuts.setShortcuts(Scene.retrieveList().stream().filter(s -> id.equals(s.getId())).collect(Collectors.toList()));
        shortcuts.mShortcutSection.onGridItemClick(0);
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", id).has("last_activated_at"), 10000));
        // Activation must be recorded on the scene and must also have set a desired power change
        // on the member light.
        assertTrue(AppTest.server().object("light_bulbs", light).getAsJsonObject("last_reading").has("desired_powered_changed_at"));
    }

    /** A new name typed for a stored shortcut is kept when the screen pauses and resumes, and is saved. */
    @Test
    public void aRenameSurvivesAPauseAndResume() {
        AppTest.signInAndLoad(AppTest.newUser());
        String light = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // Seeds a scene named Evening with one light member whose desired state is powered on,
        // added under the signed-in user's id.
        String id = AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Evening\",\"members\":[{\"object_type\":"
                + "\"light_bulb\",\"object_id\":\"" + light + "\",\"desired_state\":{\"powered\":true}}]}").getAsJsonObject(),
                User.retrieveAuthUser().getId()).get("object_id").getAsString();
        // The app's scene list is refreshed until it contains the seeded scene, so the editor can
        // load it by key.
        assertTrue(AppTest.refreshUntil(() -> Scene.retrieveList().stream().anyMatch(s -> id.equals(s.getId()))));
        // The object_key extra "scene/" plus the id opens the editor on the stored scene instead
        // of a new one.
        ActivityController<ShortcutActivity> edit = Robolectric.buildActivity(ShortcutActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ShortcutActivity.class).putExtra("object_key", "scene/" + id)).setup();
        edit.get().mFragment.mEditNameSection.completeNameChange("Late evening");
        // Pausing and resuming between the rename and the save is what checks that the typed name
        // is kept.
        edit.pause().resume();
        done(edit.get().mFragment);
        assertTrue(AppTest.waitFor(edit.get()::isFinishing, 10000));
        assertEquals("Late evening", AppTest.server().object("scenes", id).get("name").getAsString());
    }
}
