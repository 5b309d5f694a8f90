/*
 * Passes the sliding menu's closed event to the control screen activity by calling its onClosed
 * method. It keeps nothing beyond that activity.
 */
package app.device.listeners;

import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.thekhaeng.slidingmenu.lib.SlidingMenu;

/**
 * Listens for the sliding menu closing.
 */
public final class ControlScreenClosedListener implements SlidingMenu.OnClosedListener {

    public final ControlScreenActivity activity;

    public ControlScreenClosedListener(ControlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        activity.onClosed();
    }
}
