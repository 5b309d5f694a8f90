/*
 * Handles the buy button of the subscription warning dialog by opening the subscription web page.
 * The staging or production address is chosen by WinkAPI.isStaging().
 */
package app.engine.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;

/**
 * Opens the subscription page in a browser.
 */
public final class SubscriptionWarningBuyClickListener implements View.OnClickListener {

    public final SubscriptionWarningDialog dialog;

    public SubscriptionWarningBuyClickListener(SubscriptionWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String subscriptionUrl = WinkAPI.isStaging() ? "https://subscription-staging.vendor.example/" : "https://subscription.vendor.example/";
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
        // The dialog's context starts the browser intent. The dialog is not dismissed here, so it
        // is still there after the browser closes.
        dialog.getContext().startActivity(linkIntent);
    }
}
