/*
 * Builds a lock onboarding slideshow of two to five pages. Its size depends on whether any device
 * is a Schlage lock and whether the cache holds any door_bell elements. onAttach sets mHasRing and
 * onCreate sets mHasSchlage, and Android calls them in that order. getCount and getItem both read
 * these flags, so they must be set before the adapter is used. The last position is always the
 * coachmark image, and earlier positions map to up to four image pages.
 */
package com.norrefen.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.ui.OnboardingView;
import com.ralrevik.android.wink.core.util.Utils;

public class LockOnboardingFragment extends BaseOnboardingSlideshowFragment {

    public boolean mHasSchlage = false;
    public boolean mHasRing = false;


    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // True when the cached list for the door_bell type is not empty. Its only effect is one
        // extra page in getCount.
        mHasRing = CacheableApiElement.retrieveList("door_bell").size() != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops at the first Schlage lock and skips null entries. The flag selects the extra pages
        // and the Schlage coachmark file.
        for (WinkDevice device : mDevices) {
            if (device != null && device.isSchlageLock()) {
                mHasSchlage = true;
                break;
            }
        }
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        private SlideAdapter() {}

        @Override
        public View getItem(ViewGroup container, int position) {
            Context context = container.getContext();
            OnboardingView onBoardingView = null;
            View coachmarks = null;
            if (context == null) {
                return null;
            }

            //last is coachmarks
            if (position == getCount() - 1) {
                ImageView imageView = new ImageView(context);
                coachmarks = imageView;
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
                // Schlage devices get their own coachmark file.
                String coachmarksFile = mHasSchlage ? "coachmarks_locks_schlage_android.png" : "coachmarks_locks_android.png";
                Utils.loadCoachmark(getActivity(), coachmarksFile, imageView);
            }
            // Without Schlage, position 1 is redirected to case 3. With no Schlage but a
            // door_bell, count is 3: position 0 shows case 0, position 1 shows case 3, and
            // position 2 is the coachmark. With no Schlage and no door_bell, count is 2, so
            // position 1 is the coachmark.
            if (!mHasSchlage && position == 1) {
                position = 3;
            }
            // With Schlage, positions map straight to cases 0 to 3. A count of 4 (no door_bell)
            // makes position 3 the coachmark, while a count of 5 shows all four cases before it.
            switch(position) {
                case 0:
                {
                    //image onboarding
                    onBoardingView = new OnboardingView(context);
                    onBoardingView.setImageResource(R.drawable.onboarding_locks_0);
                    onBoardingView.setTitle(context.getString(R.string.lock_onboarding_title_1));
                    onBoardingView.setInfo(context.getString(R.string.lock_onboarding_info_1));
                    break;
                }
                case 1:
                {
                    //image onboarding
                    onBoardingView = new OnboardingView(context);
                    onBoardingView.setImageResource(R.drawable.onboarding_locks_1);
                    onBoardingView.setTitle(context.getString(R.string.lock_onboarding_title_2));
                    onBoardingView.setInfo(context.getString(R.string.lock_onboarding_info_2));
                    break;
                }
                case 2:
                {
                    //image onboarding
                    onBoardingView = new OnboardingView(context);
                    onBoardingView.setImageResource(R.drawable.onboarding_locks_schlage_0);
                    onBoardingView.setTitle(context.getString(R.string.lock_onboarding_title_3));
                    onBoardingView.setInfo(context.getString(R.string.lock_onboarding_info_3));
                    break;
                }
                case 3:
                {
                    //image onboarding
                    onBoardingView = new OnboardingView(context);
                    onBoardingView.setImageResource(R.drawable.onboarding_locks_schlage_1);
                    onBoardingView.setTitle(context.getString(R.string.lock_onboarding_title_4));
                    onBoardingView.setInfo(context.getString(R.string.lock_onboarding_info_4));
                    break;
                }
            }

            //use the onboarding view if no coachmark image was created
            if (coachmarks == null) {
                // Null only if no coachmark was made and the position matched no case.
                if (onBoardingView == null) {
                    return null;
                }
                coachmarks = onBoardingView;
            }

            return coachmarks;
        }

        @Override
        public int getCount() {
            // Two pages by default, two more with a Schlage lock and one more when any door_bell
            // is cached, so the count runs from 2 to 5.
            int count = 2;
            if (mHasSchlage) {
                count = count + 2;
            }

            if (mHasRing) {
                count++;
            }

            return count;
        }
    }
}
