/*
 * Shows a full-screen, untitled dialog whose ViewPager pages come from a subclass-supplied
 * OnBoardingBasePagerAdapter, with a dark indicator tracking the current page. Device keys passed
 * in the arguments are resolved into WinkDevice objects on creation and logged on resume. When a
 * page is selected, the listener starts that page's video if its content is an OnBoardVideoView,
 * finding it by the position-plus-one tag that OnBoardingBasePagerAdapter sets. The adapter is
 * created lazily and shared by getSlideCount and onCreateView, so getSlideAdapter is not called
 * again once it has returned an adapter.
 */
package com.ralrevik.android.wink.core.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Slide show fragment to present content in ViewPager.
 * Can be implemented for different WINK apps to present informational content as relevant
 */
public abstract class BaseOnboardingSlideshowFragment extends DialogFragment {

    public static final Logger log = LoggerFactory.getLogger(BaseOnboardingSlideshowFragment.class);

    public ViewPager mViewPager;
    public ViewPagerIndicator mViewPagerIndicator;

    public ViewPager.OnPageChangeListener mListener;

    public List<WinkDevice> mDevices = new ArrayList<>();
    public OnBoardingBasePagerAdapter mSlideAdapter;

    /**
     * Can be called before the view exists, because it creates the adapter on demand; the same
     * instance is later attached to the pager.
     */
    public int getSlideCount() {
        if (mSlideAdapter == null) {
            mSlideAdapter = getSlideAdapter();
        }
        return mSlideAdapter.getCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Wink_Onboarding_DialogFragment);
        Bundle args = getArguments();
        // Each key in the provisioned_keys list becomes a device through WinkDevice.retrieve, in
        // list order. With no arguments, no such key or a null list, mDevices stays empty.
        if (args != null && args.containsKey("provisioned_keys")) {
            List<String> keys = args.getStringArrayList("provisioned_keys");
            if (keys != null) {
                for (String key : keys) {
                    mDevices.add(WinkDevice.retrieve(key));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(
                R.layout.onboarding_slideshow, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        mViewPagerIndicator.setTheme(ViewPagerIndicator.Theme.DARK);

        mListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Starts the video on the newly selected page, then moves the indicator dot to
                // that position.
                startAnimation(position);
                // update the pager position
                mViewPagerIndicator.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.setOnPageChangeListener(mListener);

        if (mSlideAdapter == null) {
            mSlideAdapter = getSlideAdapter();
        }
        mViewPager.setAdapter(mSlideAdapter);
        mViewPagerIndicator.setNumberOfPages(mSlideAdapter.getCount());

        // Deferred with post so that it runs after the pager has been attached and laid out. The
        // pager does not report its first page as selected, so page 0 is selected by hand here to
        // start its video.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Skips the call if the fragment is no longer attached or the host's isPresent
                // check fails. The cast requires the hosting activity to be a BaseActivity.
                if (getActivity() != null &&
                    ((BaseActivity)getActivity()).isPresent()) {
                    mListener.onPageSelected(0);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard keeps Gson from serializing the device list when debug logging is off.
        if(log.isDebugEnabled()) log.debug("onResume: {}, devices:{}", getClass().getSimpleName(), GsonSingle.getInstance().toJson(mDevices));
    }

    public void startAnimation(int position) {
        // Pages carry the tag position + 1 set by OnBoardingBasePagerAdapter, so page 0 is found
        // by tag 1. Pages whose content is not a video view are left alone.
        View view = mViewPager.findViewWithTag(position + 1);
        if(view instanceof OnBoardVideoView) {
            ((OnBoardVideoView)view).start();
        }
    }

    public abstract OnBoardingBasePagerAdapter getSlideAdapter();
}
