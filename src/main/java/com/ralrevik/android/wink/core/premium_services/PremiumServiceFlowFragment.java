/*
 * Runs a premium service's onboarding inside GenericFragmentWrapperActivity as a pager that shows
 * optional intro slides and then an optional setup flow. launchServiceFlow looks up the service
 * and can first fetch its feature from Cashier. startPremiumServiceFlow packs the feature, the
 * slides class and the setup flag into fragment arguments. onCreateView reads them back, builds
 * the page list, and links each page to this fragment through NestedPager. Swiping is turned off,
 * so pages move only through next(), previous() and back presses.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.ui.WinkViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Container for setup flow and intro slides
 */
public class PremiumServiceFlowFragment extends BaseFragment{
    /**
     * The same key is used to write the flag in startPremiumServiceFlow and to read it in
     * onCreateView, where a missing value defaults to true.
     */
    public static String EXTRA_NEEDS_SETUP = "extra_needs_setup";

    public WinkViewPager mViewPager;
    /**
     * Pages in display order, filled once in onCreateView and read by the adapter and the page
     * listener. Every entry is cast to NestedPager and to BaseFragment, so each page must be both.
     */
    public List<Fragment> mFragments = new ArrayList<>();
    public Feature mFeature;
    public Class<? extends IntroSlidesFragment> mIntroSlidesFragmentClass;
    public boolean mNeedsSetup;

    /**
     * @param fetchFeature               whether or not to fetch the feature from the server
     *                                   before starting the flow
     */
    public static void launchServiceFlow(final Context context, String serviceId, boolean fetchFeature) {
        // The result is dereferenced on the next line without a null check, so serviceId must
        // match a known service.
        final PremiumService premiumService = PremiumService.getPremiumServiceById(context, serviceId);
        final Class introSlidesFragmentClass = premiumService.getIntroSlides();

        // Without a fetch, the feature is built locally from the supported feature id and
        // needsSetup is false. The setup page is then skipped, and next() opens the wizard or
        // settings at the end. A fetched feature starts the flow with needsSetup true.
        if (!fetchFeature) {
            startPremiumServiceFlow(new Feature(premiumService.getSupportedFeature()), false, introSlidesFragmentClass, context);
        } else {
            Cashier.getInstance().getFeature(premiumService.getSupportedFeature(), new Callback<Feature>() {
                @Override
                public void update(Feature feature) {
                    // If the fetch returns null or fails, no flow is started and nothing is shown.
                    if (feature != null) {
                        startPremiumServiceFlow(feature, true, introSlidesFragmentClass, context);
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void error(Response response, Throwable error) {

                }
            });
        }
    }


    /**
     * @param needsSetup whether or not the setup fragment is needed in case the feature is already set up
     */
    public static void startPremiumServiceFlow(Feature feature, boolean needsSetup, Class<? extends IntroSlidesFragment> introSlidesFragmentClass, Context context) {
        // These keys must match the ones read back in onCreateView.
        Bundle args  = new Bundle();
        args.putSerializable("extra_feature", feature);
        args.putSerializable("extra_intro_slide_class", introSlidesFragmentClass);
        args.putBoolean(EXTRA_NEEDS_SETUP, needsSetup);

        GenericFragmentWrapperActivity.startWithFragment(context,
                PremiumServiceFlowFragment.class,
                args, null, false);
    }

    @Override
    public boolean handleBackPress() {
        // The current page gets the back press first. If it does not consume it, the pager steps
        // back one page. Returning true means the host never handles back itself.
        BaseFragment fragment = mFragments.isEmpty() ? null : (BaseFragment) mFragments.get(mViewPager.getCurrentItem());

        if (fragment == null || !fragment.handleBackPress()) {
            previous();
        }

        return true;
    }

    public void next() {
        // On the last page the flow ends. For example, with intro slides plus setup the count is
        // 2, so item 1 is last.
        if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
            // The wizard or settings is opened only when the setup page was not part of the flow.
            if (!mNeedsSetup) {
                // open the wizard or settings for the service
                PremiumService premiumService = PremiumService.getPremiumServiceBySupportedFeature(getContext(), mFeature.supported_feature);
                PremiumServiceWizard.openWizardOrSettings(getContext(), premiumService, true);
            }

            // finished the flow, close this activity
            getActivity().finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        mFeature = (Feature) args.getSerializable("extra_feature");
        mIntroSlidesFragmentClass = (Class<? extends IntroSlidesFragment>) args.getSerializable("extra_intro_slide_class");
        mNeedsSetup = args.getBoolean(EXTRA_NEEDS_SETUP, true);

        // Intro slides always come before the setup page. Either page can be absent.
        if (mIntroSlidesFragmentClass != null) {
            mFragments.add(IntroSlidesFragment.newInstance(mIntroSlidesFragmentClass,
                    mFeature,
                    mNeedsSetup));
        }

        if (mNeedsSetup) {
            mFragments.add(SetupFlowFragment.newInstance(mFeature));
        }

        // Each page gets its back-reference before the adapter exists, so it can call next() or
        // previous() from its first display.
        for (Fragment fragment : mFragments) {
            ((NestedPager)fragment).setParentPager(this);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pager, container, false);
        mViewPager = (WinkViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PremiumServiceFlowPagerAdapter(getChildFragmentManager()));
        mViewPager.setAllowedSwipeDirection(WinkViewPager.SwipeDirection.NONE);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((NestedPager)mFragments.get(position)).onDisplay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    public void previous() {
        // Going back from the first page closes the whole flow.
        if (mViewPager.getCurrentItem() == 0) {
            getActivity().finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * The contract every page must implement: it receives the parent pager and is told when it is
     * selected.
     */
    public interface NestedPager {
        void setParentPager(PremiumServiceFlowFragment parentPager);
        void onDisplay();
    }

    /**
     * This adapter is an inner class, so it reads the outer mFragments directly. It returns the
     * prebuilt instances rather than creating new ones.
     */
    public class PremiumServiceFlowPagerAdapter extends FragmentPagerAdapter {
        public PremiumServiceFlowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
