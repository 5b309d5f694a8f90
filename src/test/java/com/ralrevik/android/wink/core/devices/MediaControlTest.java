/*
 * Drives the camera, doorbell and speaker control screens for devices seeded from
 * stubs/server/devices. Each test acts through view fields and checks the readings stored on the
 * test server and the refreshed views. Views are found with ApplianceControlTest.find, and lockRow
 * builds list rows from the adapter. id picks a record by name. The speaker tests first require
 * DeviceScreens.listening to report the "speaker-<id>" subscription, because they expect the page
 * to change after the server's side does.
 */
package com.ralrevik.android.wink.core.devices;

import static com.ralrevik.android.wink.core.devices.ApplianceControlTest.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.camera.view.CameraView;
import com.ralrevik.android.wink.core.devices.doorbell.DoorbellView;
import com.ralrevik.android.wink.core.devices.speaker.SpeakerView;
import com.ralrevik.android.wink.core.listviewitem.effect.LockListItem;
import com.ralrevik.android.wink.core.ui.ToggleSlider;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MediaControlTest {
    /** The camera's capture switch turns capturing off at the stand-in; the page then says so. */
    @Test
    public void theCameraSwitchTurnsCaptureOff() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = id("cameras", "Porch camera");
        ControlScreenActivity activity = DeviceScreens.open("camera");
        CameraView[] view = {null};
        // The switch must start checked, which means capturing, so that the click turns capture
        // off.
        assertTrue(AppTest.waitFor(() -> (view[0] = find(activity.getWindow().getDecorView(), CameraView.class)) != null
                && view[0].mSwitch.isChecked(), 10000));
        view[0].mSwitch.performClick();

        // The stored capturing_video reading must become false.
        assertTrue(DeviceScreens.stored("cameras", id, o -> !o.getAsJsonObject("last_reading").get("capturing_video").getAsBoolean()));
        String off = activity.getString(R.string.capture_off);
        assertTrue(AppTest.waitFor(() -> {
            CameraView v = find(activity.getWindow().getDecorView(), CameraView.class);
            // Capture off shows as the offline text, made visible and set to the capture_off
            // string, with the switch unchecked.
            return !v.mSwitch.isChecked() && v.mOfflineText.getVisibility() == View.VISIBLE && off.equals(v.mOfflineText.getText().toString());
        }, 10000));
    }

    /** The doorbell's page lists the user's locks: sliding one open unlocks it at the stand-in and on the page. */
    @Test
    public void theDoorbellPageUnlocksALock() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = DeviceScreens.newest("locks").get("object_id").getAsString();
        ControlScreenActivity activity = DeviceScreens.open("door_bell");
        LockListItem[] row = {null};
        // The lock row must exist and its lock must start locked.
        assertTrue(AppTest.waitFor(() -> (row[0] = lockRow(activity)) != null && row[0].mLockView.isLocked(), 10000));

        ToggleSlider slider = row[0].mLockView.mToggleSlider;
        // The touch begins one pixel inside the on knob; the slider wrapper's offset plus the
        // knob's offset converts the knob position into the slider's coordinates.
        float x = slider.mSliderWrapper.getLeft() + slider.mOnKnobLayout.getLeft() + 1;
        float y = slider.mSliderWrapper.getTop() + slider.mOnKnobLayout.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 300 ms later and 2000 pixels to the left of the down point, dragging
        // the knob all the way across in one move.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 2000, y, 0));

        assertTrue(DeviceScreens.stored("locks", id, o -> !o.getAsJsonObject("last_reading").get("locked").getAsBoolean()));
        // lockRow is called again on each poll, so the row is rebuilt from the adapter rather than
        // reused.
        assertTrue(AppTest.waitFor(() -> !lockRow(activity).mLockView.isLocked(), 10000));
    }

    /** The speaker's play button starts the paused track at the stand-in; the button then offers pause. */
    @Test
    public void theSpeakerPlayButtonStartsPlayback() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = id("speakers", "Kitchen speaker");
        ControlScreenActivity activity = DeviceScreens.open("sonos_household");
        SpeakerView[] view = {null};
        assertTrue(AppTest.waitFor(() -> (view[0] = find(activity.getWindow().getDecorView(), SpeakerView.class)) != null
                && view[0].mSpeaker != null, 10000));
        // Listening must be in place before the click, so that the playing state the server keeps
        // can reach the page.
        assertTrue(DeviceScreens.listening("speaker-" + id)); // the page shows what the speaker reports back
        view[0].mPlaySongImageView.performClick();

        assertTrue(DeviceScreens.stored("speakers", id, o -> "playing".equals(o.getAsJsonObject("last_reading").get("playback_state").getAsString())));
        // The play button must switch to a drawable created from ic_speaker_pause.
        assertTrue(DeviceScreens.shown(() -> shadowOf(find(activity.getWindow().getDecorView(), SpeakerView.class)
                .mPlaySongImageView.getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_pause));
    }

    /** A speaker that stops leading its group (joined to another's) loses its page once the stand-in reports it. */
    @Test
    public void aSpeakerNoLongerLeadingItsGroupLeavesThePager() {
        DeviceScreens.subscribedUser(Paths.get("stubs/server/devices"));
        String id = id("speakers", "Kitchen speaker");
        ControlScreenActivity activity = DeviceScreens.open("sonos_household");
        assertTrue(AppTest.waitFor(() -> find(activity.getWindow().getDecorView(), SpeakerView.class) != null, 10000));
        assertTrue(DeviceScreens.listening("speaker-" + id));

        // The server reports is_group_coordinator as false for the speaker, and the pager must
        // then hold no SpeakerView.
        AppTest.server().report("speakers", id, JsonParser.parseString("{\"is_group_coordinator\":false}").getAsJsonObject());
        assertTrue(AppTest.waitFor(() -> find(activity.getWindow().getDecorView(), SpeakerView.class) == null, 10000));
    }

    /**
     * Returns the object_id of the last record in stream order whose name matches; get() throws,
     * failing the test, when no record matches.
     */
    static String id(String collection, String name) {
        return AppTest.server().objects(collection).stream().filter(o -> name.equals(o.get("name").getAsString()))
                .reduce((a, b) -> b).get().get("object_id").getAsString();
    }

    /** The first lock row of the doorbell page's list, from its adapter (the list may not be laid out). */
    static LockListItem lockRow(ControlScreenActivity activity) {
        DoorbellView page = find(activity.getWindow().getDecorView(), DoorbellView.class);
        ListView list = page == null ? null : find(page, ListView.class);
        // A missing page, list or adapter ends the loop and the method returns null; rows whose
        // lock view has no mLock yet are skipped.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof LockListItem && ((LockListItem) row).mLockView.mLock != null) return (LockListItem) row;
        }
        return null;
    }
}
