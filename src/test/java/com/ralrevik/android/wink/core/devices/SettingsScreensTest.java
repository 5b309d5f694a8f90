package com.ralrevik.android.wink.core.devices;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void everySettingsScreenOpens() throws Exception {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        if (java.nio.file.Files.isDirectory(java.nio.file.Paths.get("stubs/server/devices"))) AppTest.server().seedDevices(uid, java.nio.file.Paths.get("stubs/server/devices"));
        AppTest.signInAndLoad(email);
        WinkCoreApplication app = (WinkCoreApplication) RuntimeEnvironment.getApplication();
        StringBuilder failures = new StringBuilder();
        for (WinkDevice device : WinkDevice.retrieveAllDevices()) {
            Bundle args = new Bundle();
            args.putString("object_key", device.getKey());
            args.putString("object_type", device.getNavigationType());
            Class c = app.getSettingsFragment(device);
            System.out.println("#### " + device.getKey() + " nav=" + device.getNavigationType() + " -> " + c.getSimpleName());
            try {
                GenericFragmentWrapperActivity a = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                        GenericFragmentWrapperActivity.getStartIntent(app, c, args)).setup().get();
                DeviceSettingsFragment f = (DeviceSettingsFragment) a.mFragment;
                AppTest.waitFor(() -> f.mAdapter != null, 5000);
                AppTest.settle(500);
                if (f.mAdapter == null) failures.append(device.getKey()).append(": no adapter\n");
                else for (int i = 0; i < f.mAdapter.getCount(); i++) {
                    print(f.mAdapter.getView(i, null, f.mListView), "  ");
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                failures.append(device.getKey()).append(": ").append(t).append('\n');
            }
        }
        System.out.println("FAILURES:\n" + failures);
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
