/*
 * Builds a five-page air conditioner onboarding slideshow: four video pages, each with a title and
 * info string, then a full-screen coachmark image that closes the slideshow when tapped. The
 * fragment hands its SlideAdapter to the base class. The adapter's getCount fixes the page total,
 * and its getItem builds a new view for each requested position.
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
import com.ralrevik.android.wink.core.util.Utils;

public class AcOnboardingFragment extends BaseOnboardingSlideshowFragment {

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        /**
         * The constructor is private, so adapters come only from getSlideAdapter. As an inner
         * class, the adapter can reach the fragment's dismiss and getActivity.
         */
        private SlideAdapter() {}

        @Override
        public View getItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View item = null;
            OnBoardVideoView videoView = null;
            // With no context no view can be built, so the page comes back as null.
            if (context == null) {
                return null;
            }
            // Positions 0 to 3 fill videoView, while position 4 fills item directly with the
            // coachmark image.
            switch(position) {
                case 0:
                    videoView = new OnBoardVideoView(context);
                    videoView.setVideoResource(R.raw.aros_onboard_pairing);
                    videoView.setTitle(context.getString(R.string.aros_ac_setup_title));
                    videoView.setInfo(context.getString(R.string.arros_ac_setup_info));
                    break;
                case 1:
                    videoView = new OnBoardVideoView(context);
                    videoView.setVideoResource(R.raw.aros_onboard_installation);
                    videoView.setTitle(context.getString(R.string.aros_ac_setup_title_2));
                    videoView.setInfo(context.getString(R.string.arros_ac_setup_info_2));
                    break;
                case 2:
                    videoView = new OnBoardVideoView(context);
                    videoView.setVideoResource(R.raw.window_ac_wink_relay);
                    videoView.setTitle(context.getString(R.string.arros_ac_wink_relay_title));
                    videoView.setInfo(context.getString(R.string.aros_ac_wink_relay_info));
                    break;
                case 3:
                    videoView = new OnBoardVideoView(context);
                    videoView.setVideoResource(R.raw.window_ac_iris_outlet);
                    videoView.setTitle(context.getString(R.string.aros_ac_outlet_title));
                    videoView.setInfo(context.getString(R.string.aros_ac_outlet_info));
                    break;
                case 4:
                    ImageView imageView = new ImageView(context);
                    // The image fills its parent with zero margins, and a tap anywhere on it
                    // dismisses the slideshow.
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
                    // The coachmark is loaded by file name through the fragment's activity rather
                    // than the container's context.
                    Utils.loadCoachmark(getActivity(), "coachmarks_aros_android.png", imageView);
                    item = imageView;
                    break;
            }

            //use the video view if no coachmark image was created
            if (item == null) {
                // Reached only for a position outside 0 to 4, where neither view was made.
                if (videoView == null) {
                    return null;
                }
                item = videoView;
            }

            return item;
        }

        @Override
        public int getCount() {
            // Must agree with the switch above: 5 pages means positions 0 through 4.
            return 5;
        }
    }
}
