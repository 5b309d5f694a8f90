package com.ralrevik.android.wink.api.ssdp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Sends searches to the SSDP target (SSDP.address(), the group on a device) and receives the
 * answers; receive waits at most one second.
 */
public class SSDPSocket {
    public final MulticastSocket mSocket;
    public final InetAddress mGroup;

    public SSDPSocket(Context context) throws IOException {
        mGroup = InetAddress.getByName(SSDP.address());
        mSocket = new MulticastSocket();
        mSocket.setSoTimeout(1000);
    }

    /**
     * @return false when the message could not be sent
     */
    public boolean send(String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try {
            mSocket.send(new DatagramPacket(data, data.length, mGroup, SSDP.port()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public DatagramPacket receive() throws SocketTimeoutException, IOException {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        mSocket.receive(packet);
        return packet;
    }

    public void close() {
        mSocket.close();
    }
}
