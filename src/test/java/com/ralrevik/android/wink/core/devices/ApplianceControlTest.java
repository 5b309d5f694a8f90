/*
 * Drives each appliance's control screen as a user would and checks the result both on the server
 * and on screen. A subscribed user with seeded devices is created, and the garage door's live
 * channel is awaited. Then check() runs once per device: it finds the device's id by name, opens
 * the screen, waits for the view, applies the change, waits for the stored last_reading field to
 * equal the expected JSON, and waits for the view to show it. The sprinkler part adds a routine on
 * the server, refreshes the app until it has it, and starts it from the schedule list.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.sprinkler.Routine;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ac.view.AcView;
import com.ralrevik.android.wink.core.devices.blind.view.BlindLayout;
import com.ralrevik.android.wink.core.devices.blind.view.BlindView;
import com.ralrevik.android.wink.core.devices.fan.view.FanView;
import com.ralrevik.android.wink.core.devices.fridge.view.FridgeView;
import com.ralrevik.android.wink.core.devices.garagedoor.view.GarageDoorView;
import com.ralrevik.android.wink.core.devices.siren.ui.SirenView;
import com.ralrevik.android.wink.core.devices.sprinkler.ui.SprinklerView;
import com.ralrevik.android.wink.core.devices.valve.ValveView;
import com.ralrevik.android.wink.core.devices.waterheater.view.WaterHeaterView;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.HubUpdateListViewItem;
import com.ralrevik.android.wink.core.ui.SliderView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ApplianceControlTest {
    /** Each screen opens with the device the start command seeds; one change there is stored and shown. */
    @Test
    public void eachApplianceScreenSendsTheUsersChangeAndShowsTheNewState() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // Asserts that the app has joined the garage door's channel, named by the object type and
        // id joined with a hyphen, before the first change is made.
        assertTrue(DeviceScreens.listening("garage_door-" + DeviceScreens.newest("garage_doors").get("object_id").getAsString()));
        // Each check takes, in order: the object type that opens the screen, the stored
        // collection, the seeded device's name, the view class, the user's action, the
        // last_reading field, its expected value as JSON text, and the test the view must pass
        // afterwards.
        check("garage_door", "garage_doors", "Garage door", GarageDoorView.class, v -> v.mGarageInterior.performClick(),
                "position", "1.0", v -> v.mStatus.getText().toString().contains(v.getContext().getString(R.string.opened))
                        && v.mLoadingLayout.getVisibility() == View.GONE); // open, not "opening"
        check("shade", "shades", "Living room shade", BlindLayout.class, v -> tapThumb(v.mBlindView),
                "position", "1.0", v -> v.mBlindView.mShadeIsClosed);
        // Expected values are parsed as JSON, so a string mode keeps its quotes here while
        // booleans and numbers do not.
        check("fan", "fans", "Ceiling fan", FanView.class, v -> tapOption(v.mFanControl.mFanModeSliderView, 3),
                "mode", "\"medium\"", v -> v.mFanControl.mFanModeSliderView.mSelectedIndex == 3);
        check("air_conditioner", "air_conditioners", "Bedroom air conditioner", AcView.class, v -> v.mPowerButton.performClick(),
                "powered", "true", v -> v.mModeSliderWrapperView.isEnabled() && v.mFanSliderWrapperView.getHeight() > 0); // its sliders show
        check("refrigerator", "refrigerators", "Kitchen fridge", FridgeView.class, v -> v.mTopIceView.performClick(),
                "refrigerator_ice_maker_enabled", "false", v -> v.getContext().getString(R.string.off)
                        .equals(v.mTopIceView.mStatusView.getText().toString()));
        check("siren", "sirens", "Hall siren", SirenView.class, v -> v.mSirenButton.getButton().performClick(),
                "powered", "true", v -> !v.mSirenButton.isStartState() && !v.mSirenButton.isInProgress()); // on, no spinner
        // Here the screen's object type and the stored collection differ: the screen opens by
        // type, while the state is read from binary_switches.
        check("shutoff_value", "binary_switches", "Water main valve", ValveView.class, v -> tapOption(v.mSliderView, 0),
                "opened", "false", v -> v.mSliderView.mSelectedIndex == 0);
        check("water_heater", "water_heaters", "Water heater", WaterHeaterView.class, v -> v.mPowerButton.performClick(),
                "powered", "false", v -> v.mTempControlView.mMode == 0);
        // The sprinkler's "Select schedule" opens its routines; Start runs one.
        JsonObject routine = AppTest.server().add("routines", JsonParser.parseString("{\"object_type\":\"routine\",\"name\":\"Lawn\","
                + "\"sprinkler_id\":\"" + DeviceScreens.newest("sprinklers").get("object_id").getAsString() + "\",\"last_reading\":"
                + "{\"active\":false},\"desired_state\":{}}").getAsJsonObject(), DeviceScreens.newest("users").get("object_id").getAsString());
        // the app's refresh brings the schedule made at the maker's service
        AppTest.refreshUntil(() -> Routine.retrieveList().stream().anyMatch(r -> routine.get("object_id").getAsString().equals(r.getId())));
        ControlScreenActivity screen = DeviceScreens.open("sprinkler");
        // A one-element array lets the waiting lambda keep the view it finds, since a local
        // captured by a lambda must be effectively final.
        SprinklerView[] sprinkler = {null};
        // Waits for both the view and its device's routine list, so that the schedules screen has
        // the one routine to start.
        assertTrue(AppTest.waitFor(() -> (sprinkler[0] = find(screen.getWindow().getDecorView(), SprinklerView.class)) != null
                && sprinkler[0].mSprinkler.retrieveRoutines().size() == 1, 10000));
        SectionalAdapter list = sprinkler[0].mAdapter; // the list shows its last row, the schedule button, when scrolled to
        // The row is built straight from the adapter at the last position, because the list may
        // not have laid that row out; clicking its button starts the schedules screen.
        find(list.getView(list.getCount() - 1, null, sprinkler[0].mListView), ButtonListViewItem.class).mButton.performClick();
        // The started intent is only recorded, so the schedules activity is built from it by hand.
        Activity schedules = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView routines = find(schedules.getWindow().getDecorView(), ListView.class); // its one routine: Start
        // The row is taken from the adapter by position, not from the laid-out list.
        HubUpdateListViewItem row = (HubUpdateListViewItem) routines.getAdapter().getView(1, null, routines);
        row.mButton.performClick();
        assertTrue(DeviceScreens.stored("routines", routine.get("object_id").getAsString(),
                o -> o.getAsJsonObject("last_reading").get("active").getAsBoolean()));
        // The earlier row is passed back as the convertView so the adapter rebinds it; its button
        // must show the stop label once the routine is active.
        assertTrue(AppTest.waitFor(() -> schedules.getString(R.string.stop).equals(((HubUpdateListViewItem) routines.getAdapter()
                .getView(1, row, routines)).mButton.getText().toString()), 10000));
    }

    /**
     * Runs one device's round trip; the type string is the message of each assertion, so a failure
     * names the device.
     */
    static <V extends View> void check(String type, String collection, String name, Class<V> viewClass, Consumer<V> change,
            String field, String value, Predicate<V> shown) {
        // reduce((a, b) -> b) keeps the last stored object with that name, the most recently added
        // one; get() fails if no object has the name.
        String id = AppTest.server().objects(collection).stream().filter(o -> name.equals(o.get("name").getAsString()))
                .reduce((a, b) -> b).get().get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open(type);
        // An Object array holds the view found inside the lambda; it is cast to V only where it is
        // used.
        Object[] view = {null};
        assertTrue(type, AppTest.waitFor(() -> (view[0] = find(activity.getWindow().getDecorView(), viewClass)) != null, 10000));
        change.accept(viewClass.cast(view[0]));
        assertTrue(type, DeviceScreens.stored(collection, id, o -> JsonParser.parseString(value)
                .equals(o.getAsJsonObject("last_reading").get(field))));
        // The view is searched again instead of reused, in case the screen replaced it; shown also
        // advances the main looper so held-back updates can run.
        assertTrue(type, DeviceScreens.shown(() -> shown.test(find(activity.getWindow().getDecorView(), viewClass))));
        // Finishing the activity closes this device's screen before the next check opens another.
        activity.finish();
    }

    /**
     * Depth-first, pre-order search that includes v itself: it returns the first view of the class
     * it meets, or null if there is none.
     */
    static <V extends View> V find(View v, Class<V> viewClass) {
        if (viewClass.isInstance(v)) return viewClass.cast(v);
        // The loop condition rechecks ViewGroup, so a view that is not a group runs no iterations
        // and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), viewClass);
            if (found != null) return found;
        }
        return null;
    }

    static void tapOption(SliderView slider, int index) {
        // The tap lands at the option's centre in the slider's coordinates. For example, options
        // layout left 10, option left 120 and width 60 give x = 10 + 120 + 30 = 160; y is the
        // layout's top plus half the option's height.
        View option = slider.mOptionsLayout.getChildAt(index);
        tap(slider, slider.mOptionsLayout.getLeft() + option.getLeft() + option.getWidth() / 2f,
                slider.mOptionsLayout.getTop() + option.getHeight() / 2f);
    }

    /** A tap on the shade's handle, which runs it fully down (closed). */
    static void tapThumb(BlindView blind) {
        // The thumb area's centre is shifted by the view's horizontal offset and top margin before
        // the tap is sent.
        tap(blind, blind.mDragThumbArea.centerX() + blind.mOffsetX, blind.mDragThumbArea.centerY() + blind.mMarginTop);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the shade's animation
    }

    static void tap(View view, float x, float y) {
        // A down event, then an up event 50 ms later at the same point, each dispatched straight
        // to the view rather than through the window.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
