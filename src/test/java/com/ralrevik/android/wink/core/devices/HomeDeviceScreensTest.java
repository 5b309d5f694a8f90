/*
 * Opens device control screens and related activities for devices seeded from
 * stubs/server/devices, then checks what they show and what the test server stores. The first test
 * walks a table of object types and expected texts, then toggles a power strip outlet and the
 * Canary's away mode. The smart budget and smart away tests build their activities straight from
 * intents carrying an object id, and the kiosk test checks back handling. shows searches a view
 * tree for text and switchRow builds rows from a list's adapter, so the checks do not need a
 * laid-out list.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ac.smartaway.SmartAwayFragment;
import com.ralrevik.android.wink.core.devices.budget.SmartBudgetActivity;
import com.ralrevik.android.wink.core.devices.canary.CanaryView;
import com.ralrevik.android.wink.core.devices.pivotpower.ui.PivotPowerView;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HomeDeviceScreensTest {
    /** Each screen opens with the device the start command seeds and shows it; two changes are stored and shown. */
    @Test
    public void eachScreenShowsItsSeededDeviceAndAnOutletAndCanaryChangeReachTheStandIn() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // Each pair holds an object type for DeviceScreens.open and a text that the opened device
        // fragment must show somewhere in its view tree.
        String[][] screens = {{"cloud_clock", "Desk clock"}, {"piggy_bank", "$125.50"}, {"propane_tank", "1/2 Full"},
                {"eggtray", "Egg minder"}, {"Relay", "Wink Relay"}, {"gang", "Hall Tapt"}, {"remote", "Kitchen remote"},
                {"camera", "Porch camera"}, {"door_bell", "Front doorbell"}, {"sonos_household", "Kitchen speaker"},
                {"energy_monitor", "Home energy"}, {"hub", "Hub"}, {"bridge", "Lock bridge"}, {"canary", "Living room"},
                {"quirky_ge_spotter_v2", "Temperature"}, {"pella_bridge", "Pella bridge"}, {"powerstrip", "Desk strip"}};
        for (String[] screen : screens) {
            ControlScreenActivity activity = DeviceScreens.open(screen[0]);
            // The fragment and its view must both exist before shows can search it; the type is
            // the assertion message, so a failure names the screen.
            assertTrue(screen[0], AppTest.waitFor(() -> activity.mDeviceFragment != null && activity.mDeviceFragment.getView() != null
                    && shows(activity.mDeviceFragment.getView(), screen[1]), 10000));
            // Every screen except the power strip is finished before the next one opens.
            if (!screen[0].equals("powerstrip")) activity.finish();
        }

        ControlScreenActivity strip = DeviceScreens.open("powerstrip");
        // A one-element array lets the lambda keep the view it found so it can be used after the
        // wait.
        PivotPowerView[] power = {null};
        assertTrue(AppTest.waitFor(() -> (power[0] = ApplianceControlTest.find(strip.getWindow().getDecorView(), PivotPowerView.class)) != null, 10000));
        // This is the second outlet; outlets are indexed from 0, so the stored check reads
        // outlets[1] and expects powered to be true.
        power[0].mSecondOutletView.mOutletSwitch.mToggleButton.performClick();
        String stripId = DeviceScreens.newest("powerstrips").get("object_id").getAsString();
        assertTrue(DeviceScreens.stored("powerstrips", stripId, o -> o.getAsJsonArray("outlets").get(1).getAsJsonObject()
                .getAsJsonObject("last_reading").get("powered").getAsBoolean()));
        // The view is looked up again on each poll instead of reusing power[0], and its toggle
        // must end up checked.
        assertTrue(AppTest.waitFor(() -> ApplianceControlTest.find(strip.getWindow().getDecorView(), PivotPowerView.class)
                .mSecondOutletView.mOutletSwitch.mToggleButton.isChecked(), 10000));

        ControlScreenActivity canary = DeviceScreens.open("canary");
        CanaryView[] view = {null};
        assertTrue(AppTest.waitFor(() -> (view[0] = ApplianceControlTest.find(canary.getWindow().getDecorView(), CanaryView.class)) != null, 10000));
        view[0].mAwayButton.performClick();
        // Away on the Canary is checked on the groups record that DeviceScreens.newest returns,
        // whose last_reading mode must become "away".
        String group = DeviceScreens.newest("groups").get("object_id").getAsString();
        assertTrue(DeviceScreens.stored("groups", group, o -> "away".equals(o.getAsJsonObject("last_reading").get("mode").getAsString())));
        // The screen shows away mode by setting the away label's text colour to wink_dark_slate;
        // the colour is read once and compared on each poll.
        int dark = canary.getResources().getColor(R.color.wink_dark_slate);
        assertTrue(AppTest.waitFor(() -> ApplianceControlTest.find(canary.getWindow().getDecorView(), CanaryView.class)
                .mAwayLabel.getCurrentTextColor() == dark, 10000));
    }

    /** The outlink's smart budget, opened as its settings open it: switching it on stores this month's budget and shows its rows. */
    @Test
    public void switchingTheSmartBudgetOnStoresTheMonthsBudget() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // Among the binary switches named "Dryer outlink", reduce((a, b) -> b) keeps the last one
        // in stream order; get() throws, failing the test, when none exists.
        String id = AppTest.server().objects("binary_switches").stream().filter(o -> "Dryer outlink".equals(o.get("name").getAsString()))
                .reduce((a, b) -> b).get().get("object_id").getAsString();
        // The activity gets the switch id and the object type "outlink" as intent extras.
        SmartBudgetActivity activity = Robolectric.buildActivity(SmartBudgetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SmartBudgetActivity.class).putExtra("object_id", id).putExtra("object_type", "outlink")).setup().get();
        ListView[] list = {null};
        SwitchListViewItem[] row = {null};
        // Both the list and a switch row from its adapter must be found; && short-circuits, so
        // switchRow is never given a null list.
        assertTrue(AppTest.waitFor(() -> (list[0] = ApplianceControlTest.find(activity.getWindow().getDecorView(), ListView.class)) != null
                && (row[0] = switchRow(list[0])) != null, 10000)); // from the adapter: the list may not be laid out
        // The row count is taken before the toggle so that the final wait can see rows being
        // added.
        int rows = list[0].getAdapter().getCount();
        row[0].mToggleButton.performClick();

        // has is checked first, so a record without current_budget fails the predicate instead of
        // throwing; the threshold must equal 20.
        assertTrue(DeviceScreens.stored("binary_switches", id, o -> o.has("current_budget")
                && o.getAsJsonObject("current_budget").get("threshold").getAsDouble() == 20));
        assertTrue(AppTest.waitFor(() -> list[0].getAdapter().getCount() > rows, 10000)); // its projection row and more
    }

    /** A kiosk opens a control screen without the side menu; back leaves it. */
    @Test
    public void backOnAKioskControlScreenLeavesIt() {
        DeviceScreens.subscribedUser();
        // The kiosk extra is true and only an object type, light_bulb, is given, with no object
        // id.
        ControlScreenActivity activity = Robolectric.buildActivity(ControlScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ControlScreenActivity.class).putExtra("object_type", "light_bulb").putExtra("kiosk", true)).setup().get();
        // One back press must be enough to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** An outlink the app has not cached yet: its smart budget opens and the fetched device reaches the list. */
    @Test
    public void theSmartBudgetOfAnUncachedOutlinkOpensWithTheFetchedDevice() throws Exception {
        String email = DeviceScreens.subscribedUser();
        // The user's object_id is found by matching the email that subscribedUser returned; get()
        // throws if no user matches.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // Devices are seeded on the server for that uid, not passed to subscribedUser as in the
        // tests above.
        AppTest.server().seedDevices(uid, Paths.get("stubs/server/devices"));
        String id = DeviceScreens.newest("binary_switches").get("object_id").getAsString();
        SmartBudgetActivity activity = Robolectric.buildActivity(SmartBudgetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SmartBudgetActivity.class).putExtra("object_id", id).putExtra("object_type", "outlink")).setup().get();
        // Passes once the budget activity's sectional fragment holds a device.
        assertTrue(AppTest.waitFor(() -> activity.mSectionalFragment.mDevice != null, 10000));
    }

    /** An air conditioner the app has not cached yet: its smart away opens, fetches it and, with no location, asks for one. */
    @Test
    public void theSmartAwayOfAnUncachedAirConditionerOpensAndAsksForItsLocation() throws Exception {
        String email = DeviceScreens.subscribedUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().seedDevices(uid, Paths.get("stubs/server/devices"));
        android.os.Bundle args = new android.os.Bundle();
        args.putString("object_id", DeviceScreens.newest("air_conditioners").get("object_id").getAsString());
        // SmartAwayFragment is hosted through getStartIntent, with the air conditioner's object_id
        // as its only argument.
        GenericFragmentWrapperActivity activity = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(), SmartAwayFragment.class, args)).setup().get();
        assertTrue(AppTest.waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so an unrelated activity
            // started earlier is passed over and later polls look at the next one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && EditLocationActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
    }

    /**
     * Returns the first adapter row that is a SwitchListViewItem, built with getView rather than
     * taken from the list's children; returns null when there is no adapter or no such row.
     */
    static SwitchListViewItem switchRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof SwitchListViewItem) return (SwitchListViewItem) row;
        }
        return null;
    }

    /**
     * True if v or any view below it is a TextView whose text contains the given string; the
     * search goes depth first and stops at the first match. It is a containment test, so the
     * expected text "Hub" also matches a longer label that includes it.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
