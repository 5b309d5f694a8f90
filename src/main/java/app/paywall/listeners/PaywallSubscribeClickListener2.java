/*
 * Click handler that opens the subscription manager page in a browser, started through the paywall
 * fragment.
 */
package app.paywall.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

public final class PaywallSubscribeClickListener2 implements View.OnClickListener
{
    public final PaywallSlideTwoPageFragment fragment;

    public PaywallSubscribeClickListener2(PaywallSlideTwoPageFragment fragment)
    {this.fragment = fragment;}

    @Override
    public final void onClick(View it)
    {
        Fragment f = fragment;
        // WinkAPI.isStaging() picks the staging or production address at each click, so switching
        // environments takes effect on the next tap.
        String subscriptionManagerUrl = WinkAPI.isStaging() ? "https://subscription-staging.smarthome.example/" : "https://subscription.smarthome.example/";
        Intent it_ = new  Intent(android.content.Intent.ACTION_VIEW, Uri.parse(subscriptionManagerUrl));
        f.startActivity(it_);
    }
}
