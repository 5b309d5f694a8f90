/*
 * Forwards a tap on one grid cell to the device adapter. It passes the cell's layout position so
 * the adapter can find the tapped item.
 */
package app.device.grid.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.engine.view.DeviceLayout;

/**
 * Manages grid clicks.
 */
public final class DeviceGridClickListener implements View.OnClickListener {

    public final DeviceLayout.DeviceAdapter adapter;
    public final DeviceLayout.ViewHolder viewHolder;

    public DeviceGridClickListener(
            DeviceLayout.DeviceAdapter adapter,
            DeviceLayout.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The position is read when the tap happens rather than captured at construction, so it
        // matches where this holder sits when it is tapped.
        adapter.onGridItemClick(viewHolder.getLayoutPosition());
    }
}
