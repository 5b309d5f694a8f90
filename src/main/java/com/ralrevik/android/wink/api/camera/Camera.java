/*
 * Wraps a camera device record and derives its model from the manufacturer,
 * manufacturer_device_model and upc_code fields. Two of these checks, isCanary and isFlexCanary,
 * are mutually exclusive. A device that matches either one is treated differently throughout the
 * class: it is not a cause, it is hidden from display, it navigates under its own type, and it
 * automates on a different state field. toggleCapturing flips the capturing_video state using its
 * current displayed value.
 */
package com.ralrevik.android.wink.api.camera;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class Camera extends WinkDevice {
    /**
     * The automation field for cameras outside the two model checks, and the key that
     * toggleCapturing flips.
     */
    public static final String STATE_CAPTURING_VIDEO = "capturing_video";

    public String camera_id;

    public static Camera retrieve(String deviceId) {
        return (Camera) WinkDevice.retrieve("camera", deviceId);
    }

    public static List<Camera> retrieveDevices() {
        // The cast is not checked at runtime, so the element type depends on what is stored for
        // the camera type.
        return (List<Camera>) CacheableApiElement.retrieveList("camera");
    }

    /**
     * A device matched by either model check automates on "mode". Every other camera automates on
     * capturing_video.
     */
    public List<String> automatedDesiredStateFields(Context context) {
        if (isCanary() || isFlexCanary()) {
            return Arrays.asList("mode");
        } else {
            return Arrays.asList(STATE_CAPTURING_VIDEO);
        }
    }

    public boolean canCauseSelf() {
        return !isCanary() && !isFlexCanary();
    }

    public String getDeprecatedId() {
        return camera_id;
    }

    public String getDeprecatedType() {
        return "camera";
    }


    public String getNavigationType() {
        if (isCanary() || isFlexCanary()) {
            return "canary";
        } else {
            return super.getNavigationType();
        }
    }

    public String getPluralType() {
        return "cameras";
    }

    public boolean isArlo() {
        return "netgear".equals(getDeviceManufacturer());
    }

    public boolean isArloCam() {
        // The manufacturer match alone comes from isArlo. Each of these three checks adds one
        // exact upc_code value.
        return isArlo() && "arlo_wirefree".equals(upc_code);
    }

    public boolean isArloProCam() {
        return isArlo() && "arlo_pro".equals(upc_code);
    }

    public boolean isArloQ() {
        return isArlo() && "arlo_q".equals(upc_code);
    }

    public boolean isCanary() {
        // Excluding the upc_code that isFlexCanary matches keeps the two checks exclusive.
        // Together they cover any device with this model string or with that upc_code.
        return "canary".equals(manufacturer_device_model) && !"canary_flex".equals(upc_code);
    }

    public boolean isCause() {
        // The same test as canCauseSelf.
        return !isCanary() && !isFlexCanary();
    }

    public boolean isDropcam() {
        return "dropcam".equals(getDeviceManufacturer()) || "nest".equals(getDeviceManufacturer());
    }

    public boolean isEffect() {
        return isDropcam();
    }

    public boolean isFlexCanary() {
        return "canary_flex".equals(upc_code);
    }

    public boolean isNameable() {
        return false;
    }

    public boolean isRing() {
        return "ring".equals(getDeviceManufacturer());
    }

    public boolean shouldDisplay() {
        // The superclass is consulted only when neither model check matches, because &&
        // short-circuits.
        return !isCanary() && !isFlexCanary() && super.shouldDisplay();
    }

    public void toggleCapturing() {
        // Writes the inverse of the displayed value. For example, a displayed true sends false.
        setState(STATE_CAPTURING_VIDEO, !getDisplayBooleanValue(STATE_CAPTURING_VIDEO));
    }
}
