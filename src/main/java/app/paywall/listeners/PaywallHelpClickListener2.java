/*
 * Click handler for the paywall help control. It disables the control, then runs the fragment's
 * inner AsyncCaller task with an empty argument array.
 */
package app.paywall.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.paywall.PaywallSlideTwoPageFragment;

public final class PaywallHelpClickListener2 implements View.OnClickListener
{
    public final PaywallSlideTwoPageFragment fragment;

    public PaywallHelpClickListener2(PaywallSlideTwoPageFragment fragment)
    {this.fragment = fragment;}

    @Override
    public final void onClick(View it)
    {
        PaywallSlideTwoPageFragment f = fragment;
        // The control is disabled before the task starts, so further taps can't start it again
        // while it is pending.
        f.paywallHelp.setEnabled(false);
        f.new AsyncCaller().execute(new Void[0]);
    }
}
