/*
 * Drives the device control screens of relay, wall-switch and remote devices under Robolectric,
 * and checks each user action against the records held by AppTest.server(). Each test seeds a
 * subscribed user from the devices stub folder. It adds extra objects through add, which posts
 * them under the newest user and refreshes until the app's cache holds them, then opens a screen
 * and finds its views. Actions are made with performClick or click, and results are asserted both
 * on the server's stored objects and on what the views show afterwards. The static helpers id, add
 * and click are also called from other test classes in the package.
 */
package com.ralrevik.android.wink.core.devices;

import static com.ralrevik.android.wink.core.devices.ApplianceControlTest.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.relay.RelayShortcutsSelectionFragment;
import com.ralrevik.android.wink.core.devices.relay.settings.LightLoadSettingFragment;
import com.ralrevik.android.wink.core.devices.relay.ui.RelayActionSheetView;
import com.ralrevik.android.wink.core.devices.relay.ui.RelayView;
import com.ralrevik.android.wink.core.devices.remote.ui.RemoteView;
import com.ralrevik.android.wink.core.devices.tapt.TaptLightsSelectionFragment;
import com.ralrevik.android.wink.core.devices.tapt.ui.TaptView;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RelayAndRemoteControlTest {
    /** A tap on the Relay's top switch turns its load on at the stand-in; the side then reads "on". */
    @Test
    public void tappingTheRelaysTopSwitchPowersItsLoad() {
        // Seeds a subscribed user whose devices come from the stub folder; the id calls below look
        // up objects by name among those seeded records.
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // The load is a binary_switch on the looked-up hub with local_id 1, and the wait below
        // expects it at the top position; it starts with powered false, so the click has to flip
        // it.
        String load = add("binary_switch", "{\"name\":\"Porch load\",\"hub_id\":\"" + id("hubs", "Wink Relay")
                + "\",\"local_id\":\"1\",\"radio_type\":\"project_one\",\"last_reading\":{\"connection\":true,\"powered\":false}}");
        ControlScreenActivity screen = DeviceScreens.open("Relay");
        // A one-element array lets the lambda below assign the view it finds, since a lambda may
        // only capture effectively final locals.
        RelayView[] relay = {null};
        // Waits until the RelayView is in the decor view and has bound a top switch, so the click
        // lands on a bound side.
        assertTrue(AppTest.waitFor(() -> (relay[0] = find(screen.getWindow().getDecorView(), RelayView.class)) != null
                && relay[0].getBinarySwitch(Gang.Position.TOP) != null, 10000));
        relay[0].findViewById(R.id.top_switch).performClick();
        // Passes once the server's stored record for the load reads powered true.
        assertTrue(DeviceScreens.stored("binary_switches", load, o -> o.getAsJsonObject("last_reading").get("powered").getAsBoolean()));
        // The expected accessibility text is the load's name, a space, then the localized on
        // string.
        String on = "Porch load " + screen.getString(R.string.on);
        // Finds the RelayView again on each poll and reads the content description of the title at
        // the TOP position's ordinal.
        assertTrue(AppTest.waitFor(() -> on.equals(String.valueOf(find(screen.getWindow().getDecorView(), RelayView.class)
                .mTitle[Gang.Position.TOP.ordinal()].getContentDescription())), 10000));
    }

    /** A side whose button runs a robot runs the robot's scene (the light comes on and shows so), not the side's load. */
    @Test
    public void aRelaySideWithAButtonRobotRunsItsSceneInsteadOfSwitchingTheLoad() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String relay = id("hubs", "Wink Relay");
        String light = id("light_bulbs", "Kitchen light");
        String load = add("binary_switch", "{\"name\":\"Porch load\",\"hub_id\":\"" + relay
                + "\",\"local_id\":\"1\",\"radio_type\":\"project_one\",\"last_reading\":{\"powered\":false}}");
        // The button sits on the same hub with local_id 4; the robot below observes its pressed
        // field.
        String button = add("button", "{\"name\":\"Top button\",\"hub_id\":\"" + relay + "\",\"local_id\":\"4\",\"radio_type\":\"project_one\"}");
        // A robot with automation_mode tapt: one cause, the button's pressed equal to true, and
        // one inline scene that turns the looked-up light on.
        add("robot", "{\"name\":\"Top\",\"automation_mode\":\"tapt\",\"causes\":[{\"observed_object_type\":\"button\",\"observed_object_id\":\""
                + button + "\",\"observed_field\":\"pressed\",\"operator\":\"==\",\"value\":\"true\"}],\"effects\":[{\"scene\":{\"members\":"
                + "[{\"object_type\":\"light_bulb\",\"object_id\":\"" + light + "\",\"desired_state\":{\"powered\":true}}]}}]}");
        ControlScreenActivity screen = DeviceScreens.open("Relay");
        RelayView[] view = {null};
        // Waits for the top position to carry the robot, not just the switch, so the click goes
        // through the robot.
        assertTrue(AppTest.waitFor(() -> (view[0] = find(screen.getWindow().getDecorView(), RelayView.class)) != null
                && view[0].getRobot(Gang.Position.TOP) != null, 10000));
        // The app joins the light's live channel a second after the list came (Robolectric's clock).
        assertTrue(DeviceScreens.listening("light_bulb-" + light));
        view[0].findViewById(R.id.top_switch).performClick();
        // The light's stored reading must become powered true.
        assertTrue(DeviceScreens.stored("light_bulbs", light, o -> o.getAsJsonObject("last_reading").get("powered").getAsBoolean()));
        // Read straight from the server with no wait: once the light's change is stored, the
        // load's powered must still be false.
        assertFalse(AppTest.server().object("binary_switches", load).getAsJsonObject("last_reading").get("powered").getAsBoolean());
        String on = "Kitchen light " + screen.getString(R.string.on);
        assertTrue(AppTest.waitFor(() -> on.equals(String.valueOf(find(screen.getWindow().getDecorView(), RelayView.class)
                .mTitle[Gang.Position.TOP.ordinal()].getContentDescription())), 10000));
    }

    /** A robot run on the spot whose scene also names a light that is gone still reaches the stand-in as run. */
    @Test
    public void aRobotRunLocallyIsPostedEvenWhenOneOfItsLightsIsGone() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String light = id("light_bulbs", "Kitchen light");
        // A scene with two members: the looked-up light, and an object_id "gone" that matches no
        // device.
        String robot = add("robot", "{\"name\":\"Both\",\"causes\":[],\"effects\":[{\"scene\":{\"members\":[{\"object_type\":\"light_bulb\",\"object_id\":\""
                + light + "\",\"desired_state\":{\"powered\":true}},{\"object_type\":\"light_bulb\",\"object_id\":\"gone\",\"desired_state\":{\"powered\":true}}]}}]}");
        ((Robot) CacheableApiElement.retrieve("robot", robot)).activateLocally(RuntimeEnvironment.getApplication());
        // The robot's stored record must gain last_activated_at, showing the local run was posted
        // despite the unresolved member.
        assertTrue(DeviceScreens.stored("robots", robot, o -> o.has("last_activated_at")));
    }

    /** "Assign shortcut" from a long press on the Relay's top side stores its button's robot running it; the side then shows it. */
    @Test
    public void assigningAShortcutToARelayButtonStoresItsRobotAndShowsIt() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String relay = id("hubs", "Wink Relay");
        // Creates a scene directly on the server under the newest user, with one member that
        // powers the light; the chained get returns the scene's new object_id.
        String scene = AppTest.server().add("scenes", JsonParser.parseString("{\"name\":\"Evening\",\"members\":[{\"object_type\":"
                + "\"light_bulb\",\"object_id\":\"" + id("light_bulbs", "Kitchen light") + "\",\"desired_state\":{\"powered\":true}}]}")
                .getAsJsonObject(), DeviceScreens.newest("users").get("object_id").getAsString()).get("object_id").getAsString();
        add("binary_switch", "{\"name\":\"Porch load\",\"hub_id\":\"" + relay + "\",\"local_id\":\"1\",\"radio_type\":\"project_one\",\"last_reading\":{\"powered\":false}}");
        String button = add("button", "{\"name\":\"Top button\",\"hub_id\":\"" + relay + "\",\"local_id\":\"4\",\"radio_type\":\"project_one\"}");
        ControlScreenActivity screen = DeviceScreens.open("Relay");
        RelayView[] view = {null};
        // Also waits for the top button and a non-empty mShortcuts before the long press.
        assertTrue(AppTest.waitFor(() -> (view[0] = find(screen.getWindow().getDecorView(), RelayView.class)) != null
                && view[0].getButton(Gang.Position.TOP) != null && !view[0].mShortcuts.isEmpty(), 10000));
        // The long press opens a RelayActionSheetView, whose list the next line searches for the
        // assign_shortcut row.
        view[0].findViewById(R.id.top_switch).performLongClick();
        click(find(screen.getWindow().getDecorView(), RelayActionSheetView.class).mListView, screen.getString(R.string.assign_shortcut));
        RelayShortcutsSelectionFragment[] pick = {null};
        // The picker replaces the content fragment; the wait also needs its ListView before any
        // row can be clicked.
        assertTrue(AppTest.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof RelayShortcutsSelectionFragment && (pick[0] = (RelayShortcutsSelectionFragment) screen
                .getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView() != null, 10000));
        click(pick[0].getListView(), "Evening");
        // The action bar's right button commits the picked scene.
        pick[0].mActionBar.mRight.performClick();

        // Unlike the robots built by hand above, the stored robot refers to the scene by scene_id
        // in its first effect; its first cause must observe the button.
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("robots").stream().anyMatch(r -> button.equals(r.getAsJsonArray("causes")
                .get(0).getAsJsonObject().get("observed_object_id").getAsString()) && scene.equals(r.getAsJsonArray("effects").get(0)
                .getAsJsonObject().get("scene_id").getAsString())), 10000));
        // Here it is the top title's text, not its content description, that must become the scene
        // name.
        assertTrue(AppTest.waitFor(() -> find(screen.getWindow().getDecorView(), RelayView.class) != null && "Evening".equals(find(screen
                .getWindow().getDecorView(), RelayView.class).mTitle[Gang.Position.TOP.ordinal()].getText().toString()), 10000));
    }

    /** Assigning a light to the Tapt saves the robots of its buttons with that light; the Tapt then counts it. */
    @Test
    public void assigningALightToTheTaptStoresItsButtonRobots() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // The gang is looked up by name; buttons with local_id 1 and 2 and a load with local_id 3
        // are hung on it through gang_id.
        String tapt = id("gangs", "Hall Tapt");
        String top = add("button", "{\"name\":\"Top\",\"gang_id\":\"" + tapt + "\",\"local_id\":\"1\"}");
        add("button", "{\"name\":\"Bottom\",\"gang_id\":\"" + tapt + "\",\"local_id\":\"2\"}");
        add("binary_switch", "{\"name\":\"Hall load\",\"gang_id\":\"" + tapt + "\",\"local_id\":\"3\",\"last_reading\":{\"powered\":false}}");
        String light = id("light_bulbs", "Kitchen light");
        ControlScreenActivity screen = DeviceScreens.open("gang");
        TaptView[] view = {null};
        assertTrue(AppTest.waitFor(() -> (view[0] = find(screen.getWindow().getDecorView(), TaptView.class)) != null, 10000));
        view[0].mAssignLightButton.performClick();
        TaptLightsSelectionFragment[] lights = {null};
        // Waits until the light picker is the content fragment and has built
        // mLightsActiveOrderedKeys, so its rows are ready.
        assertTrue(AppTest.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof TaptLightsSelectionFragment && (lights[0] = (TaptLightsSelectionFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).mLightsActiveOrderedKeys != null, 10000));
        click(lights[0].getListView(), "Kitchen light");
        // The action bar's right button saves the picked light.
        lights[0].mActionBar.mRight.performClick();

        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("robots").stream().anyMatch(r -> { // the top button's tap: the light on
            JsonObject cause = r.getAsJsonArray("causes").get(0).getAsJsonObject();
            JsonObject member = r.getAsJsonArray("effects").get(0).getAsJsonObject().getAsJsonObject("scene").getAsJsonArray("members")
                    .get(0).getAsJsonObject();
            // Matches only a robot whose cause is the top button's pressed field and whose first
            // scene member turns that light on; no robot of the bottom button is asserted.
            return top.equals(cause.get("observed_object_id").getAsString()) && "pressed".equals(cause.get("observed_field").getAsString())
                    && light.equals(member.get("object_id").getAsString()) && member.getAsJsonObject("desired_state").get("powered").getAsBoolean();
        }), 10000));
        // With one light assigned, the subtitle is the tapt_light string, " + ", then the plural
        // for a count of 1, with 1 passed as both the quantity and the format argument.
        String shown = screen.getString(R.string.tapt_light) + " + " + screen.getResources().getQuantityString(R.plurals.tapt_light_count, 1, 1);
        assertTrue(AppTest.waitFor(() -> find(screen.getWindow().getDecorView(), TaptView.class) != null
                && shown.equals(find(screen.getWindow().getDecorView(), TaptView.class).mSubtitle.getText().toString()), 10000));
    }

    /** Ticking a Lutron light on the Pico remote's screen makes it a member of the remote; the row stays ticked. */
    @Test
    public void tickingALutronLightMakesItAMemberOfTheRemote() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String remote = id("remotes", "Kitchen remote");
        // Places the dimmer on the remote's own hub by copying hub_id from the remote's server
        // record.
        String dimmer = add("light_bulb", "{\"name\":\"Lutron dimmer\",\"hub_id\":\"" + AppTest.server().object("remotes", remote)
                .get("hub_id").getAsString() + "\",\"radio_type\":\"lutron\",\"last_reading\":{\"connection\":true,\"powered\":false}}");
        ControlScreenActivity screen = DeviceScreens.open("remote");
        RemoteView[] view = {null};
        // Waits until mLutronDevices includes the dimmer, so its row exists before the click.
        assertTrue(AppTest.waitFor(() -> (view[0] = find(screen.getWindow().getDecorView(), RemoteView.class)) != null
                && view[0].mLutronDevices != null && view[0].mLutronDevices.stream().anyMatch(d -> dimmer.equals(d.getId())), 10000));
        // Keeps the clicked row's position so the same row's state can be read later.
        int row = click(view[0].mListView, "Lutron dimmer");

        // Passes when the remote's members array, as JSON text, holds the dimmer's id in quotes.
        assertTrue(DeviceScreens.stored("remotes", remote, o -> o.getAsJsonArray("members").toString().contains("\"" + dimmer + "\"")));
        // The view is found again after the change rather than reusing view[0].
        ListView list = find(screen.getWindow().getDecorView(), RemoteView.class).mListView;
        assertTrue(AppTest.waitFor(() -> ((CheckBoxListViewItem) list.getAdapter().getView(row, null, list)).mCheckBox.isEnabled()
                && list.isItemChecked(row), 10000)); // ticked, and enabled again once the stand-in has answered
    }

    /** A load mode picked on the Relay's light load screen is the one Save stores, though the rows are drawn again first. */
    @Test
    public void theLightLoadPickedIsTheOneSaved() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // Starts at powering_mode dumb, so saving none is a visible change.
        String load = add("binary_switch", "{\"name\":\"Porch load\",\"hub_id\":\"" + id("hubs", "Wink Relay")
                + "\",\"local_id\":\"1\",\"radio_type\":\"project_one\",\"last_reading\":{\"powering_mode\":\"dumb\"}}");
        // object_id names the load that the setting screen edits.
        Bundle args = new Bundle();
        args.putString("object_id", load);
        // Opens the screen directly through GenericFragmentWrapperActivity's start intent; loaded
        // waits up to 10000 for the adapter, then settles 300.
        SectionalListFragment f = SettingsScreensTest.loaded(Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(), LightLoadSettingFragment.class, args)).setup().get());
        // Picks the none row, then presses Save; the stored powering_mode must then read none.
        RobotActivityTest.click(f, f.getString(R.string.none));
        RobotActivityTest.press(f, f.getString(R.string.save));
        assertTrue(DeviceScreens.stored("binary_switches", load, o -> "none".equals(o.getAsJsonObject("last_reading").get("powering_mode").getAsString())));
    }

    /**
     * Returns the object_id of the last record in the collection whose name equals the given one.
     * reduce keeps the later of each pair, so with two matching records the second wins. get
     * throws NoSuchElementException when none match, and a record with no name field throws at
     * getAsString.
     */
    static String id(String collection, String name) {
        return AppTest.server().objects(collection).stream().filter(o -> name.equals(o.get("name").getAsString()))
                .reduce((a, b) -> b).get().get("object_id").getAsString();
    }

    /** Stores an object (a device, a robot) of the newest user, as made at the maker's service, and lets the app's refresh bring it. */
    static String add(String type, String json) {
        // The JSON must be an object; any other value makes getAsJsonObject throw.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // object_type is set from type, overwriting any object_type the JSON carried.
        o.addProperty("object_type", type);
        // Every type goes into the wink_devices collection under the newest user, robots and
        // buttons included; the server returns the record with its new object_id.
        String id = AppTest.server().add("wink_devices", o, DeviceScreens.newest("users").get("object_id").getAsString())
                .get("object_id").getAsString();
        // Refreshes until the app's cached list for this type holds the new id, so screens opened
        // next can see it; the assert fails if refreshUntil gives up.
        assertTrue(AppTest.refreshUntil(() -> CacheableApiElement.retrieveList(type).stream().anyMatch(e -> id.equals(e.getId()))));
        return id;
    }

    /** Clicks the list's row that shows this text; returns its position. */
    static int click(ListView list, String text) {
        // Each row is built with a null convert view. The first row in which
        // HomeDeviceScreensTest.shows finds the text is clicked with its position and adapter id,
        // so a later row with the same text is never reached.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (HomeDeviceScreensTest.shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return i;
            }
        }
        // No row matched, so the test fails and names the missing text.
        throw new AssertionError("no row " + text);
    }
}
