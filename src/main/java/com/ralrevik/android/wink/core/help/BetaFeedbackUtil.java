/*
 * Turns a feedback-type value into its localized title by comparing it with the string forms of
 * four ticket type constants; no match gives null.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;

import com.ralrevik.android.wink.api.zendesk.ZendeskTicket;
import com.ralrevik.android.wink.core.R;

public class BetaFeedbackUtil {
    public static String getFeedbackTypeString(Context context, String feedbackTypeString) {
        // 0 means no match, since Android never assigns 0 as a resource id.
        int strResId = 0;
        // Calling equals on the constant's string lets a null argument fail every test instead of
        // throwing.
        if (ZendeskTicket.TicketType.in_app_feedback.toString().equals(feedbackTypeString)) {
            strResId = R.string.feedback_bug_report;
        } else if (ZendeskTicket.TicketType.in_app_crash_report.toString().equals(feedbackTypeString)) {
            strResId = R.string.crash_report;
        } else if (ZendeskTicket.TicketType.feature_request.toString().equals(feedbackTypeString)) {
            strResId = R.string.feature_request;
        } else if (ZendeskTicket.TicketType.check_in.toString().equals(feedbackTypeString)) {
            strResId = R.string.check_in;
        }

        String feedbackTypeTitle = null;
        if (strResId != 0) {
            feedbackTypeTitle = context.getString(strResId);
        }

        return feedbackTypeTitle;
    }
}
