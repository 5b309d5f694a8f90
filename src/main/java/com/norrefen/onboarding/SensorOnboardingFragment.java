/*
 * Builds the sensor onboarding slideshow, where each page's role is found by comparing its
 * position with index fields that getCount assigns. getCount therefore has to run before getItem
 * is asked for pages; until then every index field is 0, and position 0 matches the overview slide
 * first. Each page view is built new on request, and the coachmark page dismisses the onboarding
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
 * Sensor fragment
 */

public class SensorOnboardingFragment extends BaseOnboardingSlideshowFragment {

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        /**
         * Page position of each slide kind, set by getCount; a value of -1 matches no position, so
         * that slide is not shown.
         */
        public int mOverviewIndex;
        public int mChooseSensorsIndex;
        public int mRobotsIndex;
        public int mCoachmarksIndex;

        @Override
        public View getItem(ViewGroup container, int position) {

            Context context = container.getContext();
            if (context == null) return null;
            OnboardingView onboardingView = null;
            View customView = null;


            // The branches are tested in order, so if two indices ever held the same value the
            // earlier slide would take that position.
            if (position == mOverviewIndex) {
                onboardingView = new OnboardingView(context);
                onboardingView.setImageResource(R.drawable.sensor_01);
                onboardingView.setTitle(context.getString(R.string.onboarding_sensors_title1));
                onboardingView.setInfo(context.getString(R.string.onboarding_sensors_info1));
            }
            else if (position == mChooseSensorsIndex) {
                onboardingView = new OnboardingView(context);
                onboardingView.setImageResource(R.drawable.sensor_02);
                onboardingView.setTitle(context.getString(R.string.onboarding_sensors_title2));
                onboardingView.setInfo(context.getString(R.string.onboarding_sensors_info3));
            }
            else if (position == mRobotsIndex) {
                onboardingView = new OnboardingView(context);
                onboardingView.setImageResource(R.drawable.sensor_03);
                onboardingView.setTitle(context.getString(R.string.onboarding_sensors_title3));
                onboardingView.setInfo(context.getString(R.string.onboarding_sensors_info4));
            }
            else if (position == mCoachmarksIndex) {
                // Coachmark page: a full-size image that calls dismiss on any tap, returned at
                // once rather than through the fallback.
                ImageView coachmarksImageView = new ImageView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                coachmarksImageView.setLayoutParams(layoutParams);
                coachmarksImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                Utils.loadCoachmark(getActivity(), "coachmarks_sensors_android.png", coachmarksImageView);
                return coachmarksImageView;
            }
            // A position that matches no index reaches here with onboardingView still null and
            // returns null.
            if ((customView == null) && (onboardingView != null)) {
                customView = onboardingView;
            }

            return customView;
        }

        @Override
        public int getCount() {
            // Every index is reset to -1 before being reassigned, so a slide left out below cannot
            // keep a position from an earlier call.
            mOverviewIndex = -1;
            mChooseSensorsIndex = -1;
            mRobotsIndex = -1;
            mCoachmarksIndex = -1;
            // Positions are given in display order: overview gets 0, robots 1 and coachmarks 2,
            // while mChooseSensorsIndex stays -1.
            int slideIndex = 0;
            mOverviewIndex = slideIndex++;
            mRobotsIndex = slideIndex++;
            mCoachmarksIndex = slideIndex;
            // slideIndex holds the last position, 2, so the count is 3.
            return slideIndex + 1;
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
