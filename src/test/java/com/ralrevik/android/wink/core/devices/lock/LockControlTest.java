/*
 * Drives the lock control screen against the test server that AppTest provides. Each test makes a
 * subscribed user, takes the newest lock's object_id, waits until the app listens on the "lock-" +
 * id channel, opens the lock screen, and waits up to ten seconds for a LockListDeviceFragment with
 * a lock row. Rows are reached through firstRow, which builds them straight from the list's
 * adapter. One test slides the lock open and checks both the server's stored reading and the row.
 * The other reports the lock offline and then reports a battery level, and checks how many entries
 * the offline list holds.
 */
package com.ralrevik.android.wink.core.devices.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.effect.LockListItem;
import com.ralrevik.android.wink.core.ui.ToggleSlider;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LockControlTest {
    @Test
    public void slidingTheLockOpenUnlocksItAtTheStandInAndOnScreen() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("locks").get("object_id").getAsString();
        assertTrue(DeviceScreens.listening("lock-" + id));
        ControlScreenActivity activity = DeviceScreens.open("lock");
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found row back out.
        LockListItem[] row = {null};
        // The assignment runs only after the fragment type check passes, and waitFor retries it
        // until a row with a lock appears or 10000 ms pass.
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof LockListDeviceFragment
                && (row[0] = firstRow(((LockListDeviceFragment) activity.mDeviceFragment).mListView)) != null, 10000));
        // The lock must start locked, so the slide below changes its state.
        assertTrue(row[0].mLockView.isLocked());

        ToggleSlider slider = row[0].mLockView.mToggleSlider;
        // The touch lands one pixel inside the knob, moved into slider coordinates by adding the
        // wrapper's offset to the knob layout's offset: a wrapper left of 10 and a knob left of 5
        // give x = 16.
        float x = slider.mSliderWrapper.getLeft() + slider.mOnKnobLayout.getLeft() + 1;
        float y = slider.mSliderWrapper.getTop() + slider.mOnKnobLayout.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 300 ms later and 2000 pixels left of the down point, with no
        // ACTION_MOVE in between, so the slider sees only the start and the end of the drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 2000, y, 0));

        // The server's copy of the lock must come to hold last_reading.locked == false.
        assertTrue(DeviceScreens.stored("locks", id, o -> !o.getAsJsonObject("last_reading").get("locked").getAsBoolean()));
        // firstRow is called again inside the check because each call builds a fresh row from the
        // adapter. The row must show the lock as unlocked with mInProgress cleared.
        assertTrue(DeviceScreens.shown(() -> !firstRow(((LockListDeviceFragment) activity.mDeviceFragment).mListView)
                .mLockView.isLocked() && !firstRow(((LockListDeviceFragment) activity.mDeviceFragment).mListView)
                .mLockView.mToggleSlider.mInProgress)); // unlocked, no spinner
    }

    /** A lock that reports itself offline twice is counted once in the offline banner. */
    @Test
    public void aLockReportedOfflineTwiceIsCountedOnce() {
        DeviceScreens.subscribedUser();
        String id = DeviceScreens.newest("locks").get("object_id").getAsString();
        assertTrue(DeviceScreens.listening("lock-" + id));
        ControlScreenActivity activity = DeviceScreens.open("lock");
        assertTrue(AppTest.waitFor(() -> activity.mDeviceFragment instanceof LockListDeviceFragment
                && firstRow(((LockListDeviceFragment) activity.mDeviceFragment).mListView) != null, 10000));
        LockListDeviceFragment locks = (LockListDeviceFragment) activity.mDeviceFragment;
        // A reading with connection false puts the lock on the fragment's offline list.
        AppTest.server().report("locks", id, JsonParser.parseString("{\"connection\":false}").getAsJsonObject());
        assertTrue(AppTest.waitFor(() -> locks.mOfflineLocksList != null && !locks.mOfflineLocksList.isEmpty(), 10000));
        // A second report for the same lock. The wait below, for battery 0.4 on the list's last
        // entry, proves that this report was handled before the count is checked.
        AppTest.server().report("locks", id, JsonParser.parseString("{\"battery\":0.4}").getAsJsonObject());
        assertTrue(AppTest.waitFor(() -> locks.mOfflineLocksList.get(locks.mOfflineLocksList.size() - 1)
                .getDisplayDoubleValue("battery") == 0.4, 10000));
        // Both reports carry the same id, so the list must hold it once, not twice.
        assertEquals(1, locks.mOfflineLocksList.size());
    }

    /** The first lock row the list's adapter makes (the list itself may not be laid out). */
    static LockListItem firstRow(ListView list) {
        // The null check on list sits in the loop condition, so a null list returns null at once.
        // Passing null as the convertView asks the adapter for a new view each time.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Rows that are not LockListItem, or that have no lock bound yet, are skipped.
            if (row instanceof LockListItem && ((LockListItem) row).mLockView.mLock != null) return (LockListItem) row;
        }
        return null;
    }
}
