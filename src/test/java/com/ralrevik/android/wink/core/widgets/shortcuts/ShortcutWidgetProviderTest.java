/*
 * Tests the shortcut home-screen widget from start to finish under Robolectric, against scenes
 * seeded for a new user at the AppTest server. In the first test, a widget made by the shadow
 * AppWidgetManager is bound to a scene by a click on its name in ShortcutWidgetConfigureActivity.
 * An update broadcast handed straight to the provider must then lay out the label, and the
 * broadcast from the icon's tap, run through ShortcutWidgetService, must activate the scene at the
 * server. The second test binds two widgets to two scenes and checks that one update for both ids
 * keeps each widget's own label.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(AppTestRunner.class)
public class ShortcutWidgetProviderTest {
    @Test
    public void aWidgetIsConfiguredUpdatedAndTappedToActivateItsShortcut() throws Exception {
        String email = AppTest.newUser();
        // reduce((a, b) -> b) yields the last bulb in the server's list, and get() throws if the
        // list is empty, so the test needs at least one bulb at the server.
        String light = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        // Finds the new user's object_id by matching the email that newUser returned; get() throws
        // if no user has it.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The scene's only member is that bulb with desired state powered true, which is what the
        // last assertion reads back after activation.
        JsonObject scene = AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Evening\",\"members\":[{\"object_type\":"
                + "\"light_bulb\",\"object_id\":\"" + light + "\",\"desired_state\":{\"powered\":true}}]}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        // A one-element array lets the anonymous handler hand its result out, since captured
        // locals must be effectively final.
        Scene[] held = {null};
        Scene.fetch(scene.get("object_id").getAsString(), RuntimeEnvironment.getApplication(), new Scene.ResponseHandler() {
            @Override
            public void onSuccess(Scene s) {
                // Persisting comes before setting held[0], so by the time the wait below ends, the
                // scene is already in local storage for the configure screen's list.
                s.persist(RuntimeEnvironment.getApplication());
                held[0] = s;
            }
        });
        // waitFor gives false after 10000 ms without the scene, which fails the test here instead
        // of at a later null.
        assertTrue(AppTest.waitFor(() -> held[0] != null, 10000));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.shortcut_widget);

        ShortcutWidgetConfigureActivity configure = Robolectric.buildActivity(ShortcutWidgetConfigureActivity.class,
                new Intent(app, ShortcutWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        click(configure.mShortcutWidgetConfigureFragment, "Evening");
        assertTrue(configure.isFinishing());
        // The default of -1 makes a result without the widget's id fail the comparison.
        assertEquals(widget, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // the host's update broadcast, handed to the provider as the system does
        new ShortcutWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        AppTest.settle(300);
        assertEquals("Evening", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_shortcut_label)).getText().toString());

        widgets.getViewFor(widget).findViewById(R.id.widget_shortcut_icon).performClick();
        AppTest.settle(300);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The test takes the most recent broadcast the application sent as the one the icon's
        // click fired.
        Intent tap = sent.get(sent.size() - 1);
        ShortcutWidgetService service = Robolectric.buildService(ShortcutWidgetService.class).create().get();
        // The work is run directly on the intent rather than enqueued, so the activation call
        // starts inside the test.
        service.onHandleWork(tap);
        String id = scene.get("object_id").getAsString();
        // Activation shows at the server as a last_activated_at field on the scene.
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", id).has("last_activated_at"), 10000));
        assertTrue(AppTest.server().object("light_bulbs", light).getAsJsonObject("last_reading").get("powered").getAsBoolean());
    }

    @Test
    public void twoWidgetsOfDifferentShortcutsKeepTheirOwnLabelsOnUpdate() {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String[] names = {"Reading", "Dinner"};
        List<String> added = new ArrayList<>();
        for (String name : names) {
            added.add(AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"" + name + "\",\"members\":[]}").getAsJsonObject(), uid)
                    .get("object_id").getAsString());
        }
        AppTest.signInAndLoad(email);
        // Only the two scenes seeded here are counted, so other scenes in the provider's list
        // don't change the count of 2.
        assertTrue(AppTest.waitFor(() -> Scene.retrieveListFromProvider().stream().filter(s -> added.contains(s.getId())).count() == 2, 10000));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = new int[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.shortcut_widget);
            // Each widget is configured right after it is created, so ids[i] is bound to names[i].
            click(Robolectric.buildActivity(ShortcutWidgetConfigureActivity.class, new Intent(app, ShortcutWidgetConfigureActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i])).setup().get().mShortcutWidgetConfigureFragment, names[i]);
        }

        // One broadcast carries both ids, so the provider has to look up each widget's own
        // shortcut inside a single update.
        new ShortcutWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        AppTest.settle(300);
        for (int i = 0; i < 2; i++) {
            // A provider that wrote one scene's label into every widget fails here on one of the
            // two.
            assertEquals(names[i], ((TextView) widgets.getViewFor(ids[i]).findViewById(R.id.widget_shortcut_label)).getText().toString());
        }
    }
}
