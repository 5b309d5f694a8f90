/* Stand-in for the Philips Hue SDK's notification manager: keeps the listeners SDK events go to. */
package com.philips.lighting.hue.sdk;

import java.util.ArrayList;
import java.util.List;

public class PHNotificationManager {
    private final List<PHSDKListener> listeners = new ArrayList<>();

    PHNotificationManager() {
    }

    public synchronized void registerSDKListener(PHSDKListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized List<PHSDKListener> listeners() {
        return new ArrayList<>(listeners);
    }
}
