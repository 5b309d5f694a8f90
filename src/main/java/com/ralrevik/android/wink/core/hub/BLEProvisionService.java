/*
 * Finds a hub over Bluetooth LE and swaps newline-terminated JSON messages with it. startScan or
 * startScanForWifiChange sets the target and calls scan, which filters on SERVICE_UUID and an
 * optional address and gives up after SCAN_TIMEOUT_MS. The first result stops the scan and opens a
 * GATT link. Discovery and the notification descriptor write lead to onReady. Requests built by
 * request() go out through send(). Reply bytes collect in mIncoming until a newline, and each
 * complete line is handed to onMessage on the main thread, where it updates mBundleId or
 * mWifiNetworks and posts events. mGatt and mRequestCharacteristic are shared by all of these and
 * are cleared together whenever the link ends.
 */
package com.ralrevik.android.wink.core.hub;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.BLEStatusEvent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound service that finds a hub over Bluetooth LE and exchanges newline-terminated JSON messages
 * with it: requests are written to the hub's request characteristic and replies arrive as
 * notifications on its response characteristic. Progress is posted on the default EventBus as
 * BLEStatusEvents.
 */
@SuppressLint("MissingPermission")
public class BLEProvisionService extends Service {
    public static final Logger log = LoggerFactory.getLogger(BLEProvisionService.class);

    /**
     * The hub is found by advertising this service, and the two characteristics below carry
     * requests to it and replies from it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("8a5e0c1d-3f3c-4d7a-9a55-4f1b2a6c0001");
    public static final UUID REQUEST_UUID = UUID.fromString("8a5e0c1d-3f3c-4d7a-9a55-4f1b2a6c0002");
    public static final UUID RESPONSE_UUID = UUID.fromString("8a5e0c1d-3f3c-4d7a-9a55-4f1b2a6c0003");
    /**
     * Descriptor on the response characteristic that is written with ENABLE_NOTIFICATION_VALUE so
     * the hub's replies arrive as notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 30 seconds between starting a scan and mScanTimeout posting TIMEOUT.
     */
    public static final long SCAN_TIMEOUT_MS = 30000;

    /**
     * A Wi-Fi network the hub can see. Security "o" is an open network; quality runs 0 to 5.
     */
    public static class WifiNetwork {
        /**
         * Filled from one entry of a visible_networks reply; a missing ssid becomes "", a missing
         * security null, and a missing quality or signal 0.
         */
        public String ssid;
        public String security;
        public int quality;
        public int signal;
    }

    public class LocalBinder extends Binder {
        public BLEProvisionService getService() {
            return BLEProvisionService.this;
        }
    }

    public final IBinder mBinder = new LocalBinder();
    /**
     * Bound to the main looper; GATT callbacks re-post their work here so events and onMessage run
     * on the main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public BluetoothLeScanner mScanner;
    public BluetoothGatt mGatt;
    public BluetoothGattCharacteristic mRequestCharacteristic;
    /**
     * True from the start of scan() until stopScanning or onScanFailed. It lets only the first
     * scan result connect and makes the timeout a no-op after the scan has ended.
     */
    public boolean mScanning;
    /**
     * Read only by sendWifiData, to mark a join request as Ethernet.
     */
    public boolean mUseEthernet;
    /**
     * Set by startScanForWifiChange: the hub is already set up, so it is asked for its info first.
     */
    public boolean mWifiChange;
    /**
     * Upper-case MAC the scan is limited to; null accepts any hub advertising the service.
     */
    public String mTargetAddress;
    /**
     * From the latest hub_info reply that carries a non-null bundle_id; a reply without one keeps
     * the previous value.
     */
    public String mBundleId;
    /**
     * Null until the first visible_networks reply, then replaced as a whole list by each later
     * one.
     */
    public List<WifiNetwork> mWifiNetworks;
    /**
     * Bytes of the reply line still in progress, kept across notifications until its newline
     * arrives.
     */
    public final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();

    public final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            if (mScanning) {
                stopScanning();
                post(BLEStatusEvent.TIMEOUT);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stopping the scan first means no late scan result can open a new link after disconnect.
        stopScanning();
        disconnect();
        super.onDestroy();
    }

    /**
     * EventBus delivers on the calling thread's terms, so callers off the main thread go through
     * postOnMain instead.
     */
    public final void post(BLEStatusEvent event) {
        log.debug("BLE status {}", event);
        EventBus.getDefault().post(event);
    }

