package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
    /** Each device's settings, opened as the control screens' side menu opens them, gets its device and lists its rows. */
    @Test
    public void everyDevicesSettingsScreenOpens() throws Exception {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().seedDevices(uid, Paths.get("stubs/server/devices"));
        AppTest.signInAndLoad(email);
        StringBuilder failures = new StringBuilder();
        for (WinkDevice device : WinkDevice.retrieveAllDevices()) {
            if ("canary".equals(device.getNavigationType()) && !(device instanceof Group)) continue; // its menu lists the location
            try {
                GenericFragmentWrapperActivity a = DeviceScreens.openSettings(device);
                DeviceSettingsFragment f = (DeviceSettingsFragment) a.mFragment;
                if (!AppTest.waitFor(() -> f.mAdapter != null, 5000)) failures.append(device.getKey()).append(": no device\n");
                for (int i = 0; f.mAdapter != null && i < f.mAdapter.getCount(); i++) f.mAdapter.getView(i, null, f.mListView);
            } catch (RuntimeException e) {
                failures.append(device.getKey()).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    // What the settings tests next to this one share (each in its own class: the app's stored cache and screens outlive a test).

    /** A subscriber holding the devices that these seed files (arrays of device specs) describe. */
    public static void userWith(String... specs) throws java.io.IOException {
        Path dir = Files.createTempDirectory("devices");
        for (int i = 0; i < specs.length; i++) Files.write(dir.resolve(i + ".json"), specs[i].getBytes(StandardCharsets.UTF_8));
        DeviceScreens.subscribedUser(dir);
    }

    public static SectionalListFragment loaded(GenericFragmentWrapperActivity activity) {
        SectionalListFragment f = (SectionalListFragment) activity.mFragment;
        assertTrue(AppTest.waitFor(() -> f.mAdapter != null, 10000));
        AppTest.settle(300);
        return f;
    }

    /** Whether one of the screen's rows shows all these texts. */
    public static boolean shows(SectionalListFragment f, String... texts) {
        ListView rows = f.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (java.util.Arrays.stream(texts).allMatch(t -> RobotActivityTest.shows(row, t))) return true;
        }
        return false;
    }
}
