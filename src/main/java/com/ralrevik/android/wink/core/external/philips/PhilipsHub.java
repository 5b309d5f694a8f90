/*
 * Presents a Philips bridge as a Hub by reading status from the bridge that PhilipsManager holds
 * for the given context. Every status query goes through getBridgeConfiguration, so a missing
 * bridge, or a bridge with a different MAC address, reads as disconnected and not updating.
 * updateFirmware pushes an INSTALLING_UPDATES software state to the bridge. The onSuccess and
 * onFailure helpers deliver the outcome to the caller's handler on the main thread.
 */
package com.ralrevik.android.wink.core.external.philips;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import com.philips.lighting.hue.listener.PHBridgeConfigurationListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHSoftwareUpdateStatus;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhilipsHub extends Hub {

    public static final Logger log = LoggerFactory.getLogger(PhilipsHub.class);

    /**
     * Converts by serializing the hub to JSON and parsing that as a PhilipsHub, because a Hub
     * instance that is not already a PhilipsHub cannot be cast to this subclass.
     */
    public static PhilipsHub getPhilipsHub(Hub hub) {
        return (PhilipsHub) CacheableApiElement.fromJSON(hub.toJSON(), PhilipsHub.class);
    }

    /**
     * Returns the cached configuration only when a bridge exists and its MAC address equals
     * manufacturer_device_id; otherwise it returns null, which the status methods below treat as
     * no connection or no update.
     */
    public final PHBridgeConfiguration getBridgeConfiguration(Context context) {
        PHBridge bridge = PhilipsManager.getManager(context).getBridge();

        if (bridge != null) {
            PHBridgeConfiguration bridgeConfiguration = bridge.getResourceCache().getBridgeConfiguration();
            String mac = bridgeConfiguration.getMacAddress();
            // A null MAC never matches, so an unconfigured bridge counts as absent.
            if (mac != null && mac.equals(manufacturer_device_id)) {
                return bridgeConfiguration;
            }
        }
        return null;
    }

    @Override
    public boolean getUpdateNeeded(Context context) {
        PHBridgeConfiguration bridgeConfiguration = getBridgeConfiguration(context);
        return bridgeConfiguration != null && bridgeConfiguration.getSoftwareStatus().isSoftwareUpdateAvailable();
    }

    @Override
    public boolean getUpdating(Context context) {
        PHBridgeConfiguration bridgeConfiguration = getBridgeConfiguration(context);
        if (bridgeConfiguration != null) {
            PHSoftwareUpdateStatus.PHStateType state = bridgeConfiguration.getSoftwareStatus().getState();
            // Counts as updating while the bridge is either installing or downloading updates.
            return PHSoftwareUpdateStatus.PHStateType.INSTALLING_UPDATES.equals(state)
                    || PHSoftwareUpdateStatus.PHStateType.UPDATE_DOWNLOADING.equals(state);
        }
        return false;
    }

    @Override
    public boolean getUpdatingDevices(Context context) {
        PHBridgeConfiguration bridgeConfiguration = getBridgeConfiguration(context);
        if (bridgeConfiguration != null) {
            PHSoftwareUpdateStatus.PHStateType state = bridgeConfiguration.getSoftwareStatus().getState();
            // Unlike getUpdating, only the downloading state counts here.
            boolean updatingDevices = PHSoftwareUpdateStatus.PHStateType.UPDATE_DOWNLOADING.equals(state);
            log.debug("PhilipsHub updating devices: " + updatingDevices);
            return updatingDevices;
        }
        return false;
    }

    @Override
    public boolean hasConnection(Context context) {
        PHBridgeConfiguration bridgeConfiguration = getBridgeConfiguration(context);
        log.debug(new StringBuilder("PhilipsHub hasConnection: ").append(bridgeConfiguration != null).toString());

        return bridgeConfiguration != null;
    }

    /**
     * Posts to the main looper so the handler runs on the UI thread, whichever thread the SDK
     * callback arrived on; onSuccess below does the same and passes this hub as the result.
     */
    public final void onFailure(final Throwable e, final String response, final CacheableApiElement.ResponseHandler responseHandler) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onFailure(e, response);
            }
        });
    }

    public final void onSuccess(final CacheableApiElement.ResponseHandler responseHandler) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onSuccess(PhilipsHub.this);
            }
        });
    }

    @Override
    public void updateFirmware(Context context, final CacheableApiElement.ResponseHandler responseHandler) {
        PHBridge bridge = PhilipsManager.getManager(context).getBridge();

        // Even this immediate failure goes through the main-thread post, with an empty response
        // string.
        if (bridge == null) {
            onFailure(new Exception("couldn't find bridge"), "", responseHandler);
            return;
        }

        PHBridgeConfiguration bridgeConfiguration = bridge.getResourceCache().getBridgeConfiguration();
        String mac = bridgeConfiguration.getMacAddress();

        // Repeats the MAC check from getBridgeConfiguration so that a mismatch can be reported
        // with its own message.
        if (mac == null || !mac.equals(manufacturer_device_id)) {
            onFailure(new Exception("bridge mac address doesn't match"), "", responseHandler);
            return;
        }

        // A new status object carrying only the INSTALLING_UPDATES state replaces the software
        // status on the cached configuration itself, which is then sent back to the bridge.
        PHSoftwareUpdateStatus softwareStatus = new PHSoftwareUpdateStatus();
        softwareStatus.setState(PHSoftwareUpdateStatus.PHStateType.INSTALLING_UPDATES);
        log.debug("PhilipsHub updating firmware!");
        bridgeConfiguration.setSoftwareStatus(softwareStatus);

        // onStateUpdate reports nothing; onSuccess, onReceivingConfiguration and all errors but
        // one post a success to the handler.
        bridge.updateBridgeConfigurations(bridgeConfiguration, new PHBridgeConfigurationListener() {
            @Override
            public void onStateUpdate(Map<String, String> arg0, List<PHHueError> arg1) {
            }

            @Override
            public void onError(int code, String message) {
                log.debug("onError: " + code + " " + message);
                // Only this exact code and message pair is reported as a failure; the code is
                // checked first, so message is read only when code is 7.
                if (code == 7 && message.equals("invalid value, 3, for parameter, updatestate")) {
                    //only treat this code as a failure here
                    PhilipsHub.this.onFailure(new Exception("error"), message, responseHandler);
                } else {
                    // Any other error code or message is passed on as success.
                    PhilipsHub.this.onSuccess(responseHandler);
                }
            }

            @Override
            public void onSuccess() {
                log.debug("updateBridgeConfigurations onSuccess");
                PhilipsHub.this.onSuccess(responseHandler);
            }

            @Override
            public void onReceivingConfiguration(PHBridgeConfiguration bridgeConfig) {
                // The received state is only logged, and success is reported whatever that state
                // is.
                PHSoftwareUpdateStatus.PHStateType state = bridgeConfig.getSoftwareStatus().getState();
                log.debug("updateBridgeConfigurations onReceivingConfiguration: " + state);
                PhilipsHub.this.onSuccess(responseHandler);
            }
        });
    }
}
