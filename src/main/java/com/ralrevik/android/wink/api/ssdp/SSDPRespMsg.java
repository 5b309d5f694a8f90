package com.ralrevik.android.wink.api.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * A unicast answer to an M-SEARCH, which starts with an HTTP 200 status line.
 */
public class SSDPRespMsg {

    public static boolean isSSDPRespMsg(DatagramPacket packet) {
        String content = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        return content.startsWith("HTTP/1.1 200");
    }
}
