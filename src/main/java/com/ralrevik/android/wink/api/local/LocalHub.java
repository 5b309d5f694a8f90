package com.ralrevik.android.wink.api.local;

import android.content.Context;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

/**
 * Interface for local LAN API hub implementation
 *
 */
public interface LocalHub {
    boolean isValidState(ObjectState state);
    String getId();

    void updateState(Context context, WinkDevice device, String nonce, WinkDevice.ResponseHandler handler);

    /**
     * Disconnect this hub
     */
    void disconnect();

    /**
     * Test if this hub is connected and usable
     *
     * @return true if connected, false otherwise
     */
    boolean isConnected();

    boolean hasLocalControl(WinkDevice device);

    /**
     * The group's devices are passed together with one target state and the nonce.
     */
    void activateGroup(Context context, List<WinkDevice> devices, ObjectState state, String nonce, LocalHub.LocalGroupResponseHandler handler);

    /**
     * Callback for activateGroup; adds onSuccess with a device list to the base handler callbacks.
     */
    abstract class LocalGroupResponseHandler extends BaseResponseHandler {
        public abstract void onSuccess(List<WinkDevice> devices);
    }
}
