/*
 * Builds the text of an SSDP M-SEARCH for one search target. The HOST line uses SSDP.address() and
 * SSDP.port(), so the ssdp.* property overrides apply here too.
 */
package com.ralrevik.android.wink.api.ssdp;

/**
 * An M-SEARCH request for one service type.
 */
public class SSDPSearchMsg {
    public final String mServiceType;

    public SSDPSearchMsg(String serviceType) {
        mServiceType = serviceType;
    }

    @Override
    public String toString() {
        // MX: 3 lets devices delay their answer by up to three seconds. The final empty line ends
        // the header block.
        return "M-SEARCH * HTTP/1.1" + SSDP.NEWLINE
                + "HOST: " + SSDP.address() + ":" + SSDP.port() + SSDP.NEWLINE
                + "MAN: \"ssdp:discover\"" + SSDP.NEWLINE
                + "MX: 3" + SSDP.NEWLINE
                + "ST: " + mServiceType + SSDP.NEWLINE
                + SSDP.NEWLINE;
    }
}
