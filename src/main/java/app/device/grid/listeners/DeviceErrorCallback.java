/*
 * Supplies an ErrorCallback whose error method does nothing, so any failure routed to it is
 * dropped with no reaction.
 */
package app.device.grid.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;

import retrofit2.Response;

/**
 * Error callback that ignores errors.
 */
public final class DeviceErrorCallback implements ErrorCallback {

    /**
     * The callback keeps no fields, so this one shared instance can serve every caller.
     */
    public static final DeviceErrorCallback instance = new DeviceErrorCallback();

    @Override
    public void error(Response response, Throwable throwable) {
    }
}
