/*
 * Drives WifiConnectionService through the shadow Wi-Fi and connectivity managers, feeding it the
 * system broadcasts it waits for. The first test starts it with a name prefix and answers a scan
 * with two networks. It expects the network whose name starts with the prefix to be added and
 * enabled. Then it reports a Wi-Fi connection on that network id and expects the last broadcast to
 * be a CONNECTED response. The second test offers no matching network and checks that each start
 * command ends in exactly one not-found response. Both tests grant fine-location permission first.
 */
package com.ralrevik.android.wink.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(AppTestRunner.class)
public class WifiConnectionServiceTest {
    @Test
    public void aScanThatFindsTheHubsNetworkJoinsItAndTheConnectionIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        ShadowWifiManager shadowWifi = shadowOf(wifi);
        // the intent the hub's Wi-Fi settings screen sends for a Wink hub (WifiSettingsFragment.shareWifi)
        Robolectric.buildService(WifiConnectionService.class, new Intent(app, WifiConnectionService.class)
                .putExtra("wifi.prefix", "WINKHUB")).create().startCommand(0, 1);

        // The stronger network is listed first (-40 against -70), so the choice checked below is
        // made by name, not by signal.
        shadowWifi.setScanResults(new ArrayList<>(List.of(scan("Home", -40), scan("WINKHUB-12AB", -70))));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppTest.settle(100);
        // WifiConfiguration stores the SSID wrapped in double quotes; get() throws if the hub
        // network was never added.
        WifiConfiguration hub = wifi.getConfiguredNetworks().stream().filter(c -> "\"WINKHUB-12AB\"".equals(c.SSID)).findFirst().get();
        // The pair's first value is the id that was enabled, and the second is the flag passed to
        // enableNetwork alongside it.
        assertEquals(hub.networkId, (int) shadowWifi.getLastEnabledNetwork().first);
        assertTrue(shadowWifi.getLastEnabledNetwork().second);

        // the phone joins it: Wi-Fi connected on that network, and the system's network change broadcast
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // The connection is reported on the same network id as the configured hub entry, so the
        // service sees its own network joined.
        shadowOf(joined).setNetworkId(hub.networkId);
        shadowWifi.setConnectionInfo(joined);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.settle(100);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier broadcasts sent during the scan do not
        // matter.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("com.winkapp.response_intent", reply.getAction());
        assertEquals(WifiConnectionService.Result.CONNECTED, reply.getSerializableExtra("response_result"));
    }

    @Test
    public void connectingAgainAfterTheHubWasNotFoundScansAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only a network without the prefix is offered, so no scan can ever match.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(List.of(scan("Home", -40))));
        Intent connect = new Intent(app, WifiConnectionService.class).putExtra("wifi.prefix", "WINKHUB");
        ServiceController<WifiConnectionService> service = Robolectric.buildService(WifiConnectionService.class, connect)
                .create().startCommand(0, 1);
        AppTest.settle(100); // the first scan and 15 rescans, then one "not found"
        // Counts the broadcasts that carry a response_result extra; one means exactly one
        // not-found after the first start.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(r -> r.hasExtra("response_result")).count());

        // the user taps Connect now again (WifiSettingsFragment.shareWifi): 16 scans again, then one more "not found"
        service.withIntent(connect).startCommand(0, 2);
        AppTest.settle(100);
        // A count of two shows that the second start scanned again and replied, rather than being
        // ignored.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(r -> r.hasExtra("response_result")).count());
    }

    /**
     * Builds a bare ScanResult with only SSID and signal level set.
     */
    static ScanResult scan(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }
}