    public List<WifiNetwork> getWifiNetworks() {
        return mWifiNetworks;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void startScan(boolean useEthernet) {
        mUseEthernet = useEthernet;
        // A plain setup scan clears wifi-change mode and any target address, so no hub_info
        // request is sent and any hub matches.
        mWifiChange = false;
        mTargetAddress = null;
        scan();
    }

    public void startScanForWifiChange(String macAddress) {
        mWifiChange = true;
        // Android's address check accepts only upper-case hex digits, so a lower-case MAC would be
        // rejected by the scan filter.
        mTargetAddress = macAddress != null ? macAddress.toUpperCase() : null;
        scan();
    }

    /**
     * Order matters: any earlier scan is stopped, a missing or switched-off radio ends here with
     * SERVICE_NOT_FOUND, and only then is any earlier link dropped before the new scan starts.
     */
    public final void scan() {
        stopScanning();
        BluetoothAdapter adapter = BLEManager.getAdapter(this);
        mScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (mScanner == null) {
            post(BLEStatusEvent.SERVICE_NOT_FOUND);
            return;
        }
        disconnect();
        ScanFilter.Builder filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID));
        if (mTargetAddress != null) {
            filter.setDeviceAddress(mTargetAddress);
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanning = true;
        mScanner.startScan(Collections.singletonList(filter.build()), settings, mScanCallback);
        // stopScanning has already removed the timeout; removing it again keeps exactly one
        // pending timeout, measured from this start.
        mHandler.removeCallbacks(mScanTimeout);
        mHandler.postDelayed(mScanTimeout, SCAN_TIMEOUT_MS);
        post(BLEStatusEvent.SCANNING_FOR_HUB);
        post(BLEStatusEvent.SCAN);
    }

    /**
     * The user-facing cancel; unlike stopScanning it posts CANCELED_SCAN, and only when a scan was
     * actually running.
     */
    public void stopScan() {
        if (mScanning) {
            stopScanning();
            post(BLEStatusEvent.CANCELED_SCAN);
        }
    }

    /**
     * Silent stop used internally. It touches the scanner only when a scan runs, so calling it at
     * any time is harmless.
     */
    public final void stopScanning() {
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning && mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        mScanning = false;
    }

