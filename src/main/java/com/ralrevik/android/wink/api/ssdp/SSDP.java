package com.ralrevik.android.wink.api.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Simple Service Discovery Protocol: the multicast group hubs answer on, and header parsing.
 */
public class SSDP {
    public static final String ADDRESS = "239.255.255.250";
    public static final int PORT = 1900;

    /** Where searches go: the ssdp.address / ssdp.port properties, else the group (a device's LAN). */
    public static String address() {
        return System.getProperty("ssdp.address", ADDRESS);
    }

    public static int port() {
        return Integer.getInteger("ssdp.port", PORT);
    }
    public static final String NEWLINE = "\r\n";

    /**
     * @return the value of the named header (case-insensitive) in the packet, or null
     */
    public static String parseHeaderValue(DatagramPacket packet, String name) {
        String content = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        for (String line : content.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
