/*
 * Checks how the shortcut editor draws rows for particular device types, for a user seeded from
 * the device stubs by DeviceScreens.subscribedUser. Each test opens a new shortcut, picks a device
 * by its label, and finds that device's row with row. row builds every adapter view and returns
 * the first one of the wanted class. Several tests call configure again with a null second
 * argument, as a list redraw would, then read the row's mode or desired state. The first test also
 * saves the scene and counts its members on the test server.
 */
package com.ralrevik.android.wink.core.engine.shortcut;

import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.click;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.done;
import static com.ralrevik.android.wink.core.engine.robot.RobotActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.effect.SirenListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.SpeakerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.ThermostatListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.WaterHeaterListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ShortcutDeviceRowsTest {
    /** The seeded siren and thermostat open in the editor with their controls and are saved as members. */
    @Test
    public void theSirenAndThermostatRowsShowTheirControls() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Hall siren");
        // The row is searched for on the fragment top returns, which is where the siren was just
        // chosen.
        SirenListViewItem siren = (SirenListViewItem) row(top(screen.mFragment), SirenListViewItem.class);
        assertEquals(4, siren.mModesLayout.getChildCount()); // siren and strobe, siren, strobe, off
        done(top(screen.mFragment));
        click(screen.mFragment, "Make something else happen");
        click(top(screen.mFragment), "Hallway thermostat");
        ThermostatListViewItem thermostat = (ThermostatListViewItem) row(top(screen.mFragment), ThermostatListViewItem.class);
        // The seeded thermostat's row must show both the temperature layout and the cool control.
        assertEquals(View.VISIBLE, thermostat.mTempLayout.getVisibility());
        assertEquals(View.VISIBLE, thermostat.mCoolControlView.getVisibility());
        done(top(screen.mFragment));
        done(screen.mFragment);
        assertTrue(AppTest.waitFor(screen::isFinishing, 10000));
        JsonObject made = AppTest.server().objects("scenes").stream().reduce((a, b) -> b).get();
        // One siren and one thermostat give exactly two scene members.
        assertEquals(2, made.getAsJsonArray("members").size());
    }

    /** A powered siren's row, drawn again with the untouched member's state, keeps its mode and stays on. */
    @Test
    public void aPoweredSirenRowDrawnAgainKeepsItsMode() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = DeviceScreens.newest("sirens").get("object_id").getAsString();
        // The siren is reported powered on the server, and the app refreshes until its local copy
        // agrees, so the row is built from a powered device.
        AppTest.server().report("sirens", id, JsonParser.parseString("{\"powered\":true}").getAsJsonObject());
        assertTrue(AppTest.refreshUntil(() -> WinkDevice.retrieve("siren", id).getDisplayBooleanValue("powered")));
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Hall siren");
        SirenListViewItem siren = (SirenListViewItem) row(top(screen.mFragment), SirenListViewItem.class);
        siren.configure(siren.mEffectObject, null); // as the list redraws the row
        // After the redraw, the row must still hold siren_and_strobe as its mode and keep powered
        // true in its desired state.
        assertEquals("siren_and_strobe", siren.mCurrentMode);
        assertTrue(siren.mDesiredState.getBooleanValue("powered"));
    }

    /** The speaker row's volume bar starts at the group volume of the household's speaker (linked to it here). */
    @Test
    public void theSpeakerRowShowsTheCurrentVolume() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String home = DeviceScreens.newest("sonos_households").get("object_id").getAsString();
        String id = DeviceScreens.newest("speakers").get("object_id").getAsString();
        // Links the newest speaker to the newest household on the server, then refreshes until the
        // app's speaker shows the same household id.
        AppTest.server().change("speakers", id, JsonParser.parseString("{\"sonos_household_id\":\"" + home + "\"}").getAsJsonObject());
        assertTrue(AppTest.refreshUntil(() -> home.equals(((Speaker) WinkDevice.retrieve("speaker", id)).sonos_household_id)));
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Sonos");
        SpeakerListViewItem speaker = (SpeakerListViewItem) row(top(screen.mFragment), SpeakerListViewItem.class);
        // The bar is looked up by R.id.seek_bar inside the volume view. The expected 30 has to
        // match the group volume of the linked household in the seeded data.
        assertEquals(30, ((SeekBar) speaker.mVolumeSeekBar.findViewById(R.id.seek_bar)).getProgress());
    }

    /** The water heater's row, drawn again with no state, shows its mode as off. */
    @Test
    public void aWaterHeaterRowDrawnWithNoStateShowsItsControls() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        click(screen.mFragment, "Make this happen");
        click(top(screen.mFragment), "Water heater");
        WaterHeaterListViewItem heater = (WaterHeaterListViewItem) row(top(screen.mFragment), WaterHeaterListViewItem.class);
        heater.configure(heater.mEffectObject, null); // as the list redraws the row
        // With no state to read, the mode button must fall back to off.
        assertEquals("off", heater.mModeButton.mCurrentMode);
    }

    /**
     * Asks the adapter for each position's view with no view to reuse and returns the first that
     * is an instance of type. If none matches, it throws an AssertionError naming the class, so
     * the test fails at this point.
     */
    static View row(SectionalListFragment f, Class<?> type) {
        ListView list = f.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (type.isInstance(row)) return row;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
