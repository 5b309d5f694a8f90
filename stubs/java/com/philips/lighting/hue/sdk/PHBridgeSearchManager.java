/* Stand-in for the Philips Hue SDK's bridge search: reports the access points of the bridges the SDK stand-in knows. */
package com.philips.lighting.hue.sdk;

import java.util.List;

public class PHBridgeSearchManager {
    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    /** Both ways of searching (UPnP, portal) reach the same in-memory bridges. */
    public void search(boolean upnp, boolean portal) {
        List<PHAccessPoint> found = sdk.accessPoints();
        for (PHSDKListener listener : sdk.getNotificationManager().listeners()) {
            listener.onAccessPointsFound(found);
        }
    }
}
