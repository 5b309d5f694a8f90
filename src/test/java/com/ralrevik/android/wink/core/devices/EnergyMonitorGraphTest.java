package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.github.mikephil.charting.charts.LineChart;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.devices.energymonitor.EnergyMonitorGraphFragment;
import com.ralrevik.android.wink.core.devices.energymonitor.EnergyMonitorView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A class of its own: after another test in the same JVM, the energy screen can show that test's cached list. */
@RunWith(AppTestRunner.class)
public class EnergyMonitorGraphTest {
    /** Tapping the energy card opens its graphs, whose realtime chart, laid out, draws a reading the stand-in's meter publishes. */
    @Test
    public void theEnergyCardOpensTheRealtimeChartWithAReadingFromTheStandIn() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        ControlScreenActivity energy = DeviceScreens.open("energy_monitor");
        EnergyMonitorView[] card = {null};
        assertTrue(AppTest.waitFor(() -> (card[0] = ApplianceControlTest.find(energy.getWindow().getDecorView(), EnergyMonitorView.class)) != null, 20000));
        card[0].performClick();
        GenericFragmentWrapperActivity graphs = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(energy).getNextStartedActivity()).setup().get();
        EnergyMonitorGraphFragment fragment = (EnergyMonitorGraphFragment) graphs.mFragment;
        fragment.mTabLayout.getTabAt(0).select(); // the realtime tab
        LineChart chart = fragment.mRealTimeChart;
        assertTrue(AppTest.waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() > 0, 20000));
        assertEquals(850f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01f); // the meter's 0.85 kW
        assertTrue(DeviceScreens.shown(() -> chart.isShown() && chart.getHeight() > 0)); // laid out on the next frame
    }
}
