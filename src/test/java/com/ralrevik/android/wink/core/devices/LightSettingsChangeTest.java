/*
 * Renames a light and reverses a Switchmate through their settings lists, and checks each change
 * on the test server and on screen. The user is seeded with one JSON device, a binary_switch whose
 * manufacturer is switchmate, with powered and inverted writable. The test then reads ids from
 * both the light_bulbs and the binary_switches collections, and it finds rows by building them
 * from the list adapter instead of relying on layout.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LightSettingsChangeTest {
    /** A light's name row renames it; a Switchmate's row reverses its orientation: the stand-in stores both, the screen shows them. */
    @Test
    public void aLightIsRenamedAndASwitchmateReversed() throws Exception {
        SettingsScreensTest.userWith("[{\"type\": \"binary_switch\", \"name\": \"Hall switch\", \"reading\": {\"connection\": true, \"powered\": false,"
                + " \"inverted\": false}, \"writable\": [\"powered\", \"inverted\"], \"more\": {\"device_manufacturer\": \"switchmate\"}}]");
        String id = DeviceScreens.newest("light_bulbs").get("object_id").getAsString();
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(WinkDevice.retrieve("light_bulb/" + id));
        SectionalListFragment settings = SettingsScreensTest.loaded(activity);
        ListView rows = settings.getListView();
        // The loop stops one row short of the end because it clicks the row after the matching
        // header; a header in the last place would have no row to click.
        for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) { // the row under the "Device name" header
            if (RobotActivityTest.shows(rows.getAdapter().getView(i, null, rows), activity.getString(R.string.device_name))) {
                // The clicked view is built again from the adapter, and its index i + 1 is passed
                // as both the position and the id.
                rows.performItemClick(rows.getAdapter().getView(i + 1, null, rows), i + 1, i + 1);
                break;
            }
        }
        // The click opens a MaterialDialog; its dismissable_edit_text takes the new name and the
        // positive button submits it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dismissable_edit_text)).setText("Pantry light");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(DeviceScreens.stored("light_bulbs", id, o -> "Pantry light".equals(o.get("name").getAsString())));
        // The settings list must then show the new name as well.
        assertTrue(SettingsScreensTest.shows(settings, "Pantry light"));

        String switchId = DeviceScreens.newest("binary_switches").get("object_id").getAsString();
        SectionalListFragment switchmate = SettingsScreensTest.loaded(DeviceScreens.openSettings(WinkDevice.retrieve("binary_switch/" + switchId)));
        // The reverse-orientation row is pressed once, and the stored inverted reading must become
        // true.
        RobotActivityTest.press(switchmate, activity.getString(R.string.settings_reverse_switch_orientation));
        assertTrue(DeviceScreens.stored("binary_switches", switchId, o -> o.getAsJsonObject("last_reading").get("inverted").getAsBoolean()));
        ListView rows2 = switchmate.getListView(); // its row, made again from the device the stand-in returned, is on
        // Rows are rebuilt from the adapter on each poll until any SwitchListViewItem among them
        // is checked.
        assertTrue(AppTest.waitFor(() -> java.util.stream.IntStream.range(0, rows2.getAdapter().getCount()).mapToObj(i -> rows2.getAdapter()
                .getView(i, null, rows2)).anyMatch(v -> v instanceof SwitchListViewItem && ((SwitchListViewItem) v).mToggleButton.isChecked()), 10000));
    }
}
