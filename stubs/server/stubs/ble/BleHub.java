/*
 * Stand-in for a hub in Bluetooth range of the phone (no radio here), on Robolectric's Bluetooth
 * shadows: it advertises the hub's set-up service to the phone's LE scans and, on a GATT
 * connection, plays the hub's side of that service: each newline-ended JSON request written to
 * its request characteristic is answered by notifications on its response characteristic. It
 * tells whether a user has it, lists the Wi-Fi networks it sees, joins one given the right password
 * (or goes online through its Ethernet port when plugged in; asked for its Wi-Fi credentials, it
 * forgets them, to move), and once online claims itself at the cloud API with the code it was given
 * (the authorization_code grant), which puts it in its user's hubs.
 */
package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BleHub {
    /** The cloud API the hub reaches once online (through the API stand-in's proxy). */
    static final String API = "http://primary.backend.example";

    public final boolean plugged;
    /** Networks the hub sees: ssid -> {"ssid", "security", "quality", "signal"}; passwords beside. */
    public final Map<String, JsonObject> networks = new LinkedHashMap<>();
    public final Map<String, String> passwords = new LinkedHashMap<>();
    /** The requests the phone wrote, in order. */
    public final List<JsonObject> requests = new ArrayList<>();
    public boolean online;
    /** The Wi-Fi network it is on, and whether it is in a user's hubs. */
    public String wifi;
    public boolean claimed;
    final Handler main = new Handler(Looper.getMainLooper());
    BluetoothGatt gatt;
    BluetoothGattCallback phone;
    BluetoothGattCharacteristic response;

    BleHub(boolean plugged) {
        this.plugged = plugged;
    }

    /** Powers a hub on near the phone (Bluetooth on): its advertisement reaches the phone's scans. */
    public static BleHub powerOn(String address, boolean plugged) {
        BleHub hub = new BleHub(plugged);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(hub::connected);
        ByteBuffer ad = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN); // complete list of 128-bit service UUIDs
        ad.put((byte) 17).put((byte) 0x07).putLong(BLEProvisionService.SERVICE_UUID.getLeastSignificantBits())
                .putLong(BLEProvisionService.SERVICE_UUID.getMostSignificantBits());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), -50, 0));
        return hub;
    }

    /** A Wi-Fi network in the hub's reach; an empty password is an open network. */
    public BleHub sees(String ssid, String password, int signal) {
        JsonObject n = new JsonObject();
        n.addProperty("ssid", ssid);
        n.addProperty("security", password.isEmpty() ? "o" : "wpa2");
        n.addProperty("quality", Math.min(5, signal / 20));
        n.addProperty("signal", signal);
        networks.put(ssid, n);
        passwords.put(ssid, password);
        return this;
    }

    /** The phone connects: the hub offers its service, and the link comes up a moment later. */
    void connected(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BLEProvisionService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BLEProvisionService.REQUEST_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        response = new BluetoothGattCharacteristic(BLEProvisionService.RESPONSE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(BLEProvisionService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        phone = shadow.getGattCallback();
        // The hub's end of the link: it sees each write; everything else goes to the phone as is.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(gatt, c, status);
                String line = new String(c.getValue(), StandardCharsets.UTF_8).trim();
                main.post(() -> received(JsonParser.parseString(line).getAsJsonObject()));
            }
        });
        main.post(() -> shadow.notifyConnection(g.getDevice().getAddress()));
    }

    void received(JsonObject request) {
        requests.add(request);
        String name = request.get("request").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("response", name);
        switch (name) {
            case "visible_networks":
                JsonArray list = new JsonArray();
                networks.values().forEach(list::add);
                answer.add("networks", list);
                break;
            case "has_ethernet":
                answer.addProperty("value", plugged);
                break;
            case "has_wifi_credentials":
                // Asked when it moves to another network: it forgets the one it had.
                answer.addProperty("value", wifi != null);
                online = plugged;
                wifi = null;
                break;
            case "hub_info":
                answer.addProperty("claimed", claimed);
                answer.addProperty("supported", true);
                break;
            case "join":
                join(request);
                return;
            default:
                return;
        }
        send(answer);
    }

    /** Joins the given network (or the wired one), then claims itself with the token, if any. */
    void join(JsonObject request) {
        String ssid = request.get("ssid").isJsonNull() ? null : request.get("ssid").getAsString();
        if (ssid != null && !passwords.containsKey(ssid)) {
            status("network_not_found");
            return;
        } else if (ssid != null && !passwords.get(ssid).equals(request.get("pass").getAsString())) {
            status("wrong_credentials");
            return;
        } else if (ssid == null && request.get("ethernet").getAsBoolean() && !plugged) {
            status("ethernet_failed");
            return;
        } else if (ssid != null || request.get("ethernet").getAsBoolean()) {
            status("accepted");
            status("joining");
            status("joined");
            online = true;
            wifi = ssid;
        }
        if (!request.get("token").isJsonNull()) {
            claimed = online && claim(request.get("token").getAsString());
            status(!online ? "no_internet" : claimed ? "authorized" : "not_authorized");
        }
    }

    boolean claim(String code) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/oauth2/token").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"grant_type\":\"authorization_code\",\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    void status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("response", "join");
        answer.addProperty("status", status);
        send(answer);
    }

    /** A notification on the response characteristic, as the hub's radio sends it. */
    void send(JsonObject answer) {
        main.post(() -> {
            response.setValue((answer + "\n").getBytes(StandardCharsets.UTF_8));
            phone.onCharacteristicChanged(gatt, response);
        });
    }
}
