/*
 * Click handler for the neutral sentiment choice. It stores the neutral feedback type on the
 * banner and shows the thanks and add-note strings through sentimentSelected.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

public final class NeutralSentimentClickListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public NeutralSentimentClickListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        banner.mFeedbackType = FeedbackBannerView.FeedbackType.neutral;
        banner.sentimentSelected(R.string.feedback_thanks, R.string.feedback_add_note);
        // Replacing the listener routes the action button's next click to the feedback form
        // through AddNoteClickListener.
        banner.mActionButton.setOnClickListener(new AddNoteClickListener(banner));
    }
}
