package com.ralrevik.android.wink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** How a device's desired state is built from a user's change, read back, expired and sent. */
@RunWith(AppTestRunner.class)
public class DesiredStateRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * The cast is unchecked; the caller's target type fixes T, and a mismatch throws
     * ClassCastException at the assignment.
     */
    static <T> T device(String type, String json) {
        return (T) CacheableApiElement.fromJSON(json, type);
    }

    @Test
    public void anAutomatedStateTakesTheShownValuesAndDropsPoweredOnlyFieldsWhenOff() {
        // Starts powered with mode "high".
        Fan fan = device("fan", "{\"fan_id\":\"1\",\"last_reading\":{\"powered\":true,\"mode\":\"high\"}}");
        // The shown mode changes to "low", and the automated state takes that shown value.
        fan.setState("mode", "low");
        assertEquals("low", fan.defaultAutomatedDesiredState(context).getStringValue("mode"));
        // Once the fan is switched off, its automated state keeps powered=false but drops "mode".
        fan.setState("powered", false);
        ObjectState off = fan.defaultAutomatedDesiredState(context);
        assertFalse(off.getBooleanValue("powered"));
        assertFalse(off.hasField("mode"));

        // An air conditioner names no powered-only fields: its mode and set point stay when off.
        AirConditioner ac = device("air_conditioner", "{\"air_conditioner_id\":\"2\",\"last_reading\":"
                + "{\"powered\":false,\"mode\":\"cool_only\",\"max_set_point\":22.0,\"fan_speed\":0.33}}");
        ObjectState acOff = ac.defaultAutomatedDesiredState(context);
        assertEquals("cool_only", acOff.getStringValue("mode"));
        assertEquals(22.0, acOff.getDoubleValue("max_set_point"), 0);
    }

    @Test
    public void aSwitchWithAnOpenedFieldIsAWaterValveDrivenByOpened() {
        // A single capability field named opened makes this switch a valve.
        BinarySwitch valve = device("binary_switch", "{\"binary_switch_id\":\"3\",\"capabilities\":{\"fields\":[{\"field\":\"opened\"}]}}");
        assertEquals(List.of("opened"), valve.automatedDesiredStateFields(context));
        // A valve navigates as shutoff_value and cannot be a group member.
        assertEquals("shutoff_value", valve.getNavigationType());
        assertFalse(valve.canBeGroupMember());

        BinarySwitch plain = device("binary_switch", "{\"binary_switch_id\":\"4\",\"capabilities\":{\"fields\":[{\"field\":\"powered\"}]}}");
        assertEquals(List.of("powered"), plain.automatedDesiredStateFields(context));
        assertEquals("light_bulb", plain.getNavigationType()); // shown with the lights
    }

    @Test
    public void aGarageDoorMovesWhileItsDesiredPositionIsPendingUntilTheWishIsStale() {
        // The door reads position 0.0, moved at 1000; each device below appends its own
        // desired_position_changed_at.
        String reading = "\"last_reading\":{\"position\":0.0,\"position_changed_at\":1000,\"desired_position_changed_at\":";
        // The wish was made at 1100, 100 s after the last move, which is within the 120 s limit;
        // desired 1.0 against position 0.0 means opening.
        GarageDoor door = device("garage_door", "{\"garage_door_id\":\"5\",\"desired_state\":{\"position\":1.0}," + reading + "1100}}");
        assertTrue(door.isOpening());
        assertFalse(door.isClosing());
        // After the user's own change to 0.0, the door reports closing instead.
        door.setState("position", 0.0);
        assertTrue(door.isClosing());

        // Asked more than 120 s after the door last moved: dropped, unless the user's own change is pending.
        GarageDoor stale = device("garage_door", "{\"garage_door_id\":\"6\",\"desired_state\":{\"position\":1.0}," + reading + "1121}}");
        stale.setUserChangedState(true);
        assertTrue(stale.isOpening());
        stale.setUserChangedState(false);
        // With no change from the user pending, asking drops the wish: afterwards the desired
        // state has no position, and the door reads closed at 0.0.
        assertFalse(stale.isOpening());
        assertFalse(stale.getDesiredState().hasField("position"));
        assertTrue(stale.isClosed());
    }

    @Test
    public void aChangeReachesTheServerOnlyWhileTheUserIsSubscribed() {
        // The sign-in result is not checked here.
        AppTest.signIn(AppTest.newUser(), "secret");
        JsonObject stored = AppTest.server().objects("locks").stream().reduce((a, b) -> b).get();
        String id = stored.get("object_id").getAsString();
        WinkDevice lock = (WinkDevice) CacheableApiElement.fromJSON(stored.toString(), "lock");
        lock.setState("locked", false);
        try {
            // isSubscribed is static; the finally block sets it back to true, even after a
            // failure, so later code sees a subscribed user.
            User.isSubscribed = false;
            lock.updateStateRemote(context, new WinkDevice.ResponseHandler());
            AppTest.settle(1500);
            // Even after 1500, the server still reads locked true, so no change was sent while the
            // user was unsubscribed.
            assertTrue(AppTest.server().object("locks", id).getAsJsonObject("last_reading").get("locked").getAsBoolean());
        } finally {
            User.isSubscribed = true;
        }
        // Subscribed again, the same change is sent; the test waits up to 10000 for the server to
        // read unlocked.
        lock.updateStateRemote(context, new WinkDevice.ResponseHandler());
        assertTrue(AppTest.waitFor(() -> !AppTest.server().object("locks", id).getAsJsonObject("last_reading")
                .get("locked").getAsBoolean(), 10000));
    }
}
