/*
 * Builds the four-page Nimbus onboarding slideshow: getSlideAdapter hands the base slideshow a new
 * SlideAdapter, whose getItem creates each page when asked for it. Pages 0 to 2 are image, title
 * and text slides, and page 3 is a full-screen coachmark image that closes the onboarding when
 * tapped. startAnimation does nothing, since no page here animates.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.ui.OnboardingView;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Nimbus onboarding
 */

public class NimbusOnboardingFragment extends BaseOnboardingSlideshowFragment {
    public NimbusOnboardingFragment() {
    }

    /**
     * Maps a page index to a newly built view; getCount fixes the range at 0 to 3, and an index
     * outside it yields null.
     */
    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        @Override
        public View getItem(ViewGroup container, int position) {

            // The hosting activity supplies the context; getActivity returns null while the
            // fragment is not attached, and then the page is left empty.
            Context context = getActivity();
            if (context == null) return null;
            OnboardingView onboardingView = null;
            View customView = null;
            switch (position) {
                case 0: {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_nimbus_1);
                    onboardingView.setTitle(context.getString(R.string.onboarding_nimbus_slide1_title));
                    onboardingView.setInfo(context.getString(R.string.onboarding_nimbus_slide1_info));
                    break;
                }
                case 1: {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_nimbus_2);
                    onboardingView.setTitle(context.getString(R.string.onboarding_nimbus_slide2_title));
                    onboardingView.setInfo(context.getString(R.string.onboarding_nimbus_slide2_info));
                    break;
                }
                case 2: {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_nimbus);
                    onboardingView.setTitle(context.getString(R.string.onboarding_nimbus_slide3_title));
                    onboardingView.setInfo(context.getString(R.string.onboarding_nimbus_slide3_info));
                    break;
                }
                case 3: {
                    // Coachmark page: an image that fills its parent and calls dismiss on any tap,
                    // returned at once so it skips the fallback below.
                    ImageView coachmarksImageView = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    coachmarksImageView.setLayoutParams(layoutParams);
                    coachmarksImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Loads the named coachmark image into the view through the shared helper.
                    Utils.loadCoachmark(getActivity(), "coachmarks_nimbus_android.png", coachmarksImageView);
                    return coachmarksImageView;
                }
            }

            // customView is never set in this method, so the result is the OnboardingView for
            // pages 0 to 2 and null for any other index.
            if ((customView == null) && (onboardingView != null)) {
                customView = onboardingView;
            }

            return customView;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem: 4 pages, indices 0 to 3, with the coachmark last.
            return 4;
        }
    }

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    /**
     * No page in this slideshow has an animation, so a page change needs no action.
     */
    @Override
    public void startAnimation(int position) {

    }
}
