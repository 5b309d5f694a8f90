/*
 * Forwards a long press on one grid cell to the device adapter. It passes the cell's layout
 * position and returns the adapter's answer.
 */
package app.device.grid.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.engine.view.DeviceLayout;

/**
 * Manages grid long clicks.
 */
public final class DeviceGridLongClickListener implements View.OnLongClickListener {

    public final DeviceLayout.DeviceAdapter adapter;
    public final DeviceLayout.ViewHolder viewHolder;

    public DeviceGridLongClickListener(
            DeviceLayout.DeviceAdapter adapter,
            DeviceLayout.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        // The adapter's result is returned unchanged. Under View.OnLongClickListener, true marks
        // the press as consumed so the plain click does not also fire; false lets it through.
        return adapter.onGridItemLongClick(viewHolder.getLayoutPosition());
    }
}
