/*
 * Adapts the shared intro slideshow to the home-alerts service. A Next button moves the pager
 * forward one page, and onPageSelected hides it on the last page. Before setup, a full-screen
 * photo sits behind the pages and fades out over the first page. When shown after setup
 * (mIsPostSetupIntro), the first slide is dropped and the photo and navigation footer are left
 * out.
 */
package com.ralrevik.android.wink.core.premium_services.lookout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ifttt.sparklemotion.animations.AlphaAnimation;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.IntroSlidesFragment;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookoutIntroSlidesFragment extends IntroSlidesFragment {
    public final static Logger log = LoggerFactory.getLogger(LookoutIntroSlidesFragment.class);
    public ViewGroup mNextButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setBackgroundColor(mPremiumService.getBackgroundRes());

        mNextButton = (ViewGroup) v.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page; onPageSelected hides the button on the last page.
                int currentPageIndex = getSparklePagerLayout().getViewPager().getCurrentItem();
                currentPageIndex++;
                getSparklePagerLayout().getViewPager().setCurrentItem(currentPageIndex);
            }
        });

        // With a single slide the first page is already the last, so Next starts hidden.
        if (getSparklePagerLayout().getViewPager().getAdapter().getCount() == 1) {
            mNextButton.setVisibility(View.GONE);
        }
        if (mIsPostSetupIntro) {
            View footer = v.findViewById(R.id.navigation_footer);
            footer.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void buildAnimations() {
        if (!mIsPostSetupIntro) {
            ImageView background = new ImageView(getContext());
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            background.setLayoutParams(layoutParams);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setImageResource(R.drawable.winklookout_photo);
            Decor backgroundDecor = new Decor.Builder(background).setPage(Page.allPages()).behindViewPage().build();

            // Fades the photo from fully opaque to transparent across page 0 only, so later slides
            // show the plain background.
            getSparkleMotion().animate(new AlphaAnimation(Page.singlePage(0), 1.0f, 0.0f))
                    .on(backgroundDecor);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_intro_slides2;
    }

    @Override
    public int getSlideLayout() {
        return R.layout.edu_slide2;
    }

    @Override
    public void onPageSelected(int position) {
        // With 4 slides, for example, position 3 hides Next and positions 0 to 2 show it.
        if (position == getSparklePagerLayout().getViewPager().getAdapter().getCount() - 1) {
            mNextButton.setVisibility(View.GONE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
        }
        super.onPageSelected(position);
    }

    @Override
    public void setSlideContents() {
        super.setSlideContents();
        if (mIsPostSetupIntro) {
            // Drop the first slide after setup
            mSlideCopyArray = Arrays.copyOfRange(mSlideCopyArray, 1, mSlideCopyArray.length);
            mSlideTitleArray = Arrays.copyOfRange(mSlideTitleArray, 1, mSlideTitleArray.length);
            mSlideImageResArray = Arrays.copyOfRange(mSlideImageResArray, 1, mSlideImageResArray.length);
        }
    }
}
