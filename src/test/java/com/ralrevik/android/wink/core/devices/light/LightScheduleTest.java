package com.ralrevik.android.wink.core.devices.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LightScheduleTest {
    @Test
    public void flippingTheScheduleToggleDisablesTheRobotAtTheStandIn() {
        String email = DeviceScreens.subscribedUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String light = DeviceScreens.newest("light_bulbs").get("object_id").getAsString();
        String id = AppTest.server().add("robots", JsonParser.parseString("{\"name\":\"Kitchen light at 7\","
                + "\"automation_mode\":\"schedule\",\"desired_state\":{\"enabled\":true},\"causes\":[{\"recurrence\":"
                + "\"DTSTART;TZID=UTC:20270101T070000\\nRRULE:FREQ=DAILY\"}],\"effects\":[{\"scene\":{\"members\":"
                + "[{\"object_type\":\"light_bulb\",\"object_id\":\"" + light + "\",\"desired_state\":{\"powered\":true}}]}}]}")
                .getAsJsonObject(), uid).get("object_id").getAsString();
        for (int i = 0; i < 10 && !AppTest.waitFor(() -> Robot.retrieveAll().stream().anyMatch(r -> id.equals(r.getId())), 1500); i++) {
            EventBus.getDefault().post(new RequestRefreshEvent()); // the robot joins the app's cache
        }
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
