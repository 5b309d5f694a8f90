/*
 * Tests the Wear activity's pager of favorite shortcuts against a simulated paired phone. Each
 * test starts PairedPhone, seeds and signs in a user with scenes through signIn, marks some of
 * them as favorites with favorite, and builds WinkWearableActivity. The first test checks that
 * only favorites get pages and that clicking one page's icon activates just that scene at the
 * server. The second checks that a favorite added while the activity is paused shows up as a
 * seventh page on resume. signIn and favorite are package-visible and also used by
 * LauncherWearScreen.
 */
package com.ralrevik.android.wink.wink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.wearable.PairedPhone;
import stubs.wearable.ShadowDataApi;
import stubs.wearable.ShadowGoogleApiClientBuilder;
import stubs.wearable.ShadowMessageApi;
import stubs.wearable.ShadowNodeApi;
import stubs.wearable.WearTestRunner;

@RunWith(WearTestRunner.class)
@Config(shadows = {ShadowGoogleApiClientBuilder.class, ShadowDataApi.class, ShadowMessageApi.class,
        ShadowNodeApi.class})
public class WinkWearableActivityTest {

    @Test
    public void pagerShowsThePhonesFavoriteShortcutsAndChoosingOneActivatesIt() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PairedPhone phone = PairedPhone.start();
        List<String> ids = signIn("Good night", "Leaving home", "Movie time");
        // the user's favorites on the phone: the first two
        favorite(phone, ids.subList(0, 2));

        WinkWearableActivity activity = Robolectric.buildActivity(WinkWearableActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Waits for the two favorites' pages, after which the loading view must be GONE.
        assertTrue(AppTest.waitFor(() -> pager.getAdapter().getCount() == 2, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        View leaving = null;
        // Every page the pager holds must show one of the two favorites; if none is titled
        // "Leaving home", leaving stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String title = ((TextView) pager.getChildAt(i).findViewById(R.id.txtShortcutTitle)).getText().toString();
            assertTrue(title, title.equals("Good night") || title.equals("Leaving home"));
            leaving = title.equals("Leaving home") ? pager.getChildAt(i) : leaving;
        }

        leaving.findViewById(R.id.btnShortcutIcon).performClick();
        // signIn returns ids in argument order, so ids.get(1) is "Leaving home" and ids.get(0) is
        // "Good night", which must stay unactivated.
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", ids.get(1)).has("last_activated_at"), 10000));
        assertFalse(AppTest.server().object("scenes", ids.get(0)).has("last_activated_at"));
    }

    /** Six pages, then a seventh favorite: back on the watch, it gets its own page after the six. */
    @Test
    public void aFavoriteAddedWhileAwayGetsAPageAfterSixOthers() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PairedPhone phone = PairedPhone.start();
        List<String> ids = signIn("S1", "S2", "S3", "S4", "S5", "S6", "S7");
        favorite(phone, ids.subList(0, 6));
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<WinkWearableActivity> watch = Robolectric.buildActivity(WinkWearableActivity.class).setup();
        ViewPager pager = watch.get().findViewById(R.id.pager);
        assertTrue(AppTest.waitFor(() -> pager.getAdapter().getCount() == 6, 10000));

        favorite(phone, ids.subList(6, 7));
        // The pause and resume stand for leaving the watch app and coming back; the seventh page
        // has to appear after that cycle.
        watch.pause().resume();
        assertTrue(AppTest.waitFor(() -> pager.getAdapter().getCount() == 7, 10000));
        pager.setCurrentItem(6, false);
        // getView() is non-null only if getItem(6) gives the fragment the pager already shows,
        // since a fragment that was never added has no view.
        View last = ((WinkWearableActivity.FragmentAdapter) pager.getAdapter()).getItem(6).getView();
        assertEquals("S7", ((TextView) last.findViewById(R.id.txtShortcutTitle)).getText().toString());
    }

    /**
     * Seeds a user with these shortcuts at the API stand-in and signs the (started) phone app in, which loads
     * them into its cache; returns their ids. The launcher (LauncherWearScreen) starts the same way.
     */
    static List<String> signIn(String... shortcuts) {
        // nanoTime makes each call's email different, so repeated calls seed separate users.
        String email = "wear" + System.nanoTime() + "@example.com";
        String uid = AppTest.server().seed(email, "secret").get("object_id").getAsString();
        List<String> ids = new ArrayList<>();
        for (String name : shortcuts) {
            JsonObject scene = new JsonObject();
            scene.addProperty("name", name);
            scene.add("members", new JsonArray());
            // The server's add returns the created scene; its object_id is collected in the order
            // of the names.
            ids.add(AppTest.server().add("scenes", scene, uid).get("object_id").getAsString());
        }
        AppTest.signInAndLoad(email);
        // Waits until every scene is in the phone app's local provider, since favorite looks each
        // one up there and would fail on a null.
        assertTrue(AppTest.waitFor(() -> ids.stream().allMatch(id -> Scene.retrieveFromProvider(id) != null), 10000));
        return ids;
    }

    /** Marks the shortcuts as favorites on the phone, as its shortcut editor does. */
    static void favorite(PairedPhone phone, List<String> ids) {
        for (String id : ids) {
            // Each id must already be in the provider, which signIn's wait ensures; otherwise
            // getKey is called on null.
            Favoriteable.saveFavorites(phone, Scene.retrieveFromProvider(id).getKey(), true);
        }
    }
}
