/*
 * Runs a one-screen-at-a-time setup wizard for the items of a Lookout bundle. init reads the
 * starting item, hub id and flow type from the launch intent, builds a queue of items, and loads
 * the first item's slides into a ViewPager with swiping turned off, so only code changes pages.
 * Each item's slides are appended to one growing list when that item is reached. When an item
 * ends, showNextItemSlidesIfAvailable pops the queue, records progress through LookoutBundle, and
 * then either appends the next item's slides or finishes. Only the slide on screen stays
 * registered on the default EventBus, so device events reach one slide at a time.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.BaseProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews.BundleDeviceSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.SlideView;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Slides through the setup steps for each item of a Lookout bundle, one item after another,
 * until the queue of items is empty.
 */
public class BundleDeviceProvisioningActivity extends BaseProvisioningActivity implements SlideView.SlideNavigationListener {
    /**
     * Intent extra keys read in init. The provision type extra must hold a
     * LookoutBundle.LookoutItem, because init casts it to that type.
     */
    public static String EXTRA_PROVISION_TYPE = "provision_type";
    public static String EXTRA_HUB_ID = "hub_id";
    public static String EXTRA_FLOW_TYPE = "flow_type";

    /**
     * Key of the device that the last matching slide found. getCurrentDevice looks the device up
     * again through WinkDevice.retrieve on each call instead of holding the object.
     */
    public String mCurrentDeviceKey;
    public String mHubId;
    public String mFlowType;
    /**
     * Items still to set up, with index 0 being the item whose slides are showing. It is filled in
     * init, and onResume and getActionBarTitleString read it without a null check.
     */
    public List<LookoutBundle.LookoutItem> mItemQueue;

    /**
     * Slides for every item reached so far, in order. Pager positions index into this list, and it
     * is only ever appended to, so earlier items' slides stay at the front.
     */
    public List<BundleDeviceSlideView> mSlides = new ArrayList<>();
    public WinkViewPager mViewPager;
    public SlideAdapter mAdapter;

    public WinkDevice getCurrentDevice(){
        return WinkDevice.retrieve(mCurrentDeviceKey);
    }

    public void setCurrentDevice(WinkDevice device){
        mCurrentDeviceKey = device.getKey();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing -1 matches no slide index, so every slide is unregistered while the activity is
        // in the background.
        registerSlideOnEventBus(-1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty queue, for example when no pending sensors are reported, means nothing is left
        // to set up, so the activity closes instead of showing an empty pager.
        if(mItemQueue.size() == 0){
            finish();
            return;
        }

        // Re-runs the on-screen hook for the current page, which for a battery-tab slide requests
        // a new device list. It then re-registers that slide for the events that onPause dropped.
        if(mViewPager != null && mSlides.size() > 0){
            int currentItem = mViewPager.getCurrentItem();
            mSlides.get(currentItem).onSlideOnScreen();
            registerSlideOnEventBus(currentItem);
        }
    }

    @Override
    public void configureActionBar() {
        super.configureActionBar();
        mActionBar.setTitle(getActionBarTitleString());

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
                //not implemented
            }

            @Override
            public void onDone() {
                //opens up the faq about lookout
                Context context = BundleDeviceProvisioningActivity.this;
                // The FAQ link comes from the product entry for the first Lookout bundle UPC.
                Product lookoutProduct = Product.getProduct(context, Product.LOOKOUT_BUNDLE_UPCS[0]);
                WebviewActivity.open(context, lookoutProduct.getFaqUrl(), context.getString(R.string.wink_lookout), false);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    public String getActionBarTitleString(){
        if(mItemQueue.size() == 0){
            return "";
        }

        // switch over the position of the item in LookoutBundle.LookoutItem
        switch (mItemQueue.get(0).ordinal()) {
            case 0: // first door/window sensor
                return getResources().getString(R.string.door_window_sensor_x, 1);
            case 1: // second door/window sensor
                return getResources().getString(R.string.door_window_sensor_x, 2);
            case 2: // motion sensor
                return getResources().getString(R.string.motion_sensor);
            case 3: // siren
                return getResources().getString(R.string.siren);
            case 4: // lookout
                return getResources().getString(R.string.wink_lookout);
            default:
                return null;
        }
    }

    @Override
    public void init() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);

        //get extras bundle and retrieve lookout item, and hubId
        Bundle extras = getIntent().getExtras();
        LookoutBundle.LookoutItem type = (LookoutBundle.LookoutItem) extras.get(EXTRA_PROVISION_TYPE);
        mHubId = extras.getString(EXTRA_HUB_ID);
        mFlowType = extras.getString(EXTRA_FLOW_TYPE);
        // This runs after mHubId is read, because the first door/window sensor case asks
        // LookoutBundle for the pending sensors on that hub.
        mItemQueue = populateItemQueue(type);

        View contentView = getLayoutInflater().inflate(R.layout.provisioning_pager_layout, null);
        contentView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setContentView(contentView);

        // The pager layout's progress view and page label stay hidden. This flow shows its place
        // through the action bar title and subtitle instead.
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        findViewById(R.id.page_indicator_label).setVisibility(View.GONE);

        configureActionBar();

        mViewPager = (WinkViewPager) findViewById(R.id.view_pager);
        // With swiping off, pages change only through setCurrentItem in loadSlideShowByType,
        // jumpToSlide and showNextSlide.
        mViewPager.setAllowedSwipeDirection(WinkViewPager.SwipeDirection.NONE);
        mAdapter = new SlideAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffest, int posOffsetPx) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each page change moves event registration to the new slide, then refreshes the
                // subtitle and runs the slide's on-screen hook.
                onSlideLoad(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The pager already sits at position 0, so moving to 0 raises no page-selected callback.
        // The first slide is therefore loaded by hand through onSlideLoad(0).
        if(mItemQueue.size() > 0) {
            loadSlideShowByType(mItemQueue.get(0));
            onSlideLoad(0);
        }
    }

