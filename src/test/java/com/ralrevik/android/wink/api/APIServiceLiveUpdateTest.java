package com.ralrevik.android.wink.api;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.devices.DeviceScreens;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class APIServiceLiveUpdateTest {
    public static class Screen {
        final List<ObjectUpdateEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(ObjectUpdateEvent e) {
            events.add(e);
        }
    }

    @Test
    public void aChangeOnTheApiReachesTheAppThroughPubNub() {
        String email = "live-" + System.nanoTime() + "@example.com";
        int uid = AppTest.server().seed(email, "secret").get("object_id").getAsInt();
        assertTrue(AppTest.signIn(email, "secret"));
        // The user's light: seeded right after the user.
        String light = String.valueOf(AppTest.server().objects("light_bulbs").stream()
                .mapToInt(l -> l.get("object_id").getAsInt()).filter(id -> id > uid).min().getAsInt());
        // As the home screen's start does: the signed-in user becomes the app's user.
        User.fetchMe(RuntimeEnvironment.getApplication(), new User.ResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(User user) {
                user.persistAsAuthUser();
            }
        });
        // fetchMe answers asynchronously, so the test waits up to 10000 for the user to be stored.
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser() != null, 10000));
        APIService service = APIService.getAPIService();
        service.register();
        Screen screen = new Screen();
        APIService.mEventBus.register(screen);
        // The light's channel name; for example, light id 42 gives "light_bulb-42".
        String channel = "light_bulb-" + light;
        assertTrue(AppTest.refreshUntil(() -> service.mNewChannels.contains(channel)));
        // Seeing the channel among mNewChannels is not enough; DeviceScreens must also report it
        // listening before the change is made.
        assertTrue("subscribed", DeviceScreens.listening(channel));

        // Builds the body {"desired_state":{"powered":true}} for the light.
        JsonObject change = new JsonObject();
        JsonObject desired = new JsonObject();
        desired.addProperty("powered", true);
        change.add("desired_state", desired);
        AppTest.server().change("light_bulbs", light, change);
        // Only an event from REMOTE_PUBNUB, with the same id string and the element's shown
        // powered value true, counts; events from other sources are ignored.
        assertTrue(AppTest.waitFor(() -> screen.events.stream().anyMatch(e -> e.mSource == APIService.Source.REMOTE_PUBNUB
                && light.equals(e.getId()) && ((ObjectWithState) e.getElement()).getDisplayBooleanValue("powered")), 10000));
        // The screen is unregistered because the runner puts this same bus back for later tests.
        APIService.mEventBus.unregister(screen);
    }
}
