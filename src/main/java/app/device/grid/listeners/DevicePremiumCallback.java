/*
 * Receives the result of the asynchronous premium-service check as an Object. When that result is
 * true, it adds a premium_service navigation type to the device layout and refreshes the grid.
 */
package app.device.grid.listeners;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.core.engine.view.DeviceLayout;

/**
 * Async callback for detecting premium services.
 */
public final class DevicePremiumCallback implements Callback {

    public final DeviceLayout layout;

    public DevicePremiumCallback(DeviceLayout layout) {
        this.layout = layout;
    }

    @Override
    public void update(Object o) {
        Boolean result = (Boolean) o;
        if (result) {
            layout.mNavigationTypes.add("premium_service");
            // Without this refresh the new entry would not appear in the grid. On a false result
            // the layout is left as it was.
            layout.mDeviceAdapter.notifyDataSetChanged();
        }
    }
}
