/*
 * Starts a local PlusboxServer for device serial-42 and points Connection at it through the
 * plusbox.url system property. Connection then provisions the device with a network name,
 * passphrase and token, and the assertions read what the stub received. Each test clears the
 * property and stops the stub in a finally block, so later tests do not reach a stopped server.
 */
package com.ralrevik.android.wink.core.external.plusbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.BaseResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlusboxServer;

@RunWith(AppTestRunner.class)
public class ConnectionTest {
    @Test
    public void provisionDeviceSetsTheChosenNetworkThenTheToken() throws Exception {
        PlusboxServer device = PlusboxServer.start("serial-42", "Neighbour", "WPA2", "Home & Co", "WPA2");
        System.setProperty("plusbox.url", device.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // 0 means no answer yet, 1 success and -1 failure. An array is used because the
            // anonymous handler cannot assign a local variable.
            int[] result = {0};
            new Connection(app, "serial-42").provisionDevice(app, "Home & Co", "wifi secret", "apt-token-1",
                    new BaseResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            result[0] = 1;
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            result[0] = -1;
                        }
                    });
            assertTrue(AppTest.waitFor(() -> result[0] != 0, 10000));
            assertEquals(1, result[0]);
            // The network name, which contains a space and an ampersand, the passphrase and the
            // token must all reach the device unchanged.
            assertEquals("Home & Co", device.ssid);
            assertEquals("wifi secret", device.passphrase);
            assertEquals("apt-token-1", device.apt);
        } finally {
            System.clearProperty("plusbox.url");
            device.stop();
        }
    }

    @Test
    public void aCyrillicNetworkAndPassphraseReachTheDeviceIntact() throws Exception {
        PlusboxServer device = PlusboxServer.start("serial-42", "Дача", "WPA2");
        System.setProperty("plusbox.url", device.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A default BaseResponseHandler is passed, so completion is detected by the token
            // arriving at the stub rather than by a callback.
            new Connection(app, "serial-42").provisionDevice(app, "Дача", "пароль", "apt-token-2", new BaseResponseHandler());
            assertTrue(AppTest.waitFor(() -> "apt-token-2".equals(device.apt), 10000));
            // The Cyrillic passphrase must arrive as the same characters, unaltered by encoding.
            assertEquals("пароль", device.passphrase);
        } finally {
            System.clearProperty("plusbox.url");
            device.stop();
        }
    }
}
