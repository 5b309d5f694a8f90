package com.ralrevik.android.wink.core.engine.shortcut;

import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.click;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.done;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.core.HomeActivity;
import com.ralrevik.android.wink.core.engine.view.ShortcutLayout;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ShortcutActivityTest {
    @Test
    public void aShortcutOfTwoDevicesIsMadeAndActivated() {
        AppTest.signInAndLoad(AppTest.newUser());
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Kitchen light");
        done(top(screen.mFragment));
        click(screen.mFragment, "Make something else happen");
        click(top(screen.mFragment), "Front door");
        done(top(screen.mFragment));
        done(screen.mFragment);
        assertTrue(AppTest.waitFor(screen::isFinishing, 10000));
        JsonObject made = AppTest.server().objects("scenes").stream().reduce((a, b) -> b).get();
        assertEquals(2, made.getAsJsonArray("members").size());
        String light = made.getAsJsonArray("members").get(0).getAsJsonObject().get("object_id").getAsString();

        // the shortcut's tile on the home screen
        String id = made.get("object_id").getAsString();
        ShortcutLayout shortcuts = new ShortcutLayout(Robolectric.buildActivity(HomeActivity.class).get());
        shortcuts.setShortcuts(Scene.retrieveList().stream().filter(s -> id.equals(s.getId())).collect(Collectors.toList()));
        shortcuts.mShortcutSection.onGridItemClick(0);
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", id).has("last_activated_at"), 10000));
        assertTrue(AppTest.server().object("light_bulbs", light).getAsJsonObject("last_reading").has("desired_powered_changed_at"));
    }
}
