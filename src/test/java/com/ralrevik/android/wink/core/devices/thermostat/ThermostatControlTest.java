package com.ralrevik.android.wink.core.devices.thermostat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.thermostat.view.ThermostatView;
import com.ralrevik.android.wink.core.ui.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ThermostatControlTest {
    @Test
    public void choosingHeatSendsTheModeToTheStandInAndShowsIt() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("thermostats").get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("thermostat");
        ThermostatView[] view = {null};
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof ThermostatDevicePagerFragment
                && (view[0] = find(activity.mDeviceFragment.getView())) != null && view[0].getThermostat() != null, 10000));
        assertEquals("cool_only", view[0].mMode);

        view[0].mSliderView.optionClicked(view[0].mModeOptions.indexOf("heat_only"));

        assertTrue(DeviceScreens.stored("thermostats", id, o -> "heat_only".equals(o.getAsJsonObject("last_reading").get("mode").getAsString())));
        assertTrue(AppTest.waitFor(() -> "heat_only".equals(find(activity.mDeviceFragment.getView()).mMode), 10000));
        SliderView slider = find(activity.mDeviceFragment.getView()).mSliderView; // the chosen word is drawn over its pill
        android.view.ViewGroup pillAndOptions = (android.view.ViewGroup) slider.mPillSelector.getParent();
        assertTrue(pillAndOptions.indexOfChild(slider.mPillSelector) < pillAndOptions.indexOfChild(slider.mOptionsLayout));
    }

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
