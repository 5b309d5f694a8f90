/*
 * Drives the dial clock and piggy bank screens end to end against the test server. Each test
 * creates a subscribed user with the seeded devices and opens either a control screen or the
 * bank's settings. It acts through buttons, dialogs and number pickers, then waits until the
 * stored object or a new deposit reflects the change and the screen shows the new value. The stash
 * helpers find the bank's view and slide its panel in, and shows reads a list's rows through its
 * adapter. Each control-screen test pauses its activity at the end.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.nimbus.ui.NimbusView;
import com.ralrevik.android.wink.core.devices.porkfolio.ui.GoalPickerFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.ui.PorkfolioView;
import com.ralrevik.android.wink.core.devices.porkfolio.ui.WithdrawPickerFragment;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.nio.file.Paths;
import java.time.Duration;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DialAndBankControlTest {
    /** A tap focuses a dial, a second opens its faces; the face picked is stored with its defaults and its menu lists the user's piggy bank. */
    @Test
    public void choosingADialsFaceStoresItAndShowsItsMenu() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = DeviceScreens.newest("cloud_clocks").get("object_id").getAsString();
        // The bank's id is kept because the face picked later must be stored with it as its
        // device.
        String pig = DeviceScreens.newest("piggy_banks").get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("cloud_clock");
        NimbusView[] nimbus = {null};
        // Waits for both the view and its adapter's dials, since the dial view below is taken from
        // that adapter.
        assertTrue(AppTest.waitFor(() -> (nimbus[0] = ApplianceControlTest.find(activity.getWindow().getDecorView(), NimbusView.class)) != null
                && nimbus[0].mDialAdapter.mDials != null, 10000));
        View manual = nimbus[0].mDialAdapter.mReuseableViews.get("0:2"); // the third dial
        // The first click focuses the dial and the second opens the face dialog; idling the main
        // looper lets that dialog show before it is looked up.
        manual.performClick();
        manual.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = ShadowDialog.getLatestDialog().findViewById(R.id.dial_gridview);
        // The item view is built from the adapter and clicked with position and id both set to 9.
        faces.performItemClick(faces.getAdapter().getView(9, null, faces), 9, 9); // Porkfolio

        // The third dial's stored configuration must carry the picked face's channel id and list
        // the bank's id as its device.
        assertTrue(DeviceScreens.stored("cloud_clocks", id, o -> {
            String face = o.getAsJsonArray("dials").get(2).getAsJsonObject().getAsJsonObject("channel_configuration").toString();
            return face.contains("\"channel_id\":\"12\"") && face.contains("\"wink_device_ids\":[\"" + pig + "\"]");
        }));
        // The menu list is found by tag among the device fragment's children; shows returns false
        // while it is absent, so the wait keeps polling.
        assertTrue(AppTest.waitFor(() -> shows((SectionalListFragment) activity.mDeviceFragment.getChildFragmentManager()
                .findFragmentByTag("SLIDER:2"), "Savings pig"), 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity); // off the bus before the next test
    }

    /** Whether a row of the list shows the text (from the adapter: the list may not be laid out). */
    static boolean shows(SectionalListFragment list, String text) {
        // The loop condition returns false instead of throwing while the fragment or its adapter
        // does not exist yet.
        for (int i = 0; list != null && list.mAdapter != null && i < list.mAdapter.getCount(); i++) {
            // Each row is built fresh from the adapter and searched for the text with the home
            // screens test's helper.
            if (HomeDeviceScreensTest.shows(list.mAdapter.getView(i, null, list.mListView), text)) return true;
        }
        return false;
    }

    /** A savings goal set with the stash's two wheels is stored in cents and shown. */
    @Test
    public void settingASavingsGoalStoresAndShowsIt() {
        ControlScreenActivity activity = openStash();
        String id = DeviceScreens.newest("piggy_banks").get("object_id").getAsString();
        stash(activity).mStashView.mSetNewGoalButton.performClick();
        // Idling the main looper commits the picker fragment the button showed, so it can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        GoalPickerFragment picker = (GoalPickerFragment) activity.mDeviceFragment.getFragmentManager().findFragmentByTag("GoalPickerFragment");
        // Wheels of 4 and 5 make a 45 dollar goal, stored as 4500 cents and shown as $45.
        picker.mNumberPicker.setValue(4);
        picker.mNumberPicker2.setValue(5);
        ((MaterialDialog) picker.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(DeviceScreens.stored("piggy_banks", id, o -> o.get("savings_goal").getAsInt() == 4500));
        assertTrue(AppTest.waitFor(() -> "$45".equals(stash(activity).mStashView.mGoalAmountTextView.getText().toString()), 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** "Withdraw all" is a deposit of the negated balance; the bank then holds and shows nothing. */
    @Test
    public void withdrawingAllDepositsTheNegatedBalance() {
        ControlScreenActivity activity = openStash();
        String id = DeviceScreens.newest("piggy_banks").get("object_id").getAsString();
        stash(activity).mStashView.mGimmeMoneyButton.performClick();
        // The menu dialog appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(0).performClick(); // Withdraw all

        assertTrue(DeviceScreens.stored("piggy_banks", id, o -> o.get("balance").getAsInt() == 0));
        // The withdrawal is stored as a deposit of -12550 cents, the negated balance of $125.50.
        assertEquals(-12550, DeviceScreens.newest("deposits").get("amount").getAsInt());
        assertTrue(AppTest.waitFor(() -> "$0.00".equals(stash(activity).mBalanceTextView.getText().toString()), 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /**
     * "Withdraw an amount" opens the picker over the stash. With $125.50 in the bank, $50 can be picked, past the balance's
     * low four digits; it is withdrawn and the bank shows the rest.
     */
    @Test
    public void withdrawingAnAmountFromTheStashSendsIt() {
        ControlScreenActivity activity = openStash();
        stash(activity).mStashView.mGimmeMoneyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(1).performClick(); // Withdraw an amount
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        int[] digits = {R.id.number_picker, R.id.number_picker_2, R.id.number_picker_3, R.id.number_picker_4};
        // The first wheel is set to 5 and the other three to 0, giving $50. The deposit is then
        // -5000 cents, and the balance is 12550 - 5000 = 7550 cents, shown as $75.50.
        for (int i = 0; i < 4; i++) ((NumberPicker) picker.findViewById(digits[i])).setValue(i == 0 ? 5 : 0);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("deposits").stream().anyMatch(d -> d.get("amount").getAsInt() == -5000), 10000));
        assertTrue(AppTest.waitFor(() -> "$75.50".equals(stash(activity).mBalanceTextView.getText().toString()), 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** The deposit picker of the bank's settings, rebuilt when the phone turns, still deposits the amount picked. */
    @Test
    public void theDepositPickerOutlivesARotation() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        // The bank is looked up in the app's cache by its type and id joined with a slash.
        WinkDevice bank = WinkDevice.retrieve("piggy_bank/" + DeviceScreens.newest("piggy_banks").get("object_id").getAsString());
        ActivityController<GenericFragmentWrapperActivity> settings = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                DeviceScreens.openSettings(bank).getIntent()).setup();
        // Presses the deposit row once the settings list has loaded, which opens the picker.
        RobotActivityTest.press(SettingsScreensTest.loaded(settings.get()), settings.get().getString(R.string.pf_deposit_label_usd));
        // Recreating takes the activity through destroy and create as a rotation does; the picker
        // must come back through the fragment manager under its tag.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        WithdrawPickerFragment picker = (WithdrawPickerFragment) settings.get().getSupportFragmentManager().findFragmentByTag("WithdrawPickerFragment");
        // Only the second wheel is set, to 5, and the deposit expected below is 500 cents.
        picker.mNumberPicker2.setValue(5);
        ((MaterialDialog) picker.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("deposits").stream().anyMatch(d -> d.get("amount").getAsInt() == 500), 10000));
    }

    /** The Porkfolio screen with the seeded bank, its stash (goal and withdrawal) slid in by the graph button. */
    static ControlScreenActivity openStash() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        ControlScreenActivity activity = DeviceScreens.open("piggy_bank");
        // Waits until the view exists and holds its bank, since the stash's buttons act on that
        // bank.
        assertTrue(AppTest.waitFor(() -> stash(activity) != null && stash(activity).mPiggyBank != null, 10000));
        stash(activity).mGraphButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the slide-in, after which its buttons answer
        return activity;
    }

    /**
     * Returns null until the view is in the window, which is what openStash waits on.
     */
    static PorkfolioView stash(ControlScreenActivity activity) {
        return ApplianceControlTest.find(activity.getWindow().getDecorView(), PorkfolioView.class);
    }
}
