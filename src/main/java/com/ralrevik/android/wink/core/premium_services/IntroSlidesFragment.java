/*
 * Pages through a premium service's intro slides, either as a NestedPager step inside a
 * PremiumServiceFlowFragment or on its own. newInstance puts the feature and the needs-setup flag
 * into the arguments. onCreateView reads them back, finds the PremiumService for the feature and
 * fills the copy, title and image arrays. It then binds the views, attaches IntroPagerAdapter,
 * configures the action bar and calls onDisplay. The adapter builds each page from those arrays.
 * The last page adds a call-to-action footer that either advances the parent pager or opens the
 * setup flow. Subclasses adjust this through the layout, adapter, slide-content and animation
 * hooks.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.ifttt.sparklemotion.SparkleMotion;
import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ViewPagerIndicator;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for shared intro slides code. Intended to be used alongside NestedPager.
 * <p>
 * <p>Subclass and override setSlideContents(), buildAnimations() and buildOverlayAnimations().
 */
abstract public class IntroSlidesFragment extends BaseFragment implements ViewPager.OnPageChangeListener, PremiumServiceFlowFragment.NestedPager {
    public static final Logger log = LoggerFactory.getLogger(IntroSlidesFragment.class);

    /**
     * Null until ButterKnife.bind runs in onCreateView, and null again once onDestroyView unbinds.
     */
    @BindView(R.id.sparkle_view_layout)
    public SparkleViewPagerLayout mSparklePagerLayout;
    /**
     * Sets the page count, because getCount returns its length. Titles and images are read at the
     * same index, but those arrays can be shorter.
     */
    public String[] mSlideCopyArray;
    public String[] mSlideTitleArray;
    public int[] mSlideImageResArray;
    public ViewPagerIndicator mPagerIndicator;

    public Feature mFeature;
    public PremiumService mPremiumService;
    public SparkleMotion mSparkleMotion;
    /**
     * Stays null unless setParentPager is called. While it is null, the last page's primary button
     * opens SetupFlowFragment instead of advancing a pager.
     */
    public PremiumServiceFlowFragment mParentPager;
    public ConfigurableActionBar mActionBar;
    public ViewGroup mContentView;

    public Unbinder mUnbinder;


    public boolean mIsPostSetupIntro;

    /**
     * Creates clazz through its no-argument constructor and stores the feature under
     * "extra_feature" and the flag under EXTRA_NEEDS_SETUP; onCreateView reads them back under the
     * same keys.
     */
    public static IntroSlidesFragment newInstance(Class<? extends IntroSlidesFragment> clazz, Feature feature, boolean needsSetup) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_feature", feature);
        bundle.putSerializable(PremiumServiceFlowFragment.EXTRA_NEEDS_SETUP, needsSetup);
        IntroSlidesFragment fragment = null;
        try {
            fragment = clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            log.debug("Could not instantiate " + clazz.getName());
        } catch (IllegalAccessException e) {
            log.debug("Illegal Access " + clazz.getName());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        mFeature = (Feature) args.getSerializable("extra_feature");
        // The flag is inverted. needsSetup true gives mIsPostSetupIntro false, and a missing key
        // also counts as needing setup because the default is true.
        mIsPostSetupIntro = !args.getBoolean(PremiumServiceFlowFragment.EXTRA_NEEDS_SETUP, true);

        View view = LayoutInflater.from(getContext()).inflate(getLayout(), container, false);

        // Has to come before setSlideContents and configureActionBar, since both read
        // mPremiumService.
        mPremiumService = PremiumService.getPremiumServiceBySupportedFeature(getContext(), mFeature.supported_feature);

        // Must run before the adapter is built, because getCount reads mSlideCopyArray.
        setSlideContents();


        mPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        mContentView = (ViewGroup) view.findViewById(R.id.education_view);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);


        // Assigns mSparklePagerLayout, so it has to precede SparkleMotion.with and every
        // getViewPager call below.
        mUnbinder = ButterKnife.bind(this, view);

        mSparkleMotion = SparkleMotion.with(mSparklePagerLayout);

        mPagerIndicator.setTheme(ViewPagerIndicator.Theme.DARK);

