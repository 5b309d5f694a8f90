/*
 * Click handler for the negative sentiment choice. It stores the negative feedback type on the
 * banner and shows the sorry and tell-us strings through sentimentSelected.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class NegativeSentimentClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public NegativeSentimentClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        banner.mFeedbackType = FeedbackBannerView.FeedbackType.negative;
        banner.sentimentSelected(R.string.feedback_sorry, R.string.feedback_tell_us);
        // Replacing the listener routes the action button's next click to the feedback form.
        banner.mActionButton.setOnClickListener(new FeedbackFormClickListener(banner));
    }
}
