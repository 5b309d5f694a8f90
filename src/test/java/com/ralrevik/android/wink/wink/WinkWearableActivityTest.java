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
        assertTrue(AppTest.waitFor(() -> pager.getAdapter().getCount() == 2, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        View leaving = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            String title = ((TextView) pager.getChildAt(i).findViewById(R.id.txtShortcutTitle)).getText().toString();
            assertTrue(title, title.equals("Good night") || title.equals("Leaving home"));
            leaving = title.equals("Leaving home") ? pager.getChildAt(i) : leaving;
        }

        leaving.findViewById(R.id.btnShortcutIcon).performClick();
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("scenes", ids.get(1)).has("last_activated_at"), 10000));
        assertFalse(AppTest.server().object("scenes", ids.get(0)).has("last_activated_at"));
    }

    /**
     * Seeds a user with these shortcuts at the API stand-in and signs the (started) phone app in, which loads
     * them into its cache; returns their ids. The launcher (LauncherWearScreen) starts the same way.
     */
    static List<String> signIn(String... shortcuts) {
        String email = "wear" + System.nanoTime() + "@example.com";
        String uid = AppTest.server().seed(email, "secret").get("object_id").getAsString();
        List<String> ids = new ArrayList<>();
        for (String name : shortcuts) {
            JsonObject scene = new JsonObject();
            scene.addProperty("name", name);
            scene.add("members", new JsonArray());
            ids.add(AppTest.server().add("scenes", scene, uid).get("object_id").getAsString());
        }
        AppTest.signInAndLoad(email);
        assertTrue(AppTest.waitFor(() -> ids.stream().allMatch(id -> Scene.retrieveFromProvider(id) != null), 10000));
        return ids;
    }

    /** Marks the shortcuts as favorites on the phone, as its shortcut editor does. */
    static void favorite(PairedPhone phone, List<String> ids) {
        for (String id : ids) {
            Favoriteable.saveFavorites(phone, Scene.retrieveFromProvider(id).getKey(), true);
        }
    }
}