        IntroPagerAdapter adapter = initPagerAdapter();
        mPagerIndicator.setTheme(ViewPagerIndicator.Theme.DARK);
        // One indicator dot per page: the adapter's count, which is the copy array's length.
        mPagerIndicator.setNumberOfPages(adapter.getCount());
        mSparklePagerLayout.getViewPager().setAdapter(adapter);
        // This fragment is the listener so that onPageSelected keeps the indicator on the current
        // page.
        mSparklePagerLayout.getViewPager().setOnPageChangeListener(this);


        configureActionBar();

        onDisplay();

        return view;
    }


    public IntroPagerAdapter initPagerAdapter() {
        return new IntroPagerAdapter();
    }

    /**
     * Reads all three arrays from mPremiumService. One case replaces only the body copy: the
     * vacation_lights service, when the account has a Sonos speaker and the user has Sonos home
     * sitter. Titles and images stay as they were, so the copy array's length, and with it the
     * page count, can differ from the other arrays.
     */
    public void setSlideContents() {
        mSlideCopyArray = mPremiumService.getIntroSlideCopy();


        mSlideTitleArray = mPremiumService.getIntroSlideTitleCopy();
        mSlideImageResArray = mPremiumService.getIntroSlideImageRes();

        if (mPremiumService.getGeppettoId().equals("vacation_lights") && SpeakerHousehold.hasSonosOnAccount()) {
            if (User.retrieveAuthUser().hasSonosHomeSitter()) {
                mSlideCopyArray = getResources().getStringArray(R.array.home_sitter_sonos_education_copy);
            }
        }
    }

    /**
     * Hook called with the last page's view while the adapter builds it; empty here.
     */
    public void buildOverlayAnimations(View view) {
    }

    /**
     * Called from onViewCreated, after onCreateView has bound the layout and created
     * mSparkleMotion.
     */
    public void buildAnimations() {

    }

    @Override
    public void onDisplay() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buildAnimations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mUnbinder is set only if onCreateView reached ButterKnife.bind. Unbinding sets
        // mSparklePagerLayout back to null.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    public int getLayout() {
        return R.layout.fragment_intro_slides;
    }

    /**
     * Expects color resource ids, not color values. With two or more entries, the first two form a
     * top-to-bottom gradient and any others are ignored; a single entry gives a solid color.
     */
    public void setBackgroundColor(int[] colors) {
        if (colors.length > 1) {
            int[] colorsAfter = new int[]{
                    getResources().getColor(colors[0]),
                    getResources().getColor(colors[1])
            };
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colorsAfter);
            mContentView.setBackgroundDrawable(gd);
        } else {
            // just set the first one
            setBackgroundColor(colors[0]);
        }


    }

    public void setBackgroundColor(int res) {
        mContentView.setBackgroundColor(getResources().getColor(res));
    }

    public int getSlideLayout() {
        return R.layout.edu_slide;
    }

    /**
     * Moves back one page and reports the press as handled. For example, on page 2 it selects page
     * 1 and returns true. On page 0 it returns false, leaving the press to the caller.
     */
    @Override
    public boolean handleBackPress() {
        int position = mSparklePagerLayout.getViewPager().getCurrentItem();
        if (position != 0) {
            mSparklePagerLayout.getViewPager().setCurrentItem(position - 1);
            return true;
        } else return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPagerIndicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setParentPager(PremiumServiceFlowFragment parentPager) {
        mParentPager = parentPager;
    }

    /**
     * Cancel finishes the host activity. The title is set only for the home_alerts service, and
     * the right-hand button is always hidden.
     */
    public final void configureActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        boolean isHomeAlert = "home_alerts".equals(mPremiumService.getSupportedFeature());
        mActionBar.setRightVisible(false);
        if (isHomeAlert) {
            mActionBar.setTitle(getString(mPremiumService.getTitleRes()));
        }
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {

            }
        });
        if (isHomeAlert && mIsPostSetupIntro) {
            // Hide back button for future launches, but keep back button during setup flow
            mActionBar.setLeftVisible(false);
        }
    }

    /**
     * Builds each page's view from the fragment's arrays when the ViewPager requests it. The view
     * itself is the page's key object.
     */
    public class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSlideCopyArray.length;
        }

        public View getView(int position, ViewGroup container) {

            View page = LayoutInflater.from(container.getContext()).inflate(getSlideLayout(), container, false);
            TextView title;
            TextView text = (TextView) page.findViewById(R.id.slide_text);
            title = (TextView) page.findViewById(R.id.slide_title);
            ImageView illustration = (ImageView) page.findViewById(R.id.slide_image);
            Button mPrimaryCtaButton = (Button) page.findViewById(R.id.primary_button);
            // After setup, home_alerts pages hide the footer spacer.
            if ("home_alerts".equals(mPremiumService.getSupportedFeature()) && mIsPostSetupIntro) {
                View topHeader = page.findViewById(R.id.navigation_footer_spacer);
                topHeader.setVisibility(View.GONE);

            }
            // Titles are optional. If the array is null or shorter than the copy array, a page
            // keeps whatever title its layout has.
            if (title != null && mSlideTitleArray != null && mSlideTitleArray.length > position) {
                title.setText(mSlideTitleArray[position]);
            }
            String bodyCopy = mSlideCopyArray[position];
            String titleCopy = null;
            text.setText(bodyCopy);
            // The last page always shows the last image, whatever its index. With 4 copy entries
            // and 3 images, page 3 loads image index 2.
            if (position == (getCount() - 1)) {
                buildOverlayAnimations(page);
                Glide.with(getContext()).load(mSlideImageResArray[mSlideImageResArray.length - 1]).into(illustration);
                View ctaFooter = page.findViewById(R.id.cta_container);
                ctaFooter.setVisibility(View.VISIBLE);

                TextView mSecondaryCtaButton = (TextView) page.findViewById(R.id.secondary_button);

                if (mFeature != null) {
                    // During setup for home_alerts, vacation_lights gets the get-started title and
                    // free-experience copy. Other features show this page's own title and copy
                    // again.
                    if ("home_alerts".equals(mPremiumService.getSupportedFeature()) && !mIsPostSetupIntro) {
                        if ("vacation_lights".equals(mFeature.supported_feature)) {
                            titleCopy = getString(R.string.get_started_title);
                            bodyCopy = getString(R.string.selected_for_free_experience);
                        } else {
                            titleCopy = mSlideTitleArray != null && mSlideTitleArray.length > position
                                    ? mSlideTitleArray[position] : null;
                            bodyCopy = mSlideCopyArray[position];
                        }
                        title.setText(titleCopy);
                        text.setText(bodyCopy);
                    }
                    // The primary button either steps the parent flow forward or opens the setup
                    // flow in a new host and finishes this activity.
                    mPrimaryCtaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mParentPager != null) {
                                mParentPager.next();
                            } else {
                                // without a parent pager, go to the setup flow
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("extra_feature", mFeature);
                                GenericFragmentWrapperActivity.startWithFragment(getContext(),
                                        SetupFlowFragment.class,
                                        bundle,
                                        null, false);
                                getActivity().finish();
                            }
                        }
                    });
                    if (mSecondaryCtaButton != null) {
                        mSecondaryCtaButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    }
                }
            } else if (mSlideImageResArray.length > position) {
                // Only earlier pages that have an image at their index reach this branch. Pages
                // past the end of the image array keep the footer and button as the layout defines
                // them.
                if ("home_alerts".equals(mPremiumService.getSupportedFeature())) {
                    illustration.setImageResource(mSlideImageResArray[position]);
                } else {
                    Glide.with(getContext()).load(mSlideImageResArray[position]).into(illustration);
                }
                // After setup, an OK button moves forward one page. During setup the button is
                // hidden and the user swipes instead.
                if (mIsPostSetupIntro) {
                    View ctaFooter = page.findViewById(R.id.cta_container);
                    ctaFooter.setVisibility(View.VISIBLE);
                    mPrimaryCtaButton.setText(R.string.ok);
                    mPrimaryCtaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSparklePagerLayout.getViewPager().setCurrentItem(mSparklePagerLayout.getViewPager().getCurrentItem() + 1);
                        }
                    });
                } else {
                    mPrimaryCtaButton.setVisibility(View.GONE);
                }
            }

            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = getView(position, container);
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the added view itself as the key object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check, consistent with instantiateItem returning the page view itself as
            // its key.
            return view == o;
        }
    }

    public SparkleViewPagerLayout getSparklePagerLayout() {
        return mSparklePagerLayout;
    }

    public SparkleMotion getSparkleMotion() {
        return mSparkleMotion;
    }
}
