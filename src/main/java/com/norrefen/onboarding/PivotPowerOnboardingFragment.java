/*
 * Builds a two-page onboarding slideshow for PivotPower devices: the base slideshow gets a
 * SlideAdapter from getSlideAdapter and asks it for each page by index. Page 0 shows an image, a
 * title and info text, and page 1 is a full-screen coachmark image that dismisses the onboarding
 * when tapped.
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
 * Onboarding fragment for pivotpower devices.
 */

public class PivotPowerOnboardingFragment extends BaseOnboardingSlideshowFragment {
    public PivotPowerOnboardingFragment() {
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        @Override
        public View getItem(ViewGroup container, int position) {

            // Views are built with the pager container's context; a null context gives no page.
            Context context = container.getContext();
            if (context == null) return null;
            OnboardingView onboardingView = null;
            View customView = null;
            switch (position) {
                case 0: {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_pivotpower);
                    onboardingView.setTitle(context.getString(R.string.img_pivotpower));
                    onboardingView.setInfo(context.getString(R.string.onboarding_pivotpower_info));
                    break;
                }
                case 1: {
                    // Coachmark page, returned at once rather than through the fallback below; it
                    // fills its parent, and any tap calls dismiss to close the onboarding.
                    ImageView coachmarksImageView = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    coachmarksImageView.setLayoutParams(layoutParams);
                    coachmarksImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // The image loader gets the activity, while the view itself was built with the
                    // container context.
                    Utils.loadCoachmark(getActivity(), "coachmarks_pivotpower_android.png", coachmarksImageView);
                    return coachmarksImageView;
                }
            }

            // Only page 0 sets onboardingView, so any position other than 0 and 1 returns null.
            if ((customView == null) && (onboardingView != null)) {
                customView = onboardingView;
            }

            return customView;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two cases in getItem.
            return 2;
        }
    }

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void startAnimation(int position) {

    }
}
