/*
 * Stand-in for the Philips Hue SDK's PHBridge: an in-memory Hue bridge. Its lights can be listed
 * through the resource cache and renamed or set; each change updates the light, is reported to the
 * listener and, while the SDK's heartbeat runs for this bridge, to the SDK listeners as a lights
 * cache update. Its link button is pressed by hand (pressLinkButton): for 30 seconds after, an app
 * may be given a user name.
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.listener.PHBridgeConfigurationListener;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PHBridge {
    private final PHBridgeResourcesCache resourceCache;
    /** The update state the bridge itself is in, whatever the cached configuration says. */
    private PHSoftwareUpdateStatus.PHStateType updateState = PHSoftwareUpdateStatus.PHStateType.NO_UPDATE;
    private long linkButtonPressedAt = -1;

    public PHBridge(PHBridgeConfiguration configuration, List<PHLight> lights) {
        this.resourceCache = new PHBridgeResourcesCache(configuration, new ArrayList<>(lights));
    }

    public PHBridgeResourcesCache getResourceCache() {
        return resourceCache;
    }

    /** The user presses the bridge's link button. */
    public synchronized void pressLinkButton() {
        linkButtonPressedAt = System.currentTimeMillis();
    }

    /** Whether the link button was pressed in the last 30 seconds. */
    public synchronized boolean isLinkButtonPressed() {
        return linkButtonPressedAt >= 0 && System.currentTimeMillis() - linkButtonPressedAt <= 30000;
    }

    public void updateLightState(PHLight light, PHLightState lightState, PHLightListener listener) {
        PHLight stored = find(light.getIdentifier());
        if (stored == null) {
            listener.onError(3, "resource, /lights/" + light.getIdentifier() + ", not available");
            return;
        }
        stored.lastKnownLightState.apply(lightState);
        if (light != stored) {
            light.lastKnownLightState.apply(lightState);
        }
        Map<String, String> success = new HashMap<>();
        String path = "/lights/" + light.getIdentifier() + "/state/";
        if (lightState.isOn() != null) success.put(path + "on", String.valueOf(lightState.isOn()));
        if (lightState.getHue() != null) success.put(path + "hue", String.valueOf(lightState.getHue()));
        if (lightState.getSaturation() != null) success.put(path + "sat", String.valueOf(lightState.getSaturation()));
        if (lightState.getBrightness() != null) success.put(path + "bri", String.valueOf(lightState.getBrightness()));
        if (lightState.getCt() != null) success.put(path + "ct", String.valueOf(lightState.getCt()));
        listener.onStateUpdate(success, Collections.<PHHueError>emptyList());
        listener.onSuccess();
        PHHueSDK.create().cacheUpdated(this, PHMessageType.LIGHTS_CACHE_UPDATED);
    }

    /** Renames the light with the same identifier; its state stays. */
    public void updateLight(PHLight light, PHLightListener listener) {
        PHLight stored = find(light.getIdentifier());
        if (stored == null) {
            listener.onError(3, "resource, /lights/" + light.getIdentifier() + ", not available");
            return;
        }
        light.lastKnownLightState = stored.lastKnownLightState;
        synchronized (resourceCache.lights) {
            resourceCache.lights.set(resourceCache.lights.indexOf(stored), light);
        }
        listener.onSuccess();
        PHHueSDK.create().cacheUpdated(this, PHMessageType.LIGHTS_CACHE_UPDATED);
    }

    /**
     * Pushes a software update state. Installing is accepted only when an update is ready;
     * otherwise the bridge refuses the value and the cached configuration goes back to the
     * bridge's own state.
     */
    public void updateBridgeConfigurations(PHBridgeConfiguration configuration, PHBridgeConfigurationListener listener) {
        PHSoftwareUpdateStatus.PHStateType requested = configuration.getSoftwareStatus().getState();
        boolean accepted = requested == updateState
                || (requested == PHSoftwareUpdateStatus.PHStateType.INSTALLING_UPDATES
                    && updateState == PHSoftwareUpdateStatus.PHStateType.UPDATE_READY);
        if (accepted) {
            updateState = requested;
        }
        PHSoftwareUpdateStatus status = new PHSoftwareUpdateStatus();
        status.setState(updateState);
        resourceCache.getBridgeConfiguration().setSoftwareStatus(status);
        if (accepted) {
            listener.onSuccess();
        } else {
            listener.onError(7, "invalid value, " + requested.getValue() + ", for parameter, updatestate");
        }
    }

    private PHLight find(String identifier) {
        synchronized (resourceCache.lights) {
            for (PHLight light : resourceCache.lights) {
                if (light.getIdentifier().equals(identifier)) {
                    return light;
                }
            }
        }
        return null;
    }
}
