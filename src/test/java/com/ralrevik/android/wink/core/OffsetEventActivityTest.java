/*
 * Drives the event editor and OffsetEventActivity through their list rows and number pickers as a
 * person would. The first test schedules a sunset event and opens BaseEditEventFragment in
 * GenericFragmentWrapperActivity. It sets 1 h 30 min before sunset, then checks that the stored
 * recurrence gains the offset line and that the time row reads before sunset. The second test
 * opens the picker with an offset in its extras, checks that the pickers start there, and checks
 * that cancel returns RESULT_CANCELED. tap, row and find search a SectionalListFragment's adapter
 * views depth-first, and enter types into a NumberPicker's text field.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.TimeRestrictionSelectorSettingFragment;
import com.ralrevik.android.wink.core.listviewitem.TimerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class OffsetEventActivityTest {
    @Test
    public void anOffsetPickedForASunsetEventIsSavedWithTheEventAndShown() {
        // The X-WINK-STSTART line ties the start to sunset. The escaped \n separates the lines
        // within the stored recurrence string.
        String id = DeviceScreens.schedule(DeviceScreens.subscribedUser(), "Porch at sunset",
                "DTSTART;TZID=UTC:20270101T180000\\nX-WINK-STSTART:sunset;37.774900;-122.419400\\nRRULE:FREQ=DAILY");
        // The schedule's row opens the event's editor (BaseScheduleFragment.showEditRobotActivity).
        Bundle args = new Bundle();
        args.putString("object_id", id);
        args.putString("object_type", "light_bulb");
        args.putString("navigation_type", "light_bulb");
        // The args name the schedule and its device type, and setup brings the wrapper activity up
        // to resumed.
        ActivityController<GenericFragmentWrapperActivity> editing = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                GenericFragmentWrapperActivity.getStartIntent(RuntimeEnvironment.getApplication(), BaseEditEventFragment.class, args, null, false)).setup();
        ninetyMinutesBeforeSunset(editing);
        GenericFragmentWrapperActivity edit = editing.get();
        BaseEditEventFragment event = (BaseEditEventFragment) edit.mFragment;

        // -PT1H30M is an ISO-8601 duration with a minus sign: hour 1 and minute 30 from the
        // pickers, with the minus for before.
        assertTrue(DeviceScreens.stored("robots", id, o -> o.getAsJsonArray("causes").get(0).getAsJsonObject()
                .get("recurrence").getAsString().contains("X-WINK-STSTART-OFFSET:-PT1H30M")));
        // The time row is the TextView whose text ends with the sunset string, and it must also
        // contain the before string.
        String shown = ((TextView) row(event, v -> v instanceof TextView && ((TextView) v).getText().toString()
                .endsWith(edit.getString(R.string.sunset)))).getText().toString();
        assertTrue(shown, shown.contains(edit.getString(R.string.before)));
    }

    /**
     * In an event's editor, as a person does: the time row, sunset, its before/after row, 1 h 30 min
     * before in OffsetEventActivity, back to the time (which shows "before"), Done there and in the editor.
     */
    public static void ninetyMinutesBeforeSunset(ActivityController<GenericFragmentWrapperActivity> editing) {
        GenericFragmentWrapperActivity edit = editing.get();
        BaseEditEventFragment event = (BaseEditEventFragment) edit.mFragment;
        tap(event, edit.getString(R.string.time));
        AppTest.settle(300);
        // The time selector is a child fragment tagged SLIDER, looked up after the time row's tap
        // and a settle.
        TimeRestrictionSelectorSettingFragment time = (TimeRestrictionSelectorSettingFragment) event.getChildFragmentManager().findFragmentByTag("SLIDER");
        tap(time, edit.getString(R.string.sunset));
        tap(time, edit.getString(R.string.before_after_optional));

        // The before/after row asks for OffsetEventActivity for a result. Robolectric records that
        // request without launching it, so the activity is built from the recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(OffsetEventActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<OffsetEventActivity> picking = Robolectric.buildActivity(OffsetEventActivity.class, asked.intent).setup();
        OffsetEventActivity offset = picking.get();
        AppTest.settle(300);
        // The picker fragment is taken as the first fragment of the offset activity.
        OffsetEventActivity.OffsetFragment picker = (OffsetEventActivity.OffsetFragment) offset.getSupportFragmentManager().getFragments().get(0);
        TimerListViewItem row = (TimerListViewItem) row(picker, v -> v instanceof TimerListViewItem);
        enter(row.mBeforeAfterPicker, "0"); // before (Robolectric's picker shows the values' numbers)
        // Hour 1 and minute 30 with before give the -PT1H30M checked in the test above.
        enter(row.mHourPicker, "1");
        enter(row.mMinPicker, "30");
        // The right action bar button is Done; the second test uses the left one to cancel.
        picker.mActionBar.mRight.performClick();

        assertTrue(offset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offset).getResultCode());
        // Returns from the picker to the editor. The check below shows that the chosen offset
        // reached the time selector as before.
        DeviceScreens.back(editing, picking);
        AppTest.settle(300);
        assertTrue(row(time, v -> v instanceof TextView && offset.getString(R.string.before).contentEquals(((TextView) v).getText())) != null);
        // Done is pressed on the time selector and then on the editor; the stored recurrence
        // checked by the first test is read only after both.
        time.mActionBar.mRight.performClick();
        AppTest.settle(300);
        event.mActionBar.mRight.performClick();
    }

    /** The picker opens on the offset it is given; cancelling hands back nothing. */
    @Test
    public void thePickerStartsOnTheGivenOffsetAndCancelReturnsNone() {
        // Asks for 2 h 15 min with negative true, which must show as before.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffsetEventActivity.class)
                .putExtra("extra_hour", 2).putExtra("extra_minute", 15).putExtra("extra_negative", true);
        OffsetEventActivity offset = Robolectric.buildActivity(OffsetEventActivity.class, intent).setup().get();
        AppTest.settle(300);
        OffsetEventActivity.OffsetFragment picker = (OffsetEventActivity.OffsetFragment) offset.getSupportFragmentManager().getFragments().get(0);
        TimerListViewItem row = (TimerListViewItem) row(picker, v -> v instanceof TimerListViewItem);
        assertEquals(2, row.mHourPicker.getValue());
        assertEquals(15, row.mMinPicker.getValue());
        assertTrue(row.getIsBefore());
        picker.mActionBar.mLeft.performClick();
        assertTrue(offset.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offset).getResultCode());
    }

    /** What a person types into a picker's field, taken when the field loses focus. */
    static void enter(NumberPicker picker, String text) {
        EditText field = (EditText) find(picker, v -> v instanceof EditText);
        field.setText(text);
        // setText alone is followed by calling the field's own focus listener with hasFocus false,
        // the same as leaving the field.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    /**
     * Builds each row's view fresh from the adapter with no view to reuse. It clicks the first row
     * whose subtree holds a TextView with exactly this text, passing i as both position and id. If
     * no row matches, it throws an AssertionError naming the text.
     */
    static void tap(SectionalListFragment f, String text) {
        for (int i = 0; i < f.mAdapter.getCount(); i++) {
            View v = f.mAdapter.getView(i, null, f.mListView);
            if (find(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText())) != null) {
                f.mListView.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first view that passes the test, searching rows in adapter order and each row
     * depth-first, or null if none does; callers cast the result or check it for null.
     */
    public static View row(SectionalListFragment f, java.util.function.Predicate<View> test) {
        for (int i = 0; i < f.mAdapter.getCount(); i++) {
            View found = find(f.mAdapter.getView(i, null, f.mListView), test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first in pre-order, testing the view itself before its children. For a view that is
     * not a ViewGroup, the loop's condition fails at once and only the view itself is tested.
     */
    static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
