package com.ralrevik.android.wink.core.hub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether the phone can reach a hub over Bluetooth Low Energy.
 */
public final class BLEManager {

    private BLEManager() {
    }

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /**
     * True when the phone has a Bluetooth LE radio.
     */
    public static boolean isBLEAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getAdapter(context) != null;
    }

    /**
     * True when the Bluetooth radio is switched on.
     */
    public static boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
