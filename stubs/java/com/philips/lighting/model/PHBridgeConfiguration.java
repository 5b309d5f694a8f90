/* Stand-in for the Philips Hue SDK's PHBridgeConfiguration: address, MAC and update state of a bridge. */
package com.philips.lighting.model;

/**
 * The SDK's class also carries name, gateway and more; this keeps three values.
 */
public class PHBridgeConfiguration {
    private final String ipAddress;
    private final String macAddress;
    private PHSoftwareUpdateStatus softwareStatus = new PHSoftwareUpdateStatus();

    public PHBridgeConfiguration(String ipAddress, String macAddress) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public PHSoftwareUpdateStatus getSoftwareStatus() {
        return softwareStatus;
    }

    public void setSoftwareStatus(PHSoftwareUpdateStatus softwareStatus) {
        this.softwareStatus = softwareStatus;
    }
}
