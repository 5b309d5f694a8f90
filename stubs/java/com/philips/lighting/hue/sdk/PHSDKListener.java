/* Stand-in for the Philips Hue SDK's PHSDKListener: receives search, connection and cache events. */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public interface PHSDKListener {
    void onCacheUpdated(List<Integer> cacheNotification, PHBridge bridge);

    void onBridgeConnected(PHBridge bridge, String username);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onError(int code, String message);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);

    /**
     * This stub SDK never calls this, onConnectionResumed or onParsingErrors.
     */
    void onConnectionLost(PHAccessPoint accessPoint);

    void onConnectionResumed(PHBridge bridge);
}
