/*
 * Drives the light_bulb schedule screen and its event editor under Robolectric. open builds the
 * schedule screen from the application's schedule fragment class, and make walks the editor
 * through name, light, time and Done. DeviceScreens.back then returns to the list, and listed and
 * firstSwitch scan the list's adapter. Schedules are either seeded as robots with
 * DeviceScreens.schedule or made through make. Results are checked on the server's robots and on
 * the list, the week view or the open dialog.
 */
package com.ralrevik.android.wink.core.devices.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.core.BaseEditEventFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.OffsetEventActivityTest;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.schedule.ScheduleWeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LightScheduleTest {
    @Test
    public void flippingTheScheduleToggleDisablesTheRobotAtTheStandIn() {
        // Seeds a robot with this name and a daily recurrence for the new user, and keeps its id.
        String id = DeviceScreens.schedule(DeviceScreens.subscribedUser(), "Kitchen light at 7",
                "DTSTART;TZID=UTC:20270101T070000\\nRRULE:FREQ=DAILY");
        GenericFragmentWrapperActivity activity = open().get();
        // The first switch row is expected to be that schedule, shown as enabled.
        SwitchListViewItem row = firstSwitch(((LightScheduleFragment) activity.mFragment).getListView());
        assertEquals("Kitchen light at 7", row.mTitle.getText().toString());
        assertTrue(row.mToggleButton.isChecked());

        row.mToggleButton.performClick();

        // The robot's desired_state.enabled must become false on the server.
        assertTrue(DeviceScreens.stored("robots", id, o -> !o.getAsJsonObject("desired_state").get("enabled").getAsBoolean()));
        // The row is built again from the adapter, so the unchecked toggle reflects the updated
        // state and not the clicked view.
        assertFalse(firstSwitch(((LightScheduleFragment) activity.mFragment).getListView()).mToggleButton.isChecked());
    }

    @Test
    public void twoSchedulesMadeHereAreListedAndOneStaysListedOnceItIsAnOffsetEvent() {
        String email = DeviceScreens.subscribedUser();
        // A place of the user's for the sunset the edit picks (the time picker takes their first).
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // A geofence with a location and a radius of 250, stored under the user's id.
        AppTest.server().add("geofences", JsonParser.parseString("{\"name\":\"Home\",\"location\":\"1 Main St\","
                + "\"lat_lng\":[37.7749,-122.4194],\"radius\":250}").getAsJsonObject(), uid);
        // Refreshes until the app's geofence list is no longer empty.
        AppTest.refreshUntil(() -> !WinkGeofence.retrieveListFromProvider().isEmpty());
        ActivityController<GenericFragmentWrapperActivity> schedules = open();
        // Two schedules are made through the editor, at 19:30 and at 6:45.
        make(schedules, "Patio glow", 19, 30);
        make(schedules, "Hall at dawn", 6, 45);
        ListView list = ((LightScheduleFragment) schedules.get().mFragment).getListView();
        assertTrue(listed(list, "Patio glow") && listed(list, "Hall at dawn"));
        // Takes the first robot named Patio glow, whose recurrence is checked after the edit.
        String id = AppTest.server().objects("robots").stream().filter(r -> "Patio glow".equals(r.get("name").getAsString()))
                .findFirst().get().get("object_id").getAsString();

        RobotActivityTest.click((LightScheduleFragment) schedules.get().mFragment, "Patio glow"); // its editor
        // Builds the editor from the intent that clicking the row started.
        ActivityController<GenericFragmentWrapperActivity> editing = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(schedules.get()).getNextStartedActivity()).setup();
        // OffsetEventActivityTest.ninetyMinutesBeforeSunset sets the event's time, after which the
        // editor must finish.
        OffsetEventActivityTest.ninetyMinutesBeforeSunset(editing);
        assertTrue(AppTest.waitFor(editing.get()::isFinishing, 10000));
        // Returns to the schedule list, the same way make does.
        DeviceScreens.back(schedules, editing);

        // The first cause's recurrence must carry an offset of minus one hour thirty minutes, that
        // is ninety minutes before.
        assertTrue(AppTest.server().object("robots", id).getAsJsonArray("causes").get(0).getAsJsonObject()
                .get("recurrence").getAsString().contains("X-WINK-STSTART-OFFSET:-PT1H30M"));
        // The list is read again after returning, and both names must still be there, the edited
        // one included.
        list = ((LightScheduleFragment) schedules.get().mFragment).getListView();
        assertTrue(listed(list, "Patio glow") && listed(list, "Hall at dawn"));
    }

    @Test
    public void turningThePhoneWhileTheEventsDatePickerIsOpenKeepsTheEditor() {
        DeviceScreens.schedule(DeviceScreens.subscribedUser(), "Kitchen light at 7", "DTSTART;TZID=UTC:20270101T070000\\nRRULE:FREQ=DAILY");
        ActivityController<GenericFragmentWrapperActivity> schedules = open();
        RobotActivityTest.click((LightScheduleFragment) schedules.get().mFragment, "Kitchen light at 7");
        ActivityController<GenericFragmentWrapperActivity> editing = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(schedules.get()).getNextStartedActivity()).setup();
        // Clicking the date row must open a DatePickerDialog.
        RobotActivityTest.click((BaseEditEventFragment) editing.get().mFragment, editing.get().getString(R.string.date));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        editing.recreate(); // the phone is turned: the editor comes back
        // After recreation, the fragment must still be the editor.
        assertTrue(editing.get().mFragment instanceof BaseEditEventFragment);
    }

    /** A schedule at midnight sits at the top of today's column of the week, not at the bottom of the day. */
    @Test
    public void aScheduleAtMidnightIsDrawnAtTheTopOfTheWeek() {
        // DTSTART is midnight in the JVM's default time zone, the same zone the Calendar below
        // uses to pick today's column.
        DeviceScreens.schedule(DeviceScreens.subscribedUser(), "Night light",
                "DTSTART;TZID=" + java.util.TimeZone.getDefault().getID() + ":20260101T000000\\nRRULE:FREQ=DAILY");
        ScheduleWeekView week = ((LightScheduleFragment) open().get().mFragment).mScheduleWeekView;
        // Today's column is found by its tag, a CalendarDay built from today's DAY_OF_WEEK.
        android.widget.FrameLayout today = week.mEventsLayout.findViewWithTag(
                new CalendarDay(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK)));
        // The first event view's top margin gives its vertical place in the column.
        int top = ((android.view.ViewGroup.MarginLayoutParams) today.getChildAt(0).getLayoutParams()).topMargin;
        // The margin must lie in the top quarter. With a computed height of 2400 it must be below
        // 600, while a midnight drawn at the end of the day would sit near 2400.
        assertTrue(top + " of " + week.getComputedHeight(), top < week.getComputedHeight() / 4);
    }

    /** The schedule screen as the side menu's schedule row opens it: the fragment of the screen's type, with its types. */
    static ActivityController<GenericFragmentWrapperActivity> open() {
        // Both types are light_bulb; the fragment class itself comes from the application's
        // getScheduleFragmentClass.
        Bundle args = new Bundle();
        args.putString("object_type", "light_bulb");
        args.putString("navigation_type", "light_bulb");
        Intent intent = GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                ((WinkCoreApplication) RuntimeEnvironment.getApplication()).getScheduleFragmentClass("light_bulb"), args, null, true);
        // setup takes the activity through create, start and resume before the fragment is
        // checked.
        ActivityController<GenericFragmentWrapperActivity> screen = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, intent).setup();
        assertTrue(screen.get().mFragment instanceof LightScheduleFragment);
        return screen;
    }

    /** Add on the schedule screen, then in the event's editor a name, the Kitchen light, a time, Done; back to the list. */
    static void make(ActivityController<GenericFragmentWrapperActivity> schedules, String name, int hour, int minute) {
        // The add_event menu item starts the editor activity, which the next line picks up.
        shadowOf(schedules.get()).clickMenuItem(R.id.add_event);
        ActivityController<GenericFragmentWrapperActivity> editing = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                shadowOf(schedules.get()).getNextStartedActivity()).setup();
        BaseEditEventFragment event = (BaseEditEventFragment) editing.get().mFragment;
        RobotActivityTest.click(event, editing.get().getString(R.string.new_event));
        // Clicking new_event opens a MaterialDialog; its custom edit text takes the name, and the
        // positive button confirms it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dismissable_edit_text)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // make_this_happen opens a list on top of the editor, where the Kitchen light is picked
        // and confirmed with done.
        RobotActivityTest.click(event, editing.get().getString(R.string.make_this_happen));
        RobotActivityTest.click(RobotActivityTest.top(event), "Kitchen light");
        RobotActivityTest.done(RobotActivityTest.top(event));
        RobotActivityTest.click(event, editing.get().getString(R.string.time));
        SectionalListFragment time = RobotActivityTest.top(event);
        // Finds the TimePicker among the time screen's row views.
        TimePicker picker = (TimePicker) OffsetEventActivityTest.row(time, v -> v instanceof TimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Done is pressed on the time screen and then on the editor, which must then finish.
        RobotActivityTest.done(time);
        RobotActivityTest.done(event);
        assertTrue(AppTest.waitFor(editing.get()::isFinishing, 10000));
        // Back to the schedule list, so the next make or check starts there.
        DeviceScreens.back(schedules, editing);
    }

    /**
     * True once any row, built fresh from the adapter, shows the name; an empty list gives false.
     */
    static boolean listed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (RobotActivityTest.shows(list.getAdapter().getView(i, null, list), name)) return true;
        }
        return false;
    }

    /**
     * Returns the first row built as a SwitchListViewItem, or null when there is none; callers use
     * the result directly, so a list without switch rows fails them with a NullPointerException.
     */
    static SwitchListViewItem firstSwitch(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row instanceof SwitchListViewItem) return (SwitchListViewItem) row;
        }
        return null;
    }
}
