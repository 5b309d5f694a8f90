/* Stand-in for the Philips Hue SDK's bridge resource cache: the configuration and lights of a bridge. */
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

public class PHBridgeResourcesCache {
    private final PHBridgeConfiguration bridgeConfiguration;
    final List<PHLight> lights;

    PHBridgeResourcesCache(PHBridgeConfiguration bridgeConfiguration, List<PHLight> lights) {
        this.bridgeConfiguration = bridgeConfiguration;
        this.lights = lights;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }

    public List<PHLight> getAllLights() {
        synchronized (lights) {
            return new ArrayList<>(lights);
        }
    }
}
