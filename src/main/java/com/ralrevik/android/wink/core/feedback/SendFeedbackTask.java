/*
 * Posts one feedback entry off the UI thread and reports the result back on it. doInBackground
 * reads the parameter map, turns the feedback type into the label the form expects and hands
 * everything to RestManager.postFeedback. onPostExecute then disables the feedback banner on
 * success or shows an error toast on failure, and in both cases tells the listener.
 */
package com.ralrevik.android.wink.core.feedback;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.HashMap;

public class SendFeedbackTask extends AsyncTask<HashMap<?, ?>, Void, Boolean> {

    public Context mContext;
    public String mFeedbackType;
    public String mDeviceType;
    public FormCompletedListener mListener;


    public SendFeedbackTask(Context context, FormCompletedListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public Boolean doInBackground(HashMap<?, ?>... params) {
        // Only the first map is used; it must hold feedback_type_arg, since a missing value makes
        // equals throw.
        HashMap<?, ?> param = params[0];
        mFeedbackType = (String) param.get("feedback_type_arg");
        mDeviceType = (String) param.get("device_arg");

        // Setting feedback type to post
        String feedbackType;
        // For example, negative becomes sad, neutral stays neutral, and every other type name
        // falls to positive.
        if (mFeedbackType.equals(FeedbackBannerView.FeedbackType.neutral.name())) {
            feedbackType = "neutral";
        } else if (mFeedbackType.equals(FeedbackBannerView.FeedbackType.negative.name())) {
            feedbackType = "sad";
        } else {
            feedbackType = "positive";
        }

        boolean post = RestManager.postFeedback(mContext,
                "https://docs.google.com/a/company.example/forms/d/YOUR_FORM_ID/formResponse",
                (String) param.get("email_arg"),
                (String) param.get("name_arg"),
                (String) param.get("content_arg"),
                mDeviceType,
                feedbackType);

        return post;

    }

    @Override
    public void onPostExecute(Boolean post) {
        if (post) {
            // Disable the feedback banner
            User.disableFeedbackBanner(mContext);
        } else {
            Utils.showToast(mContext, R.string.feedback_send_error, false);
        }
        // Called after the banner or toast step in both outcomes, so the fragment can close the
        // form either way.
        mListener.formCompleted(post);
    }

    public interface FormCompletedListener {
        void formCompleted(boolean success);
    }
}
