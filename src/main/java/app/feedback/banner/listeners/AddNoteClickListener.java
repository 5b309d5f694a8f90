/*
 * Click handler that opens the banner's feedback form. The neutral-sentiment listener sets it on
 * the action button after a neutral choice.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class AddNoteClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public AddNoteClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        banner.displayFeedbackForm();
    }
}
