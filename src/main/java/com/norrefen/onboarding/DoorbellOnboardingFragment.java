/*
 * Builds a two-page image onboarding slideshow for a doorbell, where the second page closes the
 * slideshow when it or its button is tapped. Each page is a new OnboardingView that the
 * SlideAdapter builds for the requested position.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.ui.OnboardingView;

public class DoorbellOnboardingFragment extends BaseOnboardingSlideshowFragment {

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    /**
     * Empty override, so nothing in this class runs when a page is shown.
     */
    @Override
    public void startAnimation(int position) {
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        private SlideAdapter() {}

        @Override
        public View getItem(ViewGroup container, int position) {
            Context context = container.getContext();
            OnboardingView view = null;
            // With no context no page can be built, so null is returned.
            if (context == null) {
                return null;
            }
            switch(position) {
                case 0:
                {
                    view = new OnboardingView(context);
                    view.setImageResource(R.drawable.onboarding_doorbell_1);
                    view.setTitle(context.getString(R.string.doorbell_step1_title));
                    view.setInfo(context.getString(R.string.doorbell_step1_info));
                    break;
                }
                case 1:
                {
                    view = new OnboardingView(context);
                    view.setImageResource(R.drawable.onboarding_doorbell_2);
                    view.setTitle(context.getString(R.string.doorbell_step2_title));
                    view.setInfo(context.getString(R.string.doorbell_step2_info));
                    // Both the page body and its button call dismiss, so either tap ends the
                    // slideshow from the last page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    view.setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    break;
                }
            }

            // Null for any position other than 0 or 1, since view is only assigned in those cases.
            return view;
        }

        @Override
        public int getCount() {
            // Must match the two cases in getItem.
            return 2;
        }
    }
}
