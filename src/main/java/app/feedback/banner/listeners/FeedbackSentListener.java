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
        FeedbackBannerView f = banner;
        // The banner closes whether or not the form was sent; successful is not checked.
        f. closeFeedbackBanner();

        try
        {
            String format = "market://details?id=%s";
            Object[] args = new Object[] {f.getContext().getPackageName()};
            String link = String.format(format,  args);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            f.getContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {}
    }
}
