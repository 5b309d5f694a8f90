/*
 * Tests the multi-shortcut widget: a configure activity whose grid of scenes fills slots by drag
 * and drop, a provider that renders the chosen scenes, and a service that activates a tapped
 * scene. The first test reads the configure class and first layout from the provider's meta-data,
 * as a host would. It drops Evening into slot one and Morning into slot three, confirms, sends an
 * update and checks the labels. Then it clicks slot one and hands the last broadcast to the
 * service, expecting Evening to activate and switch on its light. The second test checks that
 * reopening configuration from the widget keeps the chosen scene out of the grid.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.core.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(AppTestRunner.class)
public class MultiShortcutsWidgetProviderTest {
    /**
     * The Android attribute namespace, needed to read attributes from the provider's meta-data
     * XML.
     */
    static final String NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void aWidgetIsConfiguredWithTwoShortcutsUpdatedAndTappedToActivateOne() throws Exception {
        String email = AppTest.newUser();
        // The user's newest light bulb becomes Evening's only member.
        String light = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // Evening powers its light on, and Morning has no members, so only Evening's activation
        // changes any device.
        JsonObject evening = AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Evening\",\"members\":[{\"object_type\":"
                + "\"light_bulb\",\"object_id\":\"" + light + "\",\"desired_state\":{\"powered\":true}}]}").getAsJsonObject(), uid);
        AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Morning\",\"members\":[]}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        // Both scenes must be in the local provider before configuration opens, so that the grid
        // shows them.
        assertTrue(AppTest.waitFor(() -> Scene.retrieveListFromProvider().size() == 2, 10000));

        // the host finds the configure activity and first layout in the provider's meta-data, as the system does
        Application app = RuntimeEnvironment.getApplication();
        XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app, MultiShortcutsWidgetProvider.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances the parser to the first start tag, the root element whose attributes hold the
        // widget settings.
        while (info.next() != XmlPullParser.START_TAG) { }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // getAttributeResourceValue returns the initialLayout resource id, or 0 when the attribute
        // is absent.
        int widget = widgets.createWidget(MultiShortcutsWidgetProvider.class, info.getAttributeResourceValue(NS, "initialLayout", 0));
        // The configure attribute holds a fully qualified class name, which is loaded by
        // reflection.
        Class<?> configureClass = Class.forName(info.getAttributeValue(NS, "configure"));
        MultiShortcutsWidgetConfigureActivity configure = (MultiShortcutsWidgetConfigureActivity) Robolectric.buildActivity(
                (Class<Activity>) configureClass, new Intent(app, configureClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();

        // drag Evening from the grid to the first slot, then Morning to the third
        drop(configure.mItem1, configure.mGridAdapter.getItem(configure.mGridAdapter.getItem(0).getName().equals("Evening") ? 0 : 1));
        // A dropped scene leaves the grid: two entries become one, and only Morning is left.
        assertEquals(1, configure.mGridAdapter.getCount());
        drop(configure.mItem3, configure.mGridAdapter.getItem(0));
        configure.mActionBar.findViewById(R.id.right_button).performClick();
        assertTrue(configure.isFinishing());
        // The result must carry the same widget id for the configuration to belong to this widget.
        assertEquals(widget, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // the host's update broadcast, handed to the provider as the system does
        new MultiShortcutsWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        AppTest.settle(300);
        View shown = widgets.getViewFor(widget);
        assertEquals("Evening", ((TextView) shown.findViewById(R.id.widget_shortcut_label_1)).getText().toString());
        assertEquals("Morning", ((TextView) shown.findViewById(R.id.widget_shortcut_label_3)).getText().toString());
        // The second slot was never filled, so its label is hidden.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.widget_shortcut_label_2).getVisibility());

        shown.findViewById(R.id.widget_shortcut_icon_1).performClick();
        AppTest.settle(300);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        MultiShortcutsWidgetService service = Robolectric.buildService(MultiShortcutsWidgetService.class).create().get();
        // The icon click sends a broadcast, and the newest one is handed straight to the service's
        // onHandleWork.
        service.onHandleWork(sent.get(sent.size() - 1));
        String id = evening.get("object_id").getAsString();
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", id).has("last_activated_at"), 10000));
        // A powered reading on the server's light shows that the scene's desired state was
        // applied.
        assertTrue(AppTest.server().object("light_bulbs", light).getAsJsonObject("last_reading").get("powered").getAsBoolean());
    }

    @Test
    public void reconfiguringAWidgetKeepsItsShortcutOutOfTheGrid() {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String id = AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Reading\",\"members\":[]}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        AppTest.signInAndLoad(email);
        Application app = RuntimeEnvironment.getApplication();
        // The scene is fetched and stored locally so that retrieveFromProvider can find it for the
        // drop.
        Scene.fetch(id, app, new Scene.ResponseHandler() { // as ShortcutWidgetProviderTest holds its scene
            @Override
            public void onSuccess(Scene s) {
                s.persist(app);
            }
        });
        assertTrue(AppTest.waitFor(() -> Scene.retrieveFromProvider(id) != null, 10000));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The layout id is passed directly here instead of being read from meta-data.
        int widget = widgets.createWidget(MultiShortcutsWidgetProvider.class, R.layout.widget_shortcuts_container);
        MultiShortcutsWidgetConfigureActivity configure = Robolectric.buildActivity(MultiShortcutsWidgetConfigureActivity.class,
                new Intent(app, MultiShortcutsWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        // The grid size is recorded before the drop; it includes Reading.
        int shown = configure.mGridAdapter.getCount();
        drop(configure.mItem1, Scene.retrieveFromProvider(id));
        configure.mActionBar.findViewById(R.id.right_button).performClick();

        // the widget's edit button opens the screen again for this widget
        widgets.getViewFor(widget).findViewById(R.id.widget_edit).performClick();
        MultiShortcutsWidgetConfigureActivity again = Robolectric.buildActivity(MultiShortcutsWidgetConfigureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // If the first grid had n entries, the reopened grid has n - 1, because Reading stays in
        // slot one.
        assertEquals(shown - 1, again.mGridAdapter.getCount());
        // Done is enabled on reopening even though no new drop has been made.
        assertTrue(again.mActionBar.findViewById(R.id.right_button).isEnabled());
    }

    /** What the system hands a slot when a grid entry is dragged onto it and let go. */
    static void drop(View slot, Scene scene) {
        // The clip is labelled with the scene key and carries the scene id as an extra, which the
        // slot reads on drop.
        ClipData clip = ClipData.newIntent(scene.getKey(), new Intent().putExtra("scene_id", scene.getId()));
        // The three events are sent in the order a real drag produces: started, drop, ended.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setClipDescription(clip.getDescription())
                    .setClipData(clip).build());
        }
    }
}
