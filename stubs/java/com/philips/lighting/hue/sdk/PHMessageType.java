/* Stand-in for the Philips Hue SDK's PHMessageType: kinds of cache update the SDK reports. */
package com.philips.lighting.hue.sdk;

public class PHMessageType {
    public static final int LIGHTS_CACHE_UPDATED = 1;
}
