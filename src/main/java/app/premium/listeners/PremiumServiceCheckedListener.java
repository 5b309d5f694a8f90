/*
 * Keeps one premium-service switch row in step with its automation. A toggle sets the automation's
 * enabled flag, updates the row icon at once and sends the change through Geppetto. A
 * PremiumServiceErrorCallback holding the adapter, automation, new state, holder and service is
 * passed for failures. The view holder's mPauseListener flag lets other code flip the switch
 * without going down this path.
 */
package app.premium.listeners;

import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.devices.light.PremiumServiceErrorCallback;
import com.ralrevik.android.wink.core.model.PremiumService;

/**
 * Manages enable / disable state for each premium service.
 */
public final class PremiumServiceCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final LightsDeviceFragment.PremiumServiceAdapter adapter;
    public final LightsDeviceFragment.PremiumServiceAdapter.ViewHolder viewHolder;
    public final AutomationService automation;
    public final PremiumService service;

    public PremiumServiceCheckedListener(
            LightsDeviceFragment.PremiumServiceAdapter adapter,
            LightsDeviceFragment.PremiumServiceAdapter.ViewHolder viewHolder,
            AutomationService automation,
            PremiumService service) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.automation = automation;
        this.service = service;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // a paused listener swallows this one change
        if (viewHolder.mPauseListener) {
            // Resetting the flag means only one change is skipped. For example, a setChecked call
            // made with the flag set leaves the automation untouched, and the next user tap is
            // handled normally.
            viewHolder.mPauseListener = false;
        } else {
            // The local flag and the icon change before the server call, so the row shows the tap
            // at once. The error callback gets the same isChecked value and this row.
            automation.enabled = isChecked;
            adapter.setRowIcon(viewHolder, service, isChecked);
            Geppetto.getInstance().updateEnabled(automation, null,
                    new PremiumServiceErrorCallback(adapter, automation, isChecked, viewHolder, service));
        }
    }
}
