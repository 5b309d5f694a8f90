/*
 * Opens the subscription web page from a paywall slide's subscribe button. The staging or
 * production address is chosen by WinkAPI.isStaging() and opened with an ACTION_VIEW intent.
 */
package app.paywall.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;

/**
 * Handles subscribe now button click.
 */
public final class PaywallSlideSubscribeClickListener implements View.OnClickListener {

    public final PaywallSlideOnePageFragment fragment;

    public PaywallSlideSubscribeClickListener(PaywallSlideOnePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        String subscriptionUrl = WinkAPI.isStaging() ? "https://subscription-staging.vendor.example/" : "https://subscription.vendor.example/";
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
        // The fragment's startActivity is used, and it needs the fragment to be attached to an
        // activity when the tap happens.
        fragment.startActivity(linkIntent);
    }
}
