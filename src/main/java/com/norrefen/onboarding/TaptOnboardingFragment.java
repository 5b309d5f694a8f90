/*
 * Builds the four-page Tapt onboarding slideshow: pages 0 and 1 are video slides, page 2 an image
 * slide and page 3 a full-screen coachmark image that dismisses the onboarding on tap. The base
 * slideshow gets a SlideAdapter from getSlideAdapter, and it calls startAnimation with a page
 * position. That method finds the page's view in mViewPager by tag and starts it if it is a video
 * view.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardVideoView;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.ui.OnboardingView;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Tapt fragment
 */

public class TaptOnboardingFragment extends  BaseOnboardingSlideshowFragment {

    public TaptOnboardingFragment() {
    }

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void startAnimation(int position) {
        // The tag looked up is one more than the position, so page 0 is found under tag 1 and page
        // 1 under tag 2.
        View view = mViewPager.findViewWithTag(position + 1);
        // An image page, a coachmark page or a view that was not found fails this check and is
        // left alone.
        if (view instanceof OnBoardVideoView) {
            OnBoardVideoView onBoardVideoView = (OnBoardVideoView)view;
            onBoardVideoView.start();
        }
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        @Override
        public View getItem(ViewGroup container, int position) {

            Context context = container.getContext();
            if (context == null) return null;
            OnboardingView onboardingView   = null;
            View customView                 = null;

            switch (position) {
                case 0: {
                    // Video page: the container is assigned to customView directly, so the
                    // fallback below keeps it, and onboardingView stays null.
                    OnBoardVideoView videoViewContainer = new OnBoardVideoView(context);
                    videoViewContainer.setVideoResource(R.raw.onboarding_tapt_1);
                    customView = videoViewContainer;

                    videoViewContainer.setTitle(context.getString(R.string.onboarding_tapt_slide1_info));
                    videoViewContainer.setInfo(context.getString(R.string.onboarding_tapt_slide1_title));
                    break;
                }
                case 1: {
                    // Same structure as page 0, with the second video and its strings.
                    OnBoardVideoView videoViewContainer = new OnBoardVideoView(context);
                    videoViewContainer.setVideoResource(R.raw.onboarding_tapt_2);
                    customView = videoViewContainer;

                    videoViewContainer.setTitle(context.getString(R.string.onboarding_tapt_slide2_info));
                    videoViewContainer.setInfo(context.getString(R.string.onboarding_tapt_slide2_title));
                    break;
                }
                case 2: {
                    // Image page; it becomes the result only through the fallback, since
                    // customView is still null here.
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_tapt_3);
                    onboardingView.setTitle(context.getString(R.string.onboarding_tapt_slide3_title));
                    onboardingView.setInfo(context.getString(R.string.onboarding_tapt_slide3_info));
                    break;
                }
                case 3: {
                    // Coachmark page: a full-size image that calls dismiss on any tap, returned at
                    // once and so never reaching the fallback.
                    ImageView coachmarksImageView = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    coachmarksImageView.setLayoutParams(layoutParams);
                    coachmarksImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Loads the named coachmark image into the view, using the activity as
                    // context.
                    Utils.loadCoachmark(getActivity(), "coachmarks_tapt_android.png", coachmarksImageView);
                    return coachmarksImageView;
                }
            }

            // onboardingView is used only when no video view was set, so exactly one view comes
            // back for pages 0 to 2 and null for any other position.
            if ((customView == null) && (onboardingView != null)) {
                customView = onboardingView;
            }

            return customView;
        }

        @Override
        public int getCount() {
            // Four pages, matching cases 0 to 3 in getItem.
            return 4;
        }
    }
}
