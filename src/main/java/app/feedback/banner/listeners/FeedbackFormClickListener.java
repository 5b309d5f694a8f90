/*
 * Click handler that opens the banner's feedback form. The negative-sentiment listener sets it on
 * the action button after a negative choice.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class FeedbackFormClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public FeedbackFormClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        banner.displayFeedbackForm();
    }
}
