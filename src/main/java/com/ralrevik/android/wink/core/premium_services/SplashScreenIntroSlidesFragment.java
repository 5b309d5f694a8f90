/*
 * Runs a timed splash sequence on top of the intro slides. A chain of timers and fades shows the
 * subtitle, then fades the splash text out while the slide pager and its controls fade in.
 * buildAnimations starts that chain and also registers page-driven alpha changes on an overlay
 * decor, varying the control gradient per page by feature string. buildOverlayAnimations stacks
 * one or two full-size images in the overlay and prepares a sequential fade-in set, which
 * onPageSelected starts when the last page is selected. Each step checks isPresent() before
 * starting the next, and buildInitialFades reads the views assigned in onCreateView, so those must
 * be set first.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;

/**
 * Similar to {@link IntroSlidesFragment}, but adds a cool animation for the launching of a premium service eduction.
 */

public class SplashScreenIntroSlidesFragment extends IntroSlidesFragment
{
    /**
     * Handle returned by ButterKnife.bind, released in onDestroyView.
     */
    public Unbinder mUnbinder;

    /**
     * Filled in by the ButterKnife binding rather than findViewById; its alpha is driven both by
     * the splash fade-out and by the last-pages pager animation.
     */
    @BindView(R.id.splash_text_container) public ViewGroup mSplashContainer;

    public TextView mSplashTitle;
    public TextView mSplashSubtitle;
    public ViewGroup mSlideControls;
    public ViewGroup mControlGradient;
    public View mSplashTitleGradient;
    public ImageView mSplashImage;
    /**
     * Set only when buildOverlayAnimations finds at least one overlay image; otherwise it stays
     * null, which onPageSelected checks before starting it.
     */
    public AnimatorSet mFinalSlideAnimator;

    /**
     * Property name ObjectAnimator uses to call View.setAlpha on its target.
     */
    public static String ALPHA = "alpha";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        View toReturn = super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs on the view the superclass inflated, so mSplashContainer is available
        // before any animation reads it.
        mUnbinder = ButterKnife.bind(this, toReturn);
        mSplashTitle = (TextView) toReturn.findViewById(R.id.splash_title);
        mSplashSubtitle = (TextView) toReturn.findViewById(R.id.splash_subtitle);
        mSplashSubtitle = (TextView) toReturn.findViewById(R.id.splash_subtitle);
        mSlideControls = (ViewGroup) toReturn.findViewById(R.id.slide_controls);
        mControlGradient = (ViewGroup) toReturn.findViewById(R.id.control_gradient);
        mSplashTitleGradient = toReturn.findViewById(R.id.splash_title_gradient);
        mSplashImage = (ImageView) toReturn.findViewById(R.id.splash_image);


        mSplashTitle.setText(mPremiumService.getTitleRes());

