/*
 * Builds a three-page onboarding slideshow: two image pages with title and info text, then a
 * full-screen coachmark image that dismisses the slideshow when tapped. The SlideAdapter creates a
 * fresh view for each position, and startAnimation is overridden with an empty body.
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

public class EggMinderOnboardingFragment extends BaseOnboardingSlideshowFragment {

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void startAnimation(int position) {
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        private SlideAdapter() {}

        @Override
        public View getItem(ViewGroup container, int position) {
            Context context = container.getContext();
            OnboardingView onboardingView = null;
            View item = null;
            // Returns null when the container has no context.
            if (context == null) {
                return null;
            }
            // Cases 0 and 1 set onboardingView, while case 2 sets item directly.
            switch(position) {
                case 0:
                {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_eggminder_1);
                    onboardingView.setTitle(context.getString(R.string.eggminder_step1_title));
                    onboardingView.setInfo(context.getString(R.string.eggminder_step1_info));
                    break;
                }
                case 1:
                {
                    onboardingView = new OnboardingView(context);
                    onboardingView.setImageResource(R.drawable.onboarding_eggminder_2);
                    onboardingView.setTitle(context.getString(R.string.eggminder_step2_title));
                    onboardingView.setInfo(context.getString(R.string.eggminder_step2_info));
                    break;
                }
                case 2:
                {
                    ImageView imageView = new ImageView(context);
                    // Full-screen with zero margins, and a tap anywhere calls the fragment's
                    // dismiss.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 0, 0, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Loaded by file name through getActivity, not through the container context.
                    Utils.loadCoachmark(getActivity(), "coachmarks_eggminder_android.png", imageView);
                    item = imageView;
                }
            }

            // Prefers the coachmark when one was built, and otherwise the image page. A position
            // outside 0 to 2 leaves both null and yields null.
            if (item == null) {
                if (onboardingView == null) {
                    return null;
                }

                item = onboardingView;
            }

            return item;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of switch cases, 0 through 2.
            return 3;
        }
    }
}
