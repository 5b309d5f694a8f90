/* Stand-in for the Philips Hue SDK's PHBridgeConfigurationListener: told how a bridge configuration request ended. */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueError;

import java.util.List;
import java.util.Map;

public interface PHBridgeConfigurationListener {
    void onStateUpdate(Map<String, String> successAttributes, List<PHHueError> errorAttributes);

    void onError(int code, String message);

    void onSuccess();

    void onReceivingConfiguration(PHBridgeConfiguration configuration);
}
