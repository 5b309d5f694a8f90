/*
 * Runs a one-at-a-time SSDP discovery on a background thread and reports matching gateways to a
 * Listener. The worker takes a Wi-Fi multicast lock and opens an SSDPSocket. It sends one search
 * message per requested service type, then polls for responses for about ten seconds, passing each
 * acceptable one to onDetected. Cleanup in the finally block closes the socket, releases the lock,
 * and calls onTimeout when nothing was found. usnToUUID extracts the id that is reported with each
 * detection.
 */
package com.ralrevik.android.wink.api.local;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.ssdp.SSDP;
import com.ralrevik.android.wink.api.ssdp.SSDPRespMsg;
import com.ralrevik.android.wink.api.ssdp.SSDPSearchMsg;
import com.ralrevik.android.wink.api.ssdp.SSDPSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for finding local gateways
 *
 */
public class GatewayResolver {
    public static final Logger log = LoggerFactory.getLogger(GatewayResolver.class);

    public static Thread mThread; // Used for making sure only one search at a time

    public static synchronized boolean findGateways(final List<String> serviceTypes, final Listener listener) {
        // The method is static synchronized, so this check and the assignment below happen under
        // the class lock. A caller that arrives while a search is still alive gets false and
        // starts nothing.
        if (null != mThread && mThread.isAlive()) return false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long t0 = System.currentTimeMillis(); // Start time
                WifiManager wifi = (WifiManager) WinkAPI.getContext().getSystemService(Context.WIFI_SERVICE);
                // Acquired inside the try and released in finally only if it is still held, so an
                // early failure cannot leave it held.
                WifiManager.MulticastLock lock = wifi.createMulticastLock("ssdp");
                SSDPSocket socket = null;
                int count = 0;

                try {
                    lock.acquire();
                    socket = new SSDPSocket(WinkAPI.getContext());

                    long timeout = System.currentTimeMillis();
                    // The window is 2 * 5000 = 10000 ms, measured from here rather than from t0.
                    // Elapsed time is checked only between receives, so the loop can overrun by up
                    // to one receive wait.
                    while (System.currentTimeMillis() - timeout <= 2 * 5000) {
                        // Search messages are resent on every pass until the first gateway is
                        // counted, then sending stops and the loop only listens.
                        if (count == 0) {
                            for (String serviceType : serviceTypes) {
                                if (!socket.send(new SSDPSearchMsg(serviceType).toString())) {
                                    log.debug("findGateways:run: Unable to send to socket: {}", serviceType);
                                }
                            }
                        }
                        try {
                            DatagramPacket packet = socket.receive();
                            if (SSDPRespMsg.isSSDPRespMsg(packet)) {
                                String url        = SSDP.parseHeaderValue(packet, "LOCATION");
                                String usn        = SSDP.parseHeaderValue(packet, "USN");
                                String serviceType = SSDP.parseHeaderValue(packet, "ST");
                                // A response is accepted only with a non-empty LOCATION and USN
                                // and an ST that is one of the requested types. Repeated responses
                                // from the same device are counted and reported again each time.
                                if (null != url && !url.isEmpty() && null != usn && !usn.isEmpty() && serviceTypes.contains(serviceType)) {
                                    count++;
                                    String uuid = usnToUUID(usn);
                                    log.debug("findGateways:run: found: {}, {}, {}", url, serviceType, uuid);
                                    Listener l = listener;
                                    if (null != l) l.onDetected(serviceType, url, uuid);
                                }
                            }
                        } catch (SocketTimeoutException stex) {
                            // No messages received
                        }
                    }
                    log.debug("findGateways: run: found: {} gateways, {}ms", count, (System.currentTimeMillis() - t0));
                } catch (IOException ex) {
                    // Socket errors end the search
                } finally {
                    if (null != socket) socket.close();
                    if (null != lock && lock.isHeld()) lock.release();
                    // Listener callbacks, including this one, run on the search thread, not on the
                    // caller's thread.
                    if (count == 0 && null != listener) listener.onTimeout();
                }
            }
        });
        mThread.start();
        return true;
    }

    public interface Listener {
        void onDetected(String serviceType, String url, String uuid);

        void onTimeout();
    }

    /**
     * Get UUID from location URN USN (Unique Service Name) string
     * eg. from string "uuid:2f402f80-da50-11e1-9b23-001788fe1d75::long:id"
     *     return string "2f402f80-da50-11e1-9b23-001788fe1d75"
     */
    public static String usnToUUID(String usn) {
        // The five characters before the "::" separator are skipped, and a separator at index
        // below 5 or absent yields "". For example, "uuid:ab12::x" has sep 10 and returns "ab12".
        int sep = usn.indexOf("::");
        if (sep >= 5) return usn.substring(5, sep);
        else return "";
    }
}
