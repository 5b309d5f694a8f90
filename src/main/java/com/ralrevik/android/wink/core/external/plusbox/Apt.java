package com.ralrevik.android.wink.core.external.plusbox;

/**
 * The access token (APT) body sent to the device after its network is set, in the same XML form
 * as the network entry.
 */
public class Apt {
    /**
     * The token is wrapped in CDATA, like the SSID and passphrase of a Network.
     */
    public static String getApt(String token) {
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><commissioningAptUriType>" +
                "<apt><![CDATA[%s]]></apt>" +
                "</commissioningAptUriType>", token);
    }
}
