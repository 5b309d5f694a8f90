/*
 * Stand-in for the Philips Hue SDK's PHLight: one light of the in-memory bridge with its last
 * known state. A light supports colour, colour temperature or brightness when its state carries
 * those values.
 */
package com.philips.lighting.model;

public class PHLight extends PHBridgeResource {
    public enum PHLightColorMode {
        COLORMODE_CT,
        COLORMODE_XY,
        COLORMODE_HUE_SATURATION
    }

    public enum PHLightAlertMode {
        ALERT_NONE,
        ALERT_LSELECT
    }

    private final String versionNumber;
    private final String modelNumber;
    PHLightState lastKnownLightState = new PHLightState();

    public PHLight(String name, String identifier, String versionNumber, String modelNumber) {
        super(name, identifier);
        this.versionNumber = versionNumber;
        this.modelNumber = modelNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public PHLightState getLastKnownLightState() {
        return lastKnownLightState;
    }

    public boolean supportsColor() {
        return lastKnownLightState.getHue() != null || lastKnownLightState.getX() != null;
    }

    public boolean supportsCT() {
        return lastKnownLightState.getCt() != null;
    }

    public boolean supportsBrightness() {
        return lastKnownLightState.getBrightness() != null;
    }
}
