/*
 * Declares a broadcast receiver whose onReceive does nothing, so every broadcast it receives is
 * ignored.
 */
package com.ralrevik.android.wink.core.devices.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WinkWifiReceiver extends BroadcastReceiver {
    public WinkWifiReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
