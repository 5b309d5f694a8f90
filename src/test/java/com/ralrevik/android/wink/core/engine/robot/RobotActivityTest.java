/*
 * Drives the robot screens through making, changing and deleting a robot, and holds row helpers
 * that other tests share. Screens are driven by visible text. click taps the list row that shows a
 * text, press taps the button or switch inside that row, top finds the picker shown over a screen,
 * and done presses the picker's Save or else the bar's Done; each then settles for 300 ms so the
 * next step sees the result. The first test makes a robot, renames and disables it, then deletes
 * it, checking the server's robots after each step. The second makes a robot from a Spotter
 * button's screen and checks that it is listed after going back. shows, button, spotter and texts
 * each walk a view tree depth-first.
 */
package com.ralrevik.android.wink.core.engine.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.RobotTypeSelection;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.SettingsScreensTest;
import com.ralrevik.android.wink.core.devices.spotteruniq.SpotterUniqView;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class RobotActivityTest {
    @Test
    public void aRobotIsMadeChangedTurnedOffAndDeleted() {
        AppTest.signInAndLoad(AppTest.newUser());
        // Making a robot starts on RobotTypeSelection.
        RobotTypeSelection start = Robolectric.buildActivity(RobotTypeSelection.class).setup().get();
        View card = start.findViewById(R.id.product_robot_card);
        assertTrue(DeviceScreens.shown(() -> card.getHeight() > 0)); // below its action bar, not under it
        start.findViewById(R.id.product_robot_card).performClick();
        AppTest.settle(300);
        // After the card click, the robot editor is the activity's first fragment.
        RobotFragment robot = (RobotFragment) start.getSupportFragmentManager().getFragments().get(0);
        // Each choice opens a picker over the editor, so rows inside it are reached through
        // top(robot), and done closes it again: first the cause (the sensor and its Opens event),
        // then the effect (the light), then the robot itself.
        click(robot, "Product or sensor");
        click(top(robot), "Back door sensor");
        click(top(robot), "Opens");
        done(top(robot));
        click(robot, "Make this happen");
        click(top(robot), "Kitchen light");
        done(top(robot));
        done(robot);
        assertTrue(AppTest.waitFor(start::isFinishing, 10000));
        // The reduce keeps the last element, so made is the robot added most recently.
        JsonObject made = AppTest.server().objects("robots").stream().reduce((a, b) -> b).get();
        // The cause must observe a sensor_pod, and there must be exactly one effect.
        assertEquals("sensor_pod", made.getAsJsonArray("causes").get(0).getAsJsonObject().get("observed_object_type").getAsString());
        assertEquals(1, made.getAsJsonArray("effects").size());
        String id = made.get("object_id").getAsString();

        // The editor opens an existing robot when given the extra object_key "robot/" + id.
        RobotActivity edit = Robolectric.buildActivity(RobotActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RobotActivity.class).putExtra("object_key", "robot/" + id)).setup().get();
        AppTest.settle(300);
        edit.mFragment.mEditNameSection.completeNameChange("Back door light"); // what the name row's editor calls
        // The switch in the Enable robot row starts on, so pressing it turns it off; the check
        // below expects enabled to be false.
        press(edit.mFragment, "Enable robot");
        done(edit.mFragment);
        assertTrue(AppTest.waitFor(edit::isFinishing, 10000));
        JsonObject changed = AppTest.server().object("robots", id);
        assertEquals("Back door light", changed.get("name").getAsString());
        assertFalse(changed.getAsJsonObject("desired_state").get("enabled").getAsBoolean());

        RobotActivity delete = Robolectric.buildActivity(RobotActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RobotActivity.class).putExtra("object_key", "robot/" + id)).setup().get();
        AppTest.settle(300);
        // The first row whose text contains "Robot" holds the delete button, which asks for
        // confirmation; the dialog's positive button confirms.
        press(delete.mFragment, "Robot");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(delete::isFinishing, 10000));
        // The server's object() gives null once the robot is deleted.
        assertEquals(null, AppTest.server().object("robots", id));
    }

    /** A robot made from a Spotter button's screen is listed there when the user comes back. */
    @Test
    public void aRobotMadeFromASpotterButtonIsListedOnReturn() throws Exception {
        // The user has one Spotter v2 pod with a single boolean button field, NE_pressed, placed
        // NE.
        SettingsScreensTest.userWith("[{\"type\": \"sensor_pod\", \"name\": \"Spotter\", \"reading\": {\"connection\": true, \"NE_pressed\": false},"
                + " \"more\": {\"manufacturer_device_model\": \"quirky_ge_spotter_v2\", \"capabilities\": {\"fields\":"
                + " [{\"field\": \"NE_pressed\", \"type\": \"boolean\", \"placement\": \"NE\"}]}}}]");
        ControlScreenActivity control = DeviceScreens.open("quirky_ge_spotter_v2");
        SpotterUniqView[] spotter = {null};
        // The search starts from the window's decor view, and the wait needs exactly one button so
        // the last row is that button's row.
        assertTrue(AppTest.waitFor(() -> (spotter[0] = spotter(control.getWindow().getDecorView())) != null
                && spotter[0].mButtons.size() == 1, 10000));
        ListView pod = spotter[0].mListView;
        int last = pod.getAdapter().getCount() - 1; // the button's row
        pod.performItemClick(pod.getAdapter().getView(last, null, pod), last, last);
        // The button's detail screen is built from the intent the row click started.
        ActivityController<GenericFragmentWrapperActivity> detail = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(control).getNextStartedActivity()).setup();
        SectionalListFragment button = (SectionalListFragment) detail.get().mFragment;
        click(button, "Make a new robot");
        // Make a new robot starts RobotActivity from the detail screen, so the new screen is built
        // from that screen's next started intent.
        ActivityController<RobotActivity> robot = Robolectric.buildActivity(RobotActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup();
        AppTest.settle(300);
        click(robot.get().mFragment, "Only between");
        done(top(robot.get().mFragment));
        click(robot.get().mFragment, "Make this happen");
        click(top(robot.get().mFragment), "Kitchen light");
        done(top(robot.get().mFragment));
        done(robot.get().mFragment);
        assertTrue(AppTest.waitFor(robot.get()::isFinishing, 10000));
        // The newest robot's name is the text looked for in the list afterwards.
        String name = AppTest.server().objects("robots").stream().reduce((a, b) -> b).get().get("name").getAsString();

        // Goes back from the robot screen to the button's detail screen.
        DeviceScreens.back(detail, robot);
        ListView list = button.getListView();
        // Selecting the last row and then idling the main looper lays the list out around it, so
        // only rows actually placed on screen are checked.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle(); // laid out again, as the screen shows
        boolean shown = false;
        // |= checks every laid-out child; any one showing the name is enough.
        for (int i = 0; i < list.getChildCount(); i++) shown |= shows(list.getChildAt(i), name);
        assertTrue(name + " among" + rows(button), shown);
    }

    static SpotterUniqView spotter(View v) {
        // Searches depth-first and returns the first SpotterUniqView found, or null.
        if (v instanceof SpotterUniqView) return (SpotterUniqView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SpotterUniqView found = spotter(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    public static SectionalListFragment top(Fragment parent) { // the picker on top of a screen
        // Starts from parent so that, with no picker open, the parent itself is returned if it is
        // a list.
        Fragment top = parent;
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Later fragments override earlier ones, so the last added, visible
            // SectionalListFragment child wins.
            if ((f instanceof SectionalListFragment) && f.isAdded() && !f.isHidden()) top = f;
        }
        return top instanceof SectionalListFragment ? (SectionalListFragment) top : null;
    }

    public static void done(SectionalListFragment f) {
        View save = f.getView().findViewById(R.id.save_button); // the pickers' Save, else the bar's Done
        (save != null && save.isShown() ? save : f.getView().findViewById(R.id.right_button)).performClick();
        // Settling lets the save or the close finish before the next step.
        AppTest.settle(300);
    }

    public static void click(SectionalListFragment f, String text) {
        ListView list = f.getListView();
        // Matches by contains and takes the first matching row; the id comes from the adapter, as
        // a real tap would pass it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppTest.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " among" + rows(f));
    }

    /** Taps the button or switch of the row that shows the text. */
    public static void press(SectionalListFragment f, String text) {
        ListView list = f.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // button() finds the first Button in the row. Switch is a CompoundButton and so a
                // Button too, which lets press reach switches as well.
                button(row).performClick();
                AppTest.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static View button(View v) {
        // Searches depth-first and returns the first Button found, or null.
        if (v instanceof android.widget.Button) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    public static boolean shows(View v, String text) {
        // contains, not equality, so "Robot" also matches a TextView reading "Robot settings".
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The texts of the list's rows, for a failure's message. */
    static String rows(SectionalListFragment f) {
        ListView list = f.getListView();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append("\n row ").append(i).append(':');
            texts(list.getAdapter().getView(i, null, list), b);
        }
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        // Empty texts are skipped so the message lists only the words a row shows.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
}
