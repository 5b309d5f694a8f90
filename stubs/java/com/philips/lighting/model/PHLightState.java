/*
 * Stand-in for the Philips Hue SDK's PHLightState: the values of a light (on, reachable, hue
 * 0..65535, saturation and brightness 0..254, colour temperature in mireds, CIE x/y); a value left
 * null is not part of the state.
 */
package com.philips.lighting.model;

/**
 * Only these values exist in this stub; the SDK's PHLightState also has others, such as transition
 * time and effect mode, which cannot be set here.
 */
public class PHLightState {
    private Boolean on;
    private Boolean reachable;
    private Integer hue;
    private Integer saturation;
    private Integer brightness;
    private Integer ct;
    private Float x;
    private Float y;
    private PHLight.PHLightColorMode colorMode;
    private PHLight.PHLightAlertMode alertMode;

    public Boolean isOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public Boolean isReachable() {
        return reachable;
    }

    public void setReachable(Boolean reachable) {
        this.reachable = reachable;
    }

    public Integer getHue() {
        return hue;
    }

    public void setHue(Integer hue) {
        this.hue = hue;
    }

    public Integer getSaturation() {
        return saturation;
    }

    public void setSaturation(Integer saturation) {
        this.saturation = saturation;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public Integer getCt() {
        return ct;
    }

    public void setCt(Integer ct) {
        this.ct = ct;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public PHLight.PHLightColorMode getColorMode() {
        return colorMode;
    }

    public void setColorMode(PHLight.PHLightColorMode colorMode) {
        this.colorMode = colorMode;
    }

    public PHLight.PHLightAlertMode getAlertMode() {
        return alertMode;
    }

    public void setAlertMode(PHLight.PHLightAlertMode alertMode) {
        this.alertMode = alertMode;
    }

    /** Takes over every value the other state sets. */
    void apply(PHLightState other) {
        if (other.on != null) on = other.on;
        if (other.hue != null) hue = other.hue;
        if (other.saturation != null) saturation = other.saturation;
        if (other.brightness != null) brightness = other.brightness;
        if (other.ct != null) ct = other.ct;
        if (other.x != null) x = other.x;
        if (other.y != null) y = other.y;
        if (other.colorMode != null) colorMode = other.colorMode;
        if (other.alertMode != null) alertMode = other.alertMode;
    }
}