    /**
     * Starting at the first door/window sensor means a whole sensor run, and the queue becomes
     * whatever LookoutBundle reports as still pending for the hub. Any other start gives a
     * one-item queue; for example, starting at SIREN gives [SIREN].
     */
    public final List<LookoutBundle.LookoutItem> populateItemQueue(LookoutBundle.LookoutItem initialType){
        List<LookoutBundle.LookoutItem> queue = new ArrayList<>();
        if(initialType == LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1){
            queue.addAll(LookoutBundle.getPendingSensorLookoutItems(mHubId));
        }
        else {
            queue.add(initialType);
        }

        return queue;
    }

    public void loadSlideShowByType(LookoutBundle.LookoutItem type){
        // start is the index the new item's first slide will take. For example, if the first item
        // had slides 0 to 2, the next item starts at 3.
        int start = mSlides.size();

        mSlides.addAll(BundleDeviceSlideView.getSlideViews(this, type));
        // The adapter must learn of the new slides before the pager moves. Otherwise
        // setCurrentItem would be clamped to the old page count.
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(start, true);

        //set the actionbar to the correct string.
        mActionBar.setTitle(getActionBarTitleString());
    }

    public void onSlideLoad(int position){
        registerSlideOnEventBus(position);
        updateUIFromSlideData(position);
    }

    public void updateUIFromSlideData(int slideIndex){
        BundleDeviceSlideView slide = mSlides.get(slideIndex);
        mActionBar.setSubTitle(slide.getActionBarSubtitle());

        slide.onSlideOnScreen();
    }

    public String getHubId(){
        return mHubId;
    }

    public void finishCurrentItemSlides(){
        showNextItemSlidesIfAvailable(false);
    }

    /**
     * remove(0) expects at least one queued item. goingToSecondSensor is true from the basic
     * slide's secondary button, and false from finishCurrentItemSlides and the timeout dialog's
     * set-up-later button.
     */
    public void showNextItemSlidesIfAvailable(boolean goingToSecondSensor){
        // ensure the item queue is being updated
        LookoutBundle.LookoutItem item = mItemQueue.remove(0);

        // Progress is recorded for the item just left, before the queue moves on.
        updateProgressedLookoutState(item);

        //if leaving the first door/window sensor this way and the next item is the second
        //door/window sensor, then the second one is removed from the queue as well.
        if(mItemQueue.size() > 0 && goingToSecondSensor && item == LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1){
            LookoutBundle.LookoutItem nextItem = mItemQueue.get(0);
            if(nextItem == LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_2){
                mItemQueue.remove(0);
            }
        }

        if(mItemQueue.size() == 0){
            finish();
        }
        else {
            //show slides for next item;
            loadSlideShowByType(mItemQueue.get(0));
        }
    }

    /**
     * Maps the item to a numeric state that LookoutBundle.updateLookoutState stores for this hub.
     * The three sensors share one value, and an ordinal outside the listed cases sends -1.
     */
    public void updateProgressedLookoutState(LookoutBundle.LookoutItem item) {
        int state;
        // switch over the position of the item in LookoutBundle.LookoutItem
        switch (item.ordinal()) {
            case 0: // door/window sensors and motion sensor
            case 1:
            case 2:
                state = 2;
                break;
            case 3: // siren
                state = 4;
                break;
            case 4: // lookout
                state = 5;
                break;
            default:
                state = -1;
                break;
        }
        LookoutBundle.updateLookoutState(this, getHubId(), state);
    }

    /**
     * The isRegistered checks make repeat calls harmless, since EventBus throws when a subscriber
     * is registered twice. Calling again with the same index therefore changes nothing.
     */
    public void registerSlideOnEventBus(int currentIndex) {
        for (int i = 0; i < mSlides.size(); i++) {
            BundleDeviceSlideView slide = mSlides.get(i);
            EventBus bus = EventBus.getDefault();

            if (currentIndex == i && !bus.isRegistered(slide)) {
                bus.register(slide);
            }
            else if (bus.isRegistered(slide) && currentIndex != i) {
                bus.unregister(slide);
            }
        }
    }

    @Override
    public void jumpToSlide(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * Bundle slides carry no slide type, so this moves on to the next slide.
     */
    @Override
    public void showNextSlideByType(String slideType) {
        showNextSlide();
    }

    @Override
    public void startOver() {
        jumpToSlide(0);
    }

    @Override
    public void tryAgain(){
        throw null;
    }

    @Override
    public void showNextSlide() {
        // The list holds every item's slides, so reaching its last slide finishes the whole
        // activity, not just the current item.
        if (mViewPager.getCurrentItem() == mSlides.size() - 1) {
            //last page
            finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Pager adapter backed by the list of slides.
     */
    public class SlideAdapter extends PagerAdapter {

        public SlideAdapter() {
        }

        @Override
        public int getCount() {
            return mSlides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the slide view itself, which instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSlides.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slide is removed only when the position still indexes into mSlides, which keeps
            // get in range.
            if (position < getCount()) {
                container.removeView(mSlides.get(position));
            }
        }
    }
}
