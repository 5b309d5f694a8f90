/*
 * Click handler that sends positive feedback with no text. It reads the authenticated user and
 * fills a map of argument keys from the user and the banner. It then runs a SendFeedbackTask whose
 * FeedbackSentListener closes the banner and opens the store page when the task completes.
 */
package app.feedback.banner.listeners;

import android.view.View;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.feedback.SendFeedbackTask;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;

import java.util.HashMap;

public final class PositiveFeedbackSubmitListener implements View.OnClickListener
{
    public final FeedbackBannerView banner;

    public PositiveFeedbackSubmitListener(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void onClick(View it)
    {
        User currentUser = User.retrieveAuthUser();
        // With no authenticated user, the click does nothing and no task is created.
        if (currentUser != null)
        {
            SendFeedbackTask feedbackTask = new SendFeedbackTask(
                    banner.getContext(),
                    new FeedbackSentListener(banner)
            );
            HashMap feedback = new HashMap();

            feedback.put("device_arg", banner.mDeviceType);
            feedback.put("email_arg", currentUser.getEmail());
            // The name is the first and last names joined by one space, so Ana and Lee give "Ana
            // Lee".
            feedback.put("name_arg", currentUser.getFirstName() + " " + currentUser.getLastName());
            feedback.put("feedback_type_arg", "positive");
            // Content is sent as an empty string, since this path skips the feedback form.
            feedback.put("content_arg", "");

            feedbackTask.execute(feedback);
        }
    }
}
