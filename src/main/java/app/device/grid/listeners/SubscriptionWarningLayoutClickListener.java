/*
 * Opens the subscription web page from the warning layout. On a tap it picks the staging or
 * production address according to WinkAPI.isStaging() and starts an ACTION_VIEW intent.
 */
package app.device.grid.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.engine.view.SubscriptionWarningLayout;

/**
 * Opens the subscription page in a browser.
 */
public final class SubscriptionWarningLayoutClickListener implements View.OnClickListener {
    public final SubscriptionWarningLayout layout;

    public SubscriptionWarningLayoutClickListener(SubscriptionWarningLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        String subscriptionUrl = WinkAPI.isStaging() ? "https://subscription-staging.vendor.example/" : "https://subscription.vendor.example/";
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
        // The layout's stored context launches the intent, so the view passed to onClick is not
        // used. The result is whatever app handles a web address.
        layout.mContext.startActivity(linkIntent);
    }
}
