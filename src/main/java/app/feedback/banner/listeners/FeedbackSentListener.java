package app.feedback.banner.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralrevik.android.wink.core.feedback.SendFeedbackTask;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class FeedbackSentListener implements SendFeedbackTask.FormCompletedListener
{
    public final FeedbackBannerView banner;

    public FeedbackSentListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void formCompleted(boolean successful)
    {
        // The banner closes whatever value the successful flag carries.
        banner.closeFeedbackBanner();

        try
        {
            // The context's package name fills the id parameter of the details link.
            String link = String.format("market://details?id=%s", banner.getContext().getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            // If no installed activity handles the intent, the ActivityNotFoundException is caught
            // and dropped. The banner stays closed and nothing opens.
            banner.getContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {}
    }
}
