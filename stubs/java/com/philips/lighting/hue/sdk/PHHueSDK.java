/*
 * Stand-in for the Philips Hue SDK's PHHueSDK: a real bridge cannot be had here, so the SDK knows
 * one in-memory bridge with three lights. Searching finds it; connecting with a user name the
 * bridge has issued connects, otherwise authentication is asked for; push-link authentication
 * issues a new user name once the bridge's link button has been pressed (by hand, on the bridge of
 * bridgesOnNetwork()), and otherwise reports error 1158, the button not pressed. Events go
 * synchronously to the registered PHSDKListeners.
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PHHueSDK {
    public static final byte SEARCH_BRIDGE = 1;

    private static PHHueSDK instance;

    private final List<PHBridge> bridgesOnNetwork = new ArrayList<>();
    private final Map<PHBridge, Set<String>> issuedUsernames = new HashMap<>();
    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final Set<PHBridge> heartbeats = new HashSet<>();
    private final Map<String, Long> lastHeartbeat = new HashMap<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
    private PHBridge selectedBridge;
    private String deviceName;

    public static synchronized PHHueSDK create() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    /**
     * One fixed bridge with three reachable lights exists from construction, while the SDK's own
     * instance starts with no bridge and learns of real ones from the network.
     */
    private PHHueSDK() {
        PHLight color = new PHLight("Hue color lamp 1", "1", "5.23.1.13452", "LCT001");
        color.getLastKnownLightState().setOn(true);
        color.getLastKnownLightState().setBrightness(254);
        color.getLastKnownLightState().setHue(8418);
        color.getLastKnownLightState().setSaturation(140);
        color.getLastKnownLightState().setCt(366);
        color.getLastKnownLightState().setX(0.4573f);
        color.getLastKnownLightState().setY(0.41f);
        color.getLastKnownLightState().setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
        PHLight white = new PHLight("Hue white lamp 1", "2", "5.38.1.14378", "LWB004");
        white.getLastKnownLightState().setOn(false);
        white.getLastKnownLightState().setBrightness(127);
        PHLight ambiance = new PHLight("Hue ambiance lamp 1", "3", "5.50.1.19085", "LTW001");
        ambiance.getLastKnownLightState().setOn(true);
        ambiance.getLastKnownLightState().setBrightness(200);
        ambiance.getLastKnownLightState().setCt(300);
        ambiance.getLastKnownLightState().setColorMode(PHLight.PHLightColorMode.COLORMODE_CT);
        for (PHLight light : Arrays.asList(color, white, ambiance)) {
            light.getLastKnownLightState().setReachable(true);
        }
        PHBridge bridge = new PHBridge(new PHBridgeConfiguration("hue-bridge.local", "00:17:88:0a:0b:0c"),
                Arrays.asList(color, white, ambiance));
        bridgesOnNetwork.add(bridge);
        issuedUsernames.put(bridge, new HashSet<String>());
    }

    /**
     * The name is kept but never used in this stub; the SDK sends it to the bridge when asking for
     * a user name.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Object getSDKService(byte service) {
        return service == SEARCH_BRIDGE ? new PHBridgeSearchManager(this) : null;
    }

    synchronized List<PHAccessPoint> accessPoints() {
        List<PHAccessPoint> accessPoints = new ArrayList<>();
        for (PHBridge bridge : bridgesOnNetwork) {
            PHAccessPoint accessPoint = new PHAccessPoint();
            accessPoint.setIpAddress(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
            accessPoint.setMacAddress(bridge.getResourceCache().getBridgeConfiguration().getMacAddress());
            accessPoints.add(accessPoint);
        }
        return accessPoints;
    }

    /**
     * Listeners are called synchronously on the calling thread before connect returns; the SDK
     * answers from its own threads after talking to the bridge.
     */
    public void connect(PHAccessPoint accessPoint) throws PHHueException {
        if (accessPoint == null || accessPoint.getIpAddress() == null) {
            throw new PHHueException("No IP address to connect to");
        }
        PHBridge bridge = bridgeAt(accessPoint.getIpAddress());
        if (bridge == null) {
            for (PHSDKListener listener : notificationManager.listeners()) {
                listener.onError(46, "No bridge answers at " + accessPoint.getIpAddress());
            }
            return;
        }
        accessPoint.setMacAddress(bridge.getResourceCache().getBridgeConfiguration().getMacAddress());
        boolean known;
        synchronized (this) {
            known = accessPoint.getUsername() != null && issuedUsernames.get(bridge).contains(accessPoint.getUsername());
        }
        for (PHSDKListener listener : notificationManager.listeners()) {
            if (known) {
                listener.onBridgeConnected(bridge, accessPoint.getUsername());
            } else {
                listener.onAuthenticationRequired(accessPoint);
            }
        }
    }

    /**
     * The button is checked once and failure is reported at once, whereas the SDK keeps polling
     * the bridge for a time, so the button may be pressed after the call.
     */
    public void startPushlinkAuthentication(PHAccessPoint accessPoint) {
        PHBridge bridge = bridgeAt(accessPoint.getIpAddress());
        if (bridge == null) {
            for (PHSDKListener listener : notificationManager.listeners()) {
                listener.onError(46, "No bridge answers at " + accessPoint.getIpAddress());
            }
            return;
        }
        if (!bridge.isLinkButtonPressed()) {
            for (PHSDKListener listener : notificationManager.listeners()) {
                listener.onError(1158, "link button not pressed");
            }
            return;
        }
        String username = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            issuedUsernames.get(bridge).add(username);
        }
        accessPoint.setUsername(username);
        for (PHSDKListener listener : notificationManager.listeners()) {
            listener.onBridgeConnected(bridge, username);
        }
    }

    /** The bridges on this network (the one in-memory bridge), whose link buttons a user can press. */
    public synchronized List<PHBridge> bridgesOnNetwork() {
        return new ArrayList<>(bridgesOnNetwork);
    }

    public synchronized PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public synchronized void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    /** The first beat reads the bridge's lights at once; later changes are reported as they happen. */
    public void enableHeartbeat(PHBridge bridge, long interval) {
        synchronized (this) {
            heartbeats.add(bridge);
        }
        cacheUpdated(bridge, PHMessageType.LIGHTS_CACHE_UPDATED);
    }

    public synchronized void disableHeartbeat(PHBridge bridge) {
        heartbeats.remove(bridge);
    }

    public synchronized boolean isHeartbeatEnabled(PHBridge bridge) {
        return heartbeats.contains(bridge);
    }

    public synchronized void disconnect(PHBridge bridge) {
        heartbeats.remove(bridge);
        if (selectedBridge == bridge) {
            selectedBridge = null;
        }
    }

    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    /** Reports a change of the bridge's resources to the listeners while its heartbeat runs. */
    public void cacheUpdated(PHBridge bridge, int messageType) {
        synchronized (this) {
            if (!heartbeats.contains(bridge)) {
                return;
            }
            lastHeartbeat.put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
        }
        for (PHSDKListener listener : notificationManager.listeners()) {
            listener.onCacheUpdated(Collections.singletonList(messageType), bridge);
        }
    }

    private synchronized PHBridge bridgeAt(String ipAddress) {
        for (PHBridge bridge : bridgesOnNetwork) {
            if (bridge.getResourceCache().getBridgeConfiguration().getIpAddress().equals(ipAddress)) {
                return bridge;
            }
        }
        return null;
    }
}
