/*
 * Drives the thermostat control screen's mode slider and the temperature alerts settings screen.
 * The mode test finds the ThermostatView anywhere in the fragment's view tree with find, picks
 * heat_only on its slider, and checks the server's reading, the view's mode and how the pill and
 * the option labels are stacked. The alert tests start from alertsSwitchedOn, which opens the
 * newest thermostat's settings, enters Temperature alerts and switches alerts on without saving.
 * One test saves with the network off and then again with it on; the other sends a new temperature
 * while the alerts are being edited. Rows are tapped through RobotActivityTest's helpers, and
 * screens are loaded through SettingsScreensTest.loaded.
 */
package com.ralrevik.android.wink.core.devices.thermostat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.SettingsScreensTest;
import com.ralrevik.android.wink.core.devices.thermostat.settings.ThermostatTemperatureAlertFragment;
import com.ralrevik.android.wink.core.devices.thermostat.view.ThermostatView;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.ui.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ThermostatControlTest {
    @Test
    public void choosingHeatSendsTheModeToTheStandInAndShowsIt() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("thermostats").get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("thermostat");
        ThermostatView[] view = {null};
        // The array hands the found view out of the lambda. The wait also needs the view to have
        // its thermostat, so mMode holds real data.
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof ThermostatDevicePagerFragment
                && (view[0] = find(activity.mDeviceFragment.getView())) != null && view[0].getThermostat() != null, 10000));
        // The thermostat starts in cool_only, so choosing heat_only is a change.
        assertEquals("cool_only", view[0].mMode);

        // optionClicked takes the option's position in mModeOptions, as a tap on that option
        // would.
        view[0].mSliderView.optionClicked(view[0].mModeOptions.indexOf("heat_only"));

        // The server's copy must come to hold last_reading.mode == heat_only.
        assertTrue(DeviceScreens.stored("thermostats", id, o -> "heat_only".equals(o.getAsJsonObject("last_reading").get("mode").getAsString())));
        assertTrue(AppTest.waitFor(() -> "heat_only".equals(find(activity.mDeviceFragment.getView()).mMode), 10000));
        SliderView slider = find(activity.mDeviceFragment.getView()).mSliderView; // the chosen word is drawn over its pill
        android.view.ViewGroup pillAndOptions = (android.view.ViewGroup) slider.mPillSelector.getParent();
        // The pill must come before the options among their parent's children, because children
        // are drawn in order and later ones are drawn over earlier ones.
        assertTrue(pillAndOptions.indexOfChild(slider.mPillSelector) < pillAndOptions.indexOfChild(slider.mOptionsLayout));
    }

    /** Temperature alerts saved with no network: Cancel and Done come back, and Done again stores the chosen 86 °F as 30 °C. */
    @Test
    public void temperatureAlertsThatFailToSaveCanBeSavedAgain() throws Exception {
        ThermostatTemperatureAlertFragment alerts = alertsSwitchedOn();
        String id = DeviceScreens.newest("thermostats").get("object_id").getAsString();
        // With the network off, Done fails. The wait allows up to 30 s for the action bar's left
        // and right buttons to show again and its progress to hide.
        AppTest.withoutNetwork(() -> {
            RobotActivityTest.done(alerts);
            assertTrue(AppTest.waitFor(() -> alerts.mActionBar.mLeft.isShown() && alerts.mActionBar.mRight.isShown()
                    && !alerts.mActionBar.mProgress.isShown(), 30000));
        });
        // With the network back, Done must save and finish the screen.
        RobotActivityTest.done(alerts);
        assertTrue(AppTest.waitFor(alerts.getActivity()::isFinishing, 10000));
        // Looks for a saved robot whose JSON mentions the thermostat id and whose first cause is
        // "> 30" within 0.1: 86 °F is (86 − 32) × 5 / 9 = 30 °C.
        assertTrue(AppTest.server().objects("robots").stream().anyMatch(r -> r.toString().contains("\"" + id + "\"")
                && ">".equals(r.getAsJsonArray("causes").get(0).getAsJsonObject().get("operator").getAsString())
                && Math.abs(r.getAsJsonArray("causes").get(0).getAsJsonObject().get("value").getAsDouble() - 30) < 0.1));
    }

    /** A new temperature reported while the user edits the alerts: the alerts the user switched on stay on. */
    @Test
    public void temperatureAlertsSwitchedOnStayOnWhenTheThermostatReports() {
        ThermostatTemperatureAlertFragment alerts = alertsSwitchedOn();
        String id = DeviceScreens.newest("thermostats").get("object_id").getAsString();
        // The report below reaches the screen only over the thermostat's channel, so the test
        // waits until the app listens on it.
        assertTrue(DeviceScreens.listening("thermostat-" + id));
        AppTest.server().report("thermostats", id, com.google.gson.JsonParser.parseString("{\"temperature\":22.5}").getAsJsonObject());
        // 22.5 comes back unchanged, so an exact comparison works here.
        assertTrue(AppTest.waitFor(() -> alerts.getThermostat().getDisplayDoubleValue("temperature") == 22.5, 10000));
        // The alerts switched on before the reading arrived must still be on.
        assertTrue(alerts.isTemperatureAlertsEnabled());
    }

    /** A subscribed user's thermostat: its settings, Temperature alerts, and the alerts switched on (not saved yet). */
    static ThermostatTemperatureAlertFragment alertsSwitchedOn() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("thermostats").get("object_id").getAsString();
        // Settings open for the cached device keyed "thermostat/" + id.
        GenericFragmentWrapperActivity settings = DeviceScreens.openSettings(WinkDevice.retrieve("thermostat/" + id));
        RobotActivityTest.click(SettingsScreensTest.loaded(settings), settings.getString(R.string.temperature_alerts));
        // The alerts screen is built from the intent that the Temperature alerts click started
        // from settings.
        ThermostatTemperatureAlertFragment alerts = (ThermostatTemperatureAlertFragment) SettingsScreensTest.loaded(Robolectric.buildActivity(
                GenericFragmentWrapperActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get());
        // press taps the switch in the enable row; nothing is saved until Done.
        RobotActivityTest.press(alerts, settings.getString(R.string.enable_temperature_alerts));
        return alerts;
    }

    /**
     * Searches depth-first and returns the first ThermostatView found, or null.
     */
    static ThermostatView find(android.view.View v) {
        if (v instanceof ThermostatView) return (ThermostatView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ThermostatView t = find(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
