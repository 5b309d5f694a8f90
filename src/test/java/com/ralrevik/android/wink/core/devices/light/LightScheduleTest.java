package com.ralrevik.android.wink.core.devices.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LightScheduleTest {
    @Test
    public void flippingTheScheduleToggleDisablesTheRobotAtTheStandIn() {
        String id = DeviceScreens.schedule(DeviceScreens.subscribedUser(), "Kitchen light at 7",
                "DTSTART;TZID=UTC:20270101T070000\\nRRULE:FREQ=DAILY");
        // The side menu's schedule row: the schedule fragment of the screen's type, with its types.
        Bundle args = new Bundle();
        args.putString("object_type", "light_bulb");
        args.putString("navigation_type", "light_bulb");
        Intent intent = GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                ((WinkCoreApplication) RuntimeEnvironment.getApplication()).getScheduleFragmentClass("light_bulb"), args, null, true);
        GenericFragmentWrapperActivity activity = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, intent).setup().get();
        assertTrue(activity.mFragment instanceof LightScheduleFragment);
        SwitchListViewItem row = firstSwitch(((LightScheduleFragment) activity.mFragment).getListView());
        assertEquals("Kitchen light at 7", row.mTitle.getText().toString());
        assertTrue(row.mToggleButton.isChecked());

        row.mToggleButton.performClick();

        assertTrue(DeviceScreens.stored("robots", id, o -> !o.getAsJsonObject("desired_state").get("enabled").getAsBoolean()));
        assertFalse(firstSwitch(((LightScheduleFragment) activity.mFragment).getListView()).mToggleButton.isChecked());
    }

    static SwitchListViewItem firstSwitch(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row instanceof SwitchListViewItem) return (SwitchListViewItem) row;
        }
        return null;
    }
}
