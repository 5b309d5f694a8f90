/*
 * Opens the subscription web page from the logged-in paywall. The staging or production address is
 * chosen by WinkAPI.isStaging() and opened with an ACTION_VIEW intent.
 */
package app.paywall.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;

/**
 * Click listener. Opens the subscription page in a browser.
 */
public final class PaywallSubscribeClickListener implements View.OnClickListener {

    public final PaywallLoggedInActivity activity;

    public PaywallSubscribeClickListener(PaywallLoggedInActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        String subscriptionUrl = WinkAPI.isStaging() ? "https://subscription-staging.vendor.example/" : "https://subscription.vendor.example/";
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
        // The activity itself starts the intent, so the paywall stays underneath while the browser
        // shows the page.
        activity.startActivity(linkIntent);
    }
}
