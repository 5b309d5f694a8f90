/*
 * Hosts the signed-out paywall as a two-page pager of the first and second slide fragments, with
 * an indicator whose page count is set to 2 to match the adapter. When launched from a
 * notification that is a web request with a non-blank url, it also opens that url in a web view,
 * titled by nav_title or by WINK when nav_title is absent. Back steps to the previous slide before
 * leaving. returnToLogin starts WinkActivity in a new task and clears the current one.
 */
package com.ralrevik.android.wink.core.paywall;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ViewPagerIndicator;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.util.Utils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaywallSlidePagerActivity extends FragmentActivity {
    public static final Logger log = LoggerFactory.getLogger(PaywallSlidePagerActivity.class);

    public ViewPager mPager;
    public PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall_not_logged_in);

        mPager = (ViewPager) findViewById(R.id.pager);
        // FragmentStatePagerAdapter may destroy slide fragments that are off screen and keep only
        // their saved state.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        final ViewPagerIndicator mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        mViewPagerIndicator.setTheme(ViewPagerIndicator.Theme.NORMAL);

        ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mViewPagerIndicator.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.setOnPageChangeListener(mListener);
        // The indicator is set by hand because the listener only reacts to later page changes. The
        // page count of 2 must match getCount.
        mViewPagerIndicator.setCurrentPosition(0); //sets starting position of Page Indicator
        mViewPagerIndicator.setNumberOfPages(2);

        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            // Only a notification web request with a non-blank url opens the web view; any other
            // launch just shows the slides.
            if(Utils.isNotificationReceived(extras)) {
                log.debug("NotificationFlow isNotificationReceived()");
                if (Utils.isNotificationWebRequest(extras)) {
                    log.debug("NotificationFlow isNotificationWebRequest()");
                    String url = extras.getString("url");
                    // If nav_title is missing, the web view uses the title WINK.
                    String navTitle = extras.getString("nav_title") == null ? "WINK" : extras.getString("nav_title");

                    if(StringUtils.isNotBlank(url)) {
                        log.debug("NotificationFlow isNotBlank(url)()");
                        WebviewActivity.open(this, url, navTitle, false);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first slide, back leaves as usual. On slide 1, it moves to slide 0 and stays in
        // the activity.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Slide one is the default, so any position other than 0 or 1 also yields it.
            Fragment fragment = new PaywallSlideOnePageFragment();

            switch (position) {
                case 0:
                    fragment = new PaywallSlideOnePageFragment();
                    break;

                case 1:
                    fragment = new PaywallSlideTwoPageFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the indicator page count set in onCreate.
            return 2;
        }
    }

    public void returnToLogin() {
        Intent intent = new Intent(this, WinkActivity.class);
        // The extra tells WinkActivity that it was opened from the slides. NEW_TASK with
        // CLEAR_TASK removes every activity in the current task, this one included, before
        // WinkActivity starts.
        intent.putExtra("FROM_PAYWALL_SLIDES", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
