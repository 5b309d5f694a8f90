/*
 * Click handler for the positive sentiment choice. It stores the positive feedback type on the
 * banner and shows the awesome and rate strings.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class PositiveSentimentClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public PositiveSentimentClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        banner.mFeedbackType = FeedbackBannerView.FeedbackType.positive;
        banner.sentimentSelected(R.string.feedback_awesome, R.string.feedback_rate);
        // After this, the action button submits positive feedback directly instead of opening a
        // form.
        banner.mActionButton.setOnClickListener(new PositiveFeedbackSubmitListener(banner));
    }
}
