/*
 * Finds and joins a Wi-Fi network whose SSID contains a given prefix, then broadcasts the outcome.
 * onStartCommand reads the prefix and action from the start intent; STOP tears down, while any
 * other action resets per-run state, registers WifiRx for connectivity and scan-result broadcasts,
 * and starts a scan. On a match, connectToNetwork replaces saved configurations for that SSID,
 * adds a new one and switches to it. The receiver, the delayed reconnect and the start command all
 * run on the main thread and share the service's fields.
 */
package com.ralrevik.android.wink.core.util;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiConnectionService extends Service {

    public static final Logger log = LoggerFactory.getLogger(WifiConnectionService.class);
    /**
     * Matched anywhere in an SSID by contains, not only at its start. A null prefix makes findSSID
     * return null, so the search ends in SSID_NOT_FOUND.
     */
    public String mHubPrefix;
    public WifiRx mWifiRx = null;
    /**
     * Set once a matching SSID is found so that later scan broadcasts are ignored; it is cleared
     * on each new start.
     */
    public boolean mConnectionStart = false;
    public WifiManager mWifiManager;
    /**
     * Assigned only when the extra is present, so an intent without "wifi.action" reuses the
     * previous action. The initial null takes the connect path.
     */
    public Action mAction;
    /**
     * Stays -1 until addNetwork succeeds; WifiRx compares it with the current connection's id to
     * tell the hub network apart from any other network.
     */
    public int mNetworkId = -1;
    /**
     * Because this is null, connectToNetwork configures an open network with no key management.
     */
    public static final String HUB_NETWORK_PASSWORD = null;
    /**
     * Limits the CONNECTED broadcast to one per start and stops the delayed reconnect from firing
     * once connected.
     */
    public boolean mNotificationSent = false;
    /**
     * Counting the initial scan, up to 16 scan results are examined: counts 0 to 14 trigger
     * rescans, and at 15 SSID_NOT_FOUND is sent.
     */
    public int mRescanCount = 0;

    public enum Action {
        STOP,
        CONNECT
    }

    public enum Result {
        CONNECTED,
        SSID_NOT_FOUND
    }

    public class WifiRx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                final ConnectivityManager manager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                final NetworkInfo info = manager.getActiveNetworkInfo();
                final NetworkInfo.State state = info == null ? null : info.getState();
                log.debug("Network action " + state);
                // A disconnect, or a different network connecting first, falls through with no
                // effect.
                if (!mNotificationSent && info != null && state == NetworkInfo.State.CONNECTED) {
                    final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    final String ssid = wifiInfo.getSSID();
                    log.debug("connected to " + ssid);
                    // check if this the network we selected
                    if (mNetworkId == wifiInfo.getNetworkId()) {
                        log.debug("Connected to hub network!");
                        mNotificationSent = true;
                        handleResponseMessage(Result.CONNECTED);
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Once a connection has started, later scan broadcasts change nothing.
                if (!mConnectionStart) {
                    String hubSSID = findSSID(mHubPrefix);
                    if (hubSSID != null) {
                        log.debug("found hub -- " + hubSSID);
                        mConnectionStart = true;
                        connectToNetwork(hubSSID);
                    } else if (mRescanCount < 15 && mWifiManager != null) {
                        log.debug("rescan");
                        mRescanCount++;
                        mWifiManager.startScan();
                    } else {
                        log.debug("hub network not found, report failure");
                        handleResponseMessage(Result.SSID_NOT_FOUND);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns null if fine location permission is missing or the prefix is null. Sorting by level
     * in descending order makes the first match the strongest; for example, matches at -70 and -40
     * dBm return the -40 one.
     */
    public final String findSSID(final String prefix) {
        String bestSSID = null;
        if (prefix == null) {
            return bestSSID;
        }
        final int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            return bestSSID;
        }
        List<ScanResult> scanResults = mWifiManager.getScanResults();

        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(final ScanResult o1, final ScanResult o2) {
                return (o1.level < o2.level ? 1 : (o1.level == o2.level ? 0 : -1));
            }
        });

        for (ScanResult result : scanResults) {
            if (result != null && result.SSID != null && result.SSID.contains(prefix)) {
                return result.SSID;
            }
        }

        return bestSSID;
    }

    public final void handleResponseMessage(Result result) {
        Intent responseIntent = new Intent("com.winkapp.response_intent");
        responseIntent.putExtra("response_result", result);
        sendBroadcast(responseIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");
    }

    /**
     * START_NOT_STICKY means the system does not restart a killed service, so a lost search needs
     * a new start command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            mHubPrefix = extras.getString("wifi.prefix");
            if (extras.containsKey("wifi.action")) {
                mAction = (Action) extras.getSerializable("wifi.action");
            }
        }
        if (mAction == Action.STOP) {
            stop();
        } else {
            // Reset so that a repeated CONNECT start runs a fresh search with a full rescan
            // budget.
            mConnectionStart = false;
            mNotificationSent = false;
            mRescanCount = 0;
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Drops the previous run's receiver so that two receivers never handle the same
            // broadcasts.
            if (mWifiRx != null) {
                unregisterReceiver(mWifiRx);
            }
            mWifiRx = new WifiRx();
            registerReceiver(mWifiRx, wifiFilter);
            mWifiManager.startScan();
        }
        return START_NOT_STICKY;
    }

    public void stop() {
        // Set to null after unregistering, because unregisterReceiver throws for a receiver that
        // is not registered; a second stop then skips it.
        if (mWifiRx != null) {
            unregisterReceiver(mWifiRx);
            mWifiRx = null;
        }
        stopSelf();
    }

    /**
     * Saved entries for the SSID are removed first so the new configuration is the only one. The
     * SSID is then wrapped in quotes, as WifiConfiguration expects for a plain-text name.
     */
    public final void connectToNetwork(String ssid) {

        removeNetworkConfiguration(ssid);

        final WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";

        if (HUB_NETWORK_PASSWORD != null) {
            wifiConfig.preSharedKey = "\"" + HUB_NETWORK_PASSWORD + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        } else {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // Set highest priority
        wifiConfig.priority = 65535;

        // addNetwork returns -1 on failure, which leaves mNetworkId negative and skips the switch.
        mNetworkId = mWifiManager.addNetwork(wifiConfig);
        if (mNetworkId >= 0) {
            //disconnect from currently connected network if any
            log.debug("Connecting to hub network");
            connectToNetwork(mNetworkId);
        } else {
            log.debug("Error updating wifi config");
        }
    }

    /**
     * Matches by contains against saved SSIDs, which are stored in quotes, so a hub named Hub1
     * also removes a saved Hub10. A null list ends the method early.
     */
    public final void removeNetworkConfiguration(String ssid) {

        if (ssid == null) {
            return;
        }

        List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();

        if (configList == null) {
            return;
        }

        for (WifiConfiguration wificonfig : configList) {
            if (wificonfig.SSID != null && wificonfig.SSID.contains(ssid)) {
                mWifiManager.removeNetwork(wificonfig.networkId);
            }
        }
    }

    /**
     * Disconnects from the current network and enables the given one.
     */
    public void connectToNetwork(int netId) {
        // enableNetwork with true disables the other networks, so the device moves to this one
        // after the disconnect.
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(netId, true);
        // if don't get connection updates by 15 seconds then try reconnecting
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // Read when the timer fires 15000 ms later, so each call makes at most one
                // reconnect, and it is skipped if CONNECTED was already broadcast.
                if (!mNotificationSent) {
                    mWifiManager.reconnect();
                }
            }
        }, 15000);
    }

}
