/*
 * Animator listener for the feedback banner's show animation. When the animation starts, it makes
 * the banner's box view visible, so the box appears as the motion begins; the end callback does
 * nothing.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FeedbackBannerShowListener extends AnimatorListenerAdapter {
    public final FeedbackBannerView feedbackBannerView;

    public FeedbackBannerShowListener(FeedbackBannerView feedbackBannerView) {
        super();
        this.feedbackBannerView = feedbackBannerView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.feedbackBannerView.mFeedbackBanner.setVisibility(View.VISIBLE);
    }
}
