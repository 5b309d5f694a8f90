/*
 * Click handler that dismisses the feedback banner. It first records through User, using the
 * banner's context, that the feedback banner is disabled. Only then does it close the banner view.
 */
package app.feedback.banner.listeners;

import android.content.Context;
import android.view.View;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class CloseFeedbackBannerClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public CloseFeedbackBannerClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        Context context = banner.getContext();
        User.disableFeedbackBanner(context);
        banner.closeFeedbackBanner();
    }
}
