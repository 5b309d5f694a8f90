/*
 * Decides what a tap on a premium-service row does, based on EngineRoomFragment's shared
 * sSubscribedCustomer value. Subscribed customers get the service wizard or settings through
 * PremiumServiceWizard; anyone else sees a SubscriptionWarningDialog.
 */
package app.premium.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Manages click listener for each premium service.
 */
public final class PremiumServiceClickListener implements View.OnClickListener {

    public final LightsDeviceFragment.PremiumServiceAdapter adapter;
    public final PremiumService service;

    public PremiumServiceClickListener(
            LightsDeviceFragment.PremiumServiceAdapter adapter,
            PremiumService service) {
        this.adapter = adapter;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // The static field is read at tap time, so a change made elsewhere applies from the next
        // tap. Because this is an identity comparison, any other value, including null, goes to
        // the warning branch.
        if (EngineRoomFragment.sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
            // The wizard needs the activity of the adapter's fragment, while the dialog below needs
            // only its context.
            PremiumServiceWizard.openWizardOrSettings(adapter.fragment.getActivity(), service);
        } else {
            // A new warning dialog is built and shown on each such tap, using the adapter
            // fragment's context.
            new SubscriptionWarningDialog(adapter.fragment.getContext()).show();
        }
    }
}
