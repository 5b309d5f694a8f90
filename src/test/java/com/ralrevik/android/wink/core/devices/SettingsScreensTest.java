package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        WinkCoreApplication app = (WinkCoreApplication) RuntimeEnvironment.getApplication();
        StringBuilder failures = new StringBuilder();
        for (WinkDevice device : WinkDevice.retrieveAllDevices()) {
            if ("canary".equals(device.getNavigationType()) && !(device instanceof Group)) continue; // its menu lists the location
            Bundle args = new Bundle();
            args.putString("object_key", device.getKey());
            args.putString("object_type", device.getNavigationType());
            try {
                GenericFragmentWrapperActivity a = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                        GenericFragmentWrapperActivity.getStartIntent(app, app.getSettingsFragment(device), args)).setup().get();
                DeviceSettingsFragment f = (DeviceSettingsFragment) a.mFragment;
                if (!AppTest.waitFor(() -> f.mAdapter != null, 5000)) failures.append(device.getKey()).append(": no device\n");
                for (int i = 0; f.mAdapter != null && i < f.mAdapter.getCount(); i++) f.mAdapter.getView(i, null, f.mListView);
            } catch (RuntimeException e) {
                failures.append(device.getKey()).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
