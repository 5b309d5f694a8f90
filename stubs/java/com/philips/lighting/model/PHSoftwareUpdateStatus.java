/*
 * Stand-in for the Philips Hue SDK's PHSoftwareUpdateStatus: a bridge's firmware update state,
 * numbered 0..3 as the bridge reports "updatestate".
 */
package com.philips.lighting.model;

public class PHSoftwareUpdateStatus {
    public enum PHStateType {
        NO_UPDATE,
        UPDATE_DOWNLOADING,
        UPDATE_READY,
        INSTALLING_UPDATES;

        public int getValue() {
            return ordinal();
        }
    }

    private PHStateType state = PHStateType.NO_UPDATE;

    public PHStateType getState() {
        return state;
    }

    public void setState(PHStateType state) {
        this.state = state;
    }

    /** An update has been downloaded and waits to be installed. */
    public boolean isSoftwareUpdateAvailable() {
        return state == PHStateType.UPDATE_READY;
    }
}