    /**
     * mGatt is cleared before the link is dropped, so a later STATE_DISCONNECTED callback finds it
     * null and treats the drop as expected, without UNPLUGGED.
     */
    public void disconnect() {
        if (mGatt != null) {
            BluetoothGatt gatt = mGatt;
            mGatt = null;
            mRequestCharacteristic = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    public void getVisibleNetworks() {
        // The reply comes back as a visible_networks message and fills mWifiNetworks before
        // GOT_NETWORKS is posted.
        send(request("visible_networks"));
    }

    public void getHasWifiCredentials() {
        send(request("has_wifi_credentials"));
    }

    public void getHasEthernetConnection() {
        send(request("has_ethernet"));
    }

    /**
     * Sends the network to join (both null when the hub is on Ethernet) and the token the hub
     * claims itself with.
     */
    public void sendWifiData(String ssid, String password, String token) {
        JsonObject message = request("join");
        message.addProperty("ssid", ssid);
        message.addProperty("pass", password);
        message.addProperty("token", token);
        // Ethernet is flagged only when no SSID is given and the scan was started with
        // startScan(true); e.g. ssid null after startScan(false) sends ethernet false.
        message.addProperty("ethernet", ssid == null && mUseEthernet);
        // These events go out before the write, so a failing send follows them with DISCONNECTED
        // or FAILED_CONNECT_NETWORK.
        post(BLEStatusEvent.SENDING_CREDENTIALS);
        post(BLEStatusEvent.VERIFY);
        send(message);
    }

    /**
     * Every request is a JSON object whose "request" member names it, e.g.
     * {"request":"has_ethernet"}.
     */
    public final JsonObject request(String name) {
        JsonObject message = new JsonObject();
        message.addProperty("request", name);
        return message;
    }

    /**
     * Needs a link whose services have been discovered; before onServicesDiscovered sets
     * mRequestCharacteristic it posts DISCONNECTED and sends nothing.
     */
    public final void send(JsonObject message) {
        if (mGatt == null || mRequestCharacteristic == null) {
            post(BLEStatusEvent.DISCONNECTED);
            return;
        }
        // The trailing newline frames the message, the same way replies are split in
        // onCharacteristicChanged.
        mRequestCharacteristic.setValue((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        mRequestCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // writeCharacteristic returns false when the write cannot be queued, for example while
        // another GATT operation is still outstanding.
        if (!mGatt.writeCharacteristic(mRequestCharacteristic)) {
            post(BLEStatusEvent.FAILED_CONNECT_NETWORK);
        }
    }

    public final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results still delivered after the scan was stopped are dropped, so only the first
            // match connects.
            if (!mScanning) {
                return;
            }
            stopScanning();
            BluetoothDevice device = result.getDevice();
            post(BLEStatusEvent.HUB_FOUND);
            post(BLEStatusEvent.FOUND);
            post(BLEStatusEvent.DISCOVERED);
            // autoConnect false asks for a direct connection now. mGatt is set at once, but send
            // stays refused until discovery finds the request characteristic.
            mGatt = device.connectGatt(BLEProvisionService.this, false, mGattCallback);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The system has already ended the scan, so only the flag and the timeout are cleared.
            mScanning = false;
            mHandler.removeCallbacks(mScanTimeout);
            post(BLEStatusEvent.HUB_NOT_FOUND);
            post(BLEStatusEvent.NOT_FOUND);
        }
    };

    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The characteristics are only usable after discovery, which reports back in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // mGatt is already null only when disconnect() ended the link; any other drop also
                // posts UNPLUGGED.
                boolean expected = mGatt == null;
                gatt.close();
                mGatt = null;
                mRequestCharacteristic = null;
                // GATT callbacks do not run on the main thread, so events are posted through
                // mHandler.
                postOnMain(BLEStatusEvent.DISCONNECTED);
                if (!expected) {
                    postOnMain(BLEStatusEvent.UNPLUGGED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic response = service != null ? service.getCharacteristic(RESPONSE_UUID) : null;
            mRequestCharacteristic = service != null ? service.getCharacteristic(REQUEST_UUID) : null;
            // Both characteristics are required; a hub lacking either is reported as
            // SERVICE_NOT_FOUND and NO_HUB_INFO, and the link stays open but unusable.
            if (response == null || mRequestCharacteristic == null) {
                postOnMain(BLEStatusEvent.SERVICE_NOT_FOUND);
                postOnMain(BLEStatusEvent.NO_HUB_INFO);
                return;
            }
            // Notifications need both the local flag and the descriptor write on the hub. onReady
            // waits for the write to finish, or runs at once when there is no descriptor to write.
            gatt.setCharacteristicNotification(response, true);
            BluetoothGattDescriptor descriptor = response.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                onReady();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any write status counts as ready; a failed enable is not reported here.
            onReady();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            // Splits the stream on newlines. For example, notifications carrying {"a":1 and then
            // }\n{"b" dispatch {"a":1} and keep {"b" buffered. Several lines in one notification
            // are each dispatched in order.
            for (byte b : value) {
                if (b == '\n') {
                    // The line is copied before the reset, so the posted Runnable keeps its own
                    // text.
                    final String line = new String(mIncoming.toByteArray(), StandardCharsets.UTF_8);
                    mIncoming.reset();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onMessage(line);
                        }
                    });
                } else {
                    mIncoming.write(b);
                }
            }
        }
    };

    public final void postOnMain(final BLEStatusEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    /**
     * The link is up. A hub being moved to another network is first asked who it is.
     */
    public final void onReady() {
        // CONNECTED is posted and, for a hub already set up, a hub_info request is sent, both on
        // the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                post(BLEStatusEvent.CONNECTED);
                if (mWifiChange) {
                    send(request("hub_info"));
                }
            }
        });
    }

    /**
     * Input that does not parse, or is not a JSON object, is logged and dropped. A missing
     * response member becomes "" and falls to the default case, and a missing value reads as
     * false.
     */
    public final void onMessage(String line) {
        JsonObject message;
        try {
            message = new JsonParser().parse(line).getAsJsonObject();
        } catch (RuntimeException e) {
            log.warn("unreadable hub message {}", line);
            return;
        }
        String response = message.has("response") ? message.get("response").getAsString() : "";
        boolean value = message.has("value") && message.get("value").getAsBoolean();
        switch (response) {
            case "hub_info":
                if (message.has("bundle_id") && !message.get("bundle_id").isJsonNull()) {
                    mBundleId = message.get("bundle_id").getAsString();
                }
                // Checked in this order: no claimed member gives NO_HUB_INFO, then an explicit
                // supported false gives WRONG_VERSION, and otherwise claimed picks HUB_CLAIMED or
                // HUB_NOT_CLAIMED.
                if (!message.has("claimed")) {
                    post(BLEStatusEvent.NO_HUB_INFO);
                } else if (message.has("supported") && !message.get("supported").getAsBoolean()) {
                    post(BLEStatusEvent.WRONG_VERSION);
                } else {
                    post(message.get("claimed").getAsBoolean() ? BLEStatusEvent.HUB_CLAIMED : BLEStatusEvent.HUB_NOT_CLAIMED);
                }
                break;
            case "visible_networks":
                List<WifiNetwork> networks = new ArrayList<>();
                // A reply without networks still replaces the list, with an empty one, and still
                // posts GOT_NETWORKS.
                JsonArray array = message.has("networks") ? message.getAsJsonArray("networks") : new JsonArray();
                for (JsonElement element : array) {
                    JsonObject entry = element.getAsJsonObject();
                    WifiNetwork network = new WifiNetwork();
                    network.ssid = entry.has("ssid") ? entry.get("ssid").getAsString() : "";
                    network.security = entry.has("security") ? entry.get("security").getAsString() : null;
                    network.quality = entry.has("quality") ? entry.get("quality").getAsInt() : 0;
                    network.signal = entry.has("signal") ? entry.get("signal").getAsInt() : 0;
                    networks.add(network);
                }
                mWifiNetworks = networks;
                post(BLEStatusEvent.GOT_NETWORKS);
                break;
            case "has_wifi_credentials":
                // A hub moving networks drops the credentials it had; one without any is ready to
                // list networks.
                post(value ? BLEStatusEvent.HAS_WIFI_CREDENTIALS_TRUE : BLEStatusEvent.HAS_WIFI_CREDENTIALS_FALSE);
                post(value ? BLEStatusEvent.WIFI_CLEARED : BLEStatusEvent.VISIBLE_NETWORKS);
                break;
            case "has_ethernet":
                post(value ? BLEStatusEvent.HAS_ETHERNET_CONNECTION_TRUE : BLEStatusEvent.HAS_ETHERNET_CONNECTION_FALSE);
                // A hub without Ethernet gets one more event, ETHERNET_NOT_CONNECTED, after the
                // false result.
                if (!value) {
                    post(BLEStatusEvent.ETHERNET_NOT_CONNECTED);
                }
                break;
            case "join":
                // A join reply without status becomes "" and is reported through the default
                // failure events.
                onJoinStatus(message.has("status") ? message.get("status").getAsString() : "");
                break;
            default:
                log.debug("unhandled hub message {}", line);
                break;
        }
    }

    /**
     * Maps each join status to one to three events in a fixed order; e.g. "joined" posts
     * JOINED_WIFI, VERIFY_SUCCESS, then CONNECTING_SERVER. Any unknown status posts
     * FAILED_CONNECT_NETWORK and VERIFY_ERROR.
     */
    public final void onJoinStatus(String status) {
        switch (status) {
            case "accepted":
                post(BLEStatusEvent.CREDENTIALS_SENT);
                break;
            case "joining":
                post(BLEStatusEvent.CONNECTING_WIFI);
                post(BLEStatusEvent.JOINING_WIFI);
                break;
            case "joined":
                post(BLEStatusEvent.JOINED_WIFI);
                post(BLEStatusEvent.VERIFY_SUCCESS);
                post(BLEStatusEvent.CONNECTING_SERVER);
                break;
            case "authorized":
                post(BLEStatusEvent.GOT_AUTHORIZATION);
                post(BLEStatusEvent.SUCCESS);
                break;
            case "wrong_credentials":
                post(BLEStatusEvent.WRONG_CREDENTIALS);
                post(BLEStatusEvent.VERIFY_INVALID);
                break;
            case "network_not_found":
                post(BLEStatusEvent.NETWORK_NOT_FOUND);
                post(BLEStatusEvent.FAILED_CONNECT_NETWORK_ERROR);
                break;
            case "ethernet_failed":
                post(BLEStatusEvent.FAILED_CONNECT_NETWORK_ETHERNET_ERROR);
                break;
            case "no_internet":
                post(BLEStatusEvent.INTERNET_FAIL);
                post(BLEStatusEvent.FAILED_CONNECT_NETWORK_ERROR);
                break;
            case "server_down":
                post(BLEStatusEvent.SERVER_DOWN);
                post(BLEStatusEvent.SERVER_DOWN_ERROR);
                break;
            case "not_accepting":
                post(BLEStatusEvent.NOT_ACCEPTING_CREDENTIALS);
                post(BLEStatusEvent.VERIFY_ERROR);
                break;
            default:
                post(BLEStatusEvent.FAILED_CONNECT_NETWORK);
                post(BLEStatusEvent.VERIFY_ERROR);
                break;
        }
    }
}