        // The first slide image doubles as the splash backdrop, so mSlideImageResArray needs at
        // least one entry.
        mSplashImage.setImageDrawable(getResources().getDrawable(mSlideImageResArray[0]));
        // equals is called on the literal, so a null id does not throw and falls to the moonlight
        // subtitle like any other id.
        if("vacation_lights".equals(mPremiumService.getGeppettoId()))
        {
            mSplashSubtitle.setText(R.string.home_sitter_intro_subtitle);
        }
        else {
            mSplashSubtitle.setText(R.string.moonlight_intro_subtitle);
        }
        return toReturn;
    }


    @Override
    public void buildAnimations() {
        buildInitialFades();
        // Inflated without attaching; the Decor below shows it across all pages on a hardware
        // layer.
        View overlayView = LayoutInflater.from(getContext()).inflate(R.layout.edu_slide_overlay, getSparklePagerLayout(), false);
        Decor decor = new Decor.Builder(overlayView)
                                .setPage(Page.allPages())
                                .withLayer()
                                .build();
        // With 4 slides the range is pages 2 to 3, so the splash container only returns while
        // moving onto the last slide.
        int numSlides = getSparklePagerLayout().getViewPager().getAdapter().getCount();
        getSparkleMotion().animate(new Animation(Page.pageRange(numSlides-2, numSlides-1)) {

            @Override
            public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                // Writing only positive values keeps this animation from forcing the container
                // fully transparent, leaving alpha to the splash fade-out until the last pages are
                // scrolled.
                if(interpolatedTime > 0)
                {
                    mSplashContainer.setAlpha(interpolatedTime);
                }
            }
        }).on(decor);

        // This branch keys on mFeature.supported_feature, while the rest of the class keys on
        // mPremiumService.getGeppettoId().
        if("porch_lights".equals(mFeature.supported_feature))
        {
            getSparkleMotion().animate(
                    new Animation(Page.singlePage(0)) {

                        @Override
                        public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                            // Page 0 scroll takes the gradient from 0.5 down to 0.
                            mControlGradient.setAlpha(0.5f - interpolatedTime*.5f);
                        }
                    },
                    new Animation(Page.singlePage(2)) {

                        @Override
                        public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                            // Page 2 scroll takes the gradient from 0 up to 0.6.
                            mControlGradient.setAlpha(interpolatedTime*0.6f );
                        }
                    }).on(decor);
        }
        else if("vacation_lights".equals(mFeature.supported_feature))
        {
            getSparkleMotion().animate(
                    new Animation(Page.singlePage(0)) {

                        @Override
                        public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                            // The three ranges join end to end: 0.5 to 0.8 on page 0, 0.8 to 0 on
                            // page 1, then 0 to 0.5 on page 2.
                            mControlGradient.setAlpha(0.5f + interpolatedTime*.3f);
                        }
                    },
                    new Animation(Page.singlePage(1)) {

                        @Override
                        public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                            mControlGradient.setAlpha(0.8f - interpolatedTime*0.8f );
                        }
                    },
                    new Animation(Page.singlePage(2)) {

                        @Override
                        public void onAnimate(final View pageView, final float interpolatedTime, final float pageOffset) {
                            mControlGradient.setAlpha(0.0f + interpolatedTime*0.5f );
                        }
                    }).on(decor);
        }
    }

    /**
     * Starting at the title pause, the chain runs 700 ms pause, 400 ms subtitle fade-in, 1000 ms
     * pause, then three parallel fades, so the pager is fully shown about 3100 ms after the start.
     */
    public final void buildInitialFades() {
        AccelerateInterpolator accellerator = new AccelerateInterpolator();

        mSplashTitle.setAlpha(1f);
        mSplashSubtitle.setAlpha(0f);
        mSlideControls.setAlpha(0f);
        // The pager is GONE until slidesFadeIn starts, so it cannot take touches while hidden
        // behind the splash.
        getSparklePagerLayout().setAlpha(0f);
        getSparklePagerLayout().setVisibility(View.GONE);
        ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(mSplashTitle, ALPHA, 0, 1f).setDuration(500);
        titleFadeIn.setInterpolator(accellerator);


        // A ValueAnimator with no target changes no view and serves only as a timed delay before
        // its listener fires.
        final ValueAnimator titlePause = ObjectAnimator.ofFloat(1f).setDuration(700);
        final ValueAnimator subtitleFadeIn = ObjectAnimator.ofFloat(mSplashSubtitle, ALPHA, 0, 1f).setDuration(400);
        subtitleFadeIn.setInterpolator(accellerator);
        final ValueAnimator subtitlePause = ObjectAnimator.ofFloat(1f).setDuration(1000);
        final ValueAnimator splashContainerFadeOut = ObjectAnimator.ofFloat(mSplashContainer, ALPHA, 1f,0f).setDuration(800);
        final ValueAnimator slidesFadeIn = ObjectAnimator.ofFloat(getSparklePagerLayout(), ALPHA, 0, 1f).setDuration(1000);
        slidesFadeIn.setInterpolator(accellerator);
        final ValueAnimator slideControlsFadeIn = ObjectAnimator.ofFloat(mSlideControls, ALPHA, 0, 1f).setDuration(1000);
        slideControlsFadeIn.setInterpolator(accellerator);

        titlePause.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Once isPresent() is false the chain stops here and no later step starts.
                if(isPresent()) {
                    subtitleFadeIn.start();
                }
            }
        });
        subtitleFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if(isPresent()) {
                    subtitlePause.start();
                }
            }
        });
        subtitlePause.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if(isPresent()) {
                    // The three fades start together, so the splash text cross-fades with the
                    // slides and their controls.
                    splashContainerFadeOut.start();
                    slidesFadeIn.start();
                    slideControlsFadeIn.start();
                }
            }
        });

        splashContainerFadeOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                if(isPresent()) {
                    // The splash text is at alpha 0 by now; it comes back only through the
                    // last-pages pager animation, in its new place and without the subtitle.
                    mSplashSubtitle.setVisibility(View.GONE);
                    if ("vacation_lights".equals(mPremiumService.getGeppettoId())) {
                        // The new params copy the container's current size, then add a 115 dp top
                        // margin and top alignment.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mSplashContainer.getLayoutParams());
                        layoutParams.setMargins(0, Utils.pixelsFromDP(getContext(), 115), 0, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        mSplashContainer.setLayoutParams(layoutParams);
                        mSplashTitleGradient.setAlpha(0.3f);
                    } else if ("porch_lights".equals(mPremiumService.getGeppettoId())) {
                        mSplashTitleGradient.setAlpha(0.4f);
                    }
                }
            }
        });

        slidesFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if(isPresent()) {
                    // Hidden only after the pager is fully opaque, so the backdrop never shows
                    // through a half-faded pager.
                    mSplashImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                if(isPresent()) {
                    // Made visible when the fade starts so the fade from alpha 0 can be seen.
                    getSparklePagerLayout().setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the pause is started directly; every later step is started from the previous step's
        // end listener.
        titlePause.start();
    }

    @Override
    public void buildOverlayAnimations(View overlayView) {
        ViewGroup overlayContainer = (ViewGroup) overlayView.findViewById(R.id.overlay_container);
        // For any other id the array stays empty, no images are added and mFinalSlideAnimator
        // stays null.
        int[] overlayImageResIds = new int[0];
        if("vacation_lights".equals(mPremiumService.getGeppettoId())) {
            overlayImageResIds = new int[]{R.drawable.home_sitter_slide4a,
                                         R.drawable.home_sitter_slide4b  };
        }
        else if("porch_lights".equals(mPremiumService.getGeppettoId()))
        {
            overlayImageResIds = new int[]{R.drawable.moonlight_slide4a};
        }
        ViewGroup.LayoutParams layoutParamsForImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ArrayList<Animator> overlayImageCrossFades = new ArrayList<>();
        ArrayList<Animator> overlayImageFadeIns = new ArrayList<>();
        for(int overlayImageResId : overlayImageResIds) {
            ImageView imageView = new ImageView(getContext());
            Glide.with(getContext())
                    .load(overlayImageResId)
                    .into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(layoutParamsForImageView);
            overlayContainer.addView(imageView);
            imageView.setAlpha(0);

            ObjectAnimator timeFiller = new ObjectAnimator();
            // A zero-length animator that puts the image back at alpha 0, so each replay of the
            // set begins from transparent.
            ObjectAnimator zeroAnimator = ObjectAnimator.ofFloat(imageView, ALPHA, 0f,0).setDuration(0);
            overlayImageCrossFades.add(zeroAnimator);

            // The 1000 ms is split across the images: two images take 500 ms each, one image takes
            // 1000 ms, each after a 200 ms delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, ALPHA, 0f, 1f).setDuration(1000 / overlayImageResIds.length);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setStartDelay(200);
            overlayImageFadeIns.add(animator);
        }

        if(overlayImageFadeIns.size() > 0)
        {
            // All resets come first, then the fade-ins one after another; with two images: reset
            // a, reset b, fade a, fade b.
            ArrayList<Animator> combined = new ArrayList<>(overlayImageCrossFades);
            combined.addAll(overlayImageFadeIns);
            mFinalSlideAnimator = new AnimatorSet();
            mFinalSlideAnimator.playSequentially(combined);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // Starts only when the selected index is the last one, e.g. position 3 of 4 pages;
        // selecting that page again replays the set.
        if(mFinalSlideAnimator != null && position ==  getSparklePagerLayout().getViewPager().getAdapter().getCount() -1)
        {
            mFinalSlideAnimator.start();
        }
    }
}
