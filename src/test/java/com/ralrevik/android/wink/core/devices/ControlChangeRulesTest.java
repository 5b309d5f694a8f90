/*
 * Checks, without any server, the rules by which control views build a device's desired state.
 * Each test parses a device from JSON, hands it to a view built on a themed context, and sets a
 * listener that keeps the element it receives in the sent array. It then calls the view's handler
 * directly and reads the desired state from what was kept. The cases cover filling in unreported
 * settings on power-on, a heater's set point, a fan switched off and on, and shades that snap to
 * open or closed.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ac.view.AcView;
import com.ralrevik.android.wink.core.devices.blind.view.BlindLayout;
import com.ralrevik.android.wink.core.devices.waterheater.view.WaterHeaterView;
import com.ralrevik.android.wink.core.ui.FanControlView;
import com.norrefen.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** How the control views turn a user's change into the desired state they hand on to be sent. */
@RunWith(AppTestRunner.class)
public class ControlChangeRulesTest {
    /**
     * The views are built on a context carrying the app theme, not on the bare application.
     */
    final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Wink);
    /**
     * A one-element array lets the listener lambdas store what is handed on; each call overwrites
     * it, so sent() reads the latest.
     */
    final CacheableApiElement[] sent = {null};

    /**
     * This is an unchecked cast to whatever type the caller assigns the result to; a wrong type
     * fails only where the result is used.
     */
    static <T> T device(String type, String json) {
        return (T) CacheableApiElement.fromJSON(json, type);
    }

    /**
     * Throws a NullPointerException if no listener has run yet, since sent[0] stays null until
     * then.
     */
    ObjectState sent() {
        return ((WinkDevice) sent[0]).getDesiredState();
    }

    @Test
    public void switchingOnFillsInTheSettingsTheDeviceHasNotReported() {
        AcView ac = new AcView(context);
        ac.setAirConditioner(device("air_conditioner", "{\"air_conditioner_id\":\"1\",\"last_reading\":{\"powered\":false}}"));
        ac.setStateListener(e -> sent[0] = e);
        ac.togglePowered();
        assertTrue(sent().getBooleanValue("powered"));
        // The device reported only powered, so the fan speed of 0.33 and the cool_only mode come
        // from the view's own defaults.
        assertEquals(0.33, sent().getDoubleValue("fan_speed"), 0);
        assertEquals("cool_only", sent().getStringValue("mode"));

        WaterHeaterView heater = new WaterHeaterView(context);
        heater.setWaterHeater(device("water_heater", "{\"water_heater_id\":\"2\",\"last_reading\":{\"powered\":false}}"));
        heater.setStateListener(e -> sent[0] = e);
        heater.togglePowered();
        // As with the air conditioner, the heater's mode and set point are filled in because the
        // reading lacked them.
        assertEquals("eco", sent().getStringValue("mode"));
        assertEquals(40.0, sent().getDoubleValue("set_point"), 0.01);
    }

    @Test
    public void aTargetForAHeaterReportingNoSetPointIsSent() {
        WaterHeaterView heater = new WaterHeaterView(context);
        heater.setWaterHeater(device("water_heater", "{\"water_heater_id\":\"6\",\"last_reading\":{\"powered\":true}}"));
        heater.setStateListener(e -> sent[0] = e);
        // The target goes through celsiusToPreferred, so the 40 °C asserted below holds whatever
        // unit the user prefers.
        heater.mTempControlView.mTempControlListener.onChangeTarget(TempUtil.celsiusToPreferred(40.0));
        assertEquals(40.0, sent().getDoubleValue("set_point"), 0.01);
    }

    @Test
    public void aFanTurnedOffKeepsItsSpeedAndASpeedTurnsItOn() {
        Fan fan = device("fan", "{\"fan_id\":\"3\",\"last_reading\":{\"powered\":true,\"mode\":\"high\"}}");
        FanControlView control = new FanControlView(context);
        control.configure(fan);
        control.setStateListener(e -> sent[0] = e);
        // Option 0 switches the fan off: powered is sent as false and no mode field is sent, so
        // the speed is not overwritten.
        control.mFanModeSliderView.optionClicked(0);
        assertFalse(sent().getBooleanValue("powered"));
        assertFalse(sent().hasField("mode"));
        // Option 5 turns the fan back on, and the mode is sent as auto.
        control.mFanModeSliderView.optionClicked(5);
        assertTrue(sent().getBooleanValue("powered"));
        assertEquals("auto", sent().getStringValue("mode"));
    }

    @Test
    public void aShadeThatCannotHoldAPositionSnapsToOpenOrClosed() {
        BlindLayout zwave = new BlindLayout(context);
        zwave.configure(device("shade", "{\"shade_id\":\"4\",\"radio_type\":\"zwave\",\"device_manufacturer\":\"somfy\"}"));
        zwave.setStateListener(e -> sent[0] = e);
        // This z-wave shade of this manufacturer is sent only 0.0 or 1.0: 63 becomes 1.0, and 49
        // below becomes 0.0.
        zwave.onPositionChanged(63);
        assertEquals(1.0, sent().getDoubleValue("position"), 0);
        zwave.onPositionChanged(49);
        assertEquals(0.0, sent().getDoubleValue("position"), 0);

        BlindLayout lutron = new BlindLayout(context);
        lutron.configure(device("shade", "{\"shade_id\":\"5\",\"radio_type\":\"lutron\"}"));
        lutron.setStateListener(e -> sent[0] = e);
        // The lutron shade keeps the exact position as a fraction: 63 becomes 0.63.
        lutron.onPositionChanged(63);
        assertEquals(0.63, sent().getDoubleValue("position"), 0.001);
    }
}
