/*
 * Builds and drives the slides of a bundle-device setup flow. The static getSlideViews factory
 * picks the slide sequence from the ordinal of a LookoutItem and configures each slide through
 * chained setters. Each slide keeps the owning BundleDeviceProvisioningActivity and uses it to
 * move the flow forward: the default primary-button action asks it for the next slide. Subclasses
 * override the empty hooks (onSlideOnScreen, configure and the two main-thread event handlers) to
 * add behaviour when a slide is shown or when device data changes.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning.slideview.SlideView;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BundleDeviceSlideView extends SlideView {
    /**
     * Owning flow activity. Navigation calls such as showNextSlide and finishCurrentItemSlides go
     * through it, and subclasses read the current device from it.
     */
    public BundleDeviceProvisioningActivity mBundleActivity;
    public LookoutBundle.LookoutItem mCurrentLookoutItem;
    public String mLogEvent;
    /**
     * Stays null until setActionBarSubtitle runs, and is read back through getActionBarSubtitle.
     */
    public String mActionBarSubtitle;

    public BundleDeviceSlideView(final BundleDeviceProvisioningActivity bundleActivity, LookoutBundle.LookoutItem currentLookoutItem) {
        super(bundleActivity);
        mBundleActivity = bundleActivity;
        mCurrentLookoutItem = currentLookoutItem;
    }

    /**
     * Picks the slides by the item's ordinal rather than by constant. Ordinals 0 and 1 give 5
     * slides. Ordinal 2 gives 11, because it falls through into ordinal 3's 7 siren slides after
     * its own 4. Ordinal 3 gives 7 and ordinal 4 gives 1. Any other ordinal returns an empty list.
     */
    public static List<BundleDeviceSlideView> getSlideViews(BundleDeviceProvisioningActivity activity, LookoutBundle.LookoutItem lookoutItem) {
        List<BundleDeviceSlideView> slideViews = new ArrayList<>();
        switch (lookoutItem.ordinal()) {
            case 0:
            case 1:
                // Any item at ordinal 0 or 1 other than DOOR_WINDOW_SENSOR_1 is treated as the
                // second sensor. DOOR_WINDOW_SENSOR_1 gets 1 and "first", and the other item gets
                // 2 and "second". Both values feed the formatted strings below.
                int number = lookoutItem == LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1 ? 1 : 2;
                String name = lookoutItem == LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1 ? "first" : "second";
                // Opening slide that offers "set up now" or "set up later". Only this slide and
                // the siren's opening slide turn on a secondary button here.
                slideViews.add(new BasicSlideView(activity).setTitleText(activity.getString(R.string.door_window_sensor_x, number))
                        .setSlideText(activity.getString(R.string.set_up_door_sensor, name))
                        .setSlideFullImage(R.drawable.door_window_photo)
                        .setSecondaryButtonVisible(true)
                        .setSecondaryButtonText(activity.getString(R.string.set_up_later))
                        .setPrimaryButtonText(activity.getString(R.string.set_up_now)));

                slideViews.add(new BatteryTabSlideView(activity, lookoutItem)
                        .setSlideText(activity.getString(R.string.pull_sensor_tab, number))
                        .setSlideImage(R.drawable.sensor_battery_tab)
                        .setActionBarSubtitle(activity.getString(R.string.pull_tab)));

                slideViews.add(new PoweredOnSlideView(activity, lookoutItem)
                        .setSlideImage(R.drawable.door_window_powered)
                        .setSlideText(activity.getString(R.string.powered_on_x, activity.getString(R.string.sensor)))
                        .setActionBarSubtitle(activity.getString(R.string.powered_on)));

                // The sensor-type choice sits between power-on and the test, so the type is chosen
                // before the test slide reads the device.
                slideViews.add(new SelectionListSlideView(activity, lookoutItem)
                        .setTitleText(activity.getString(R.string.sensor_type))
                        .setSlideText(activity.getString(R.string.where_to_place_sensors))
                        .setActionBarSubtitle(activity.getString(R.string.sensor_type)));

                slideViews.add(new DeviceTestSlideView(activity, lookoutItem)
                        .setTitleText(activity.getString(R.string.test_and_install))
                        .setSlideText(activity.getString(R.string.sensor_test_explanation))
                        .setActionBarSubtitle(activity.getString(R.string.test_and_install)));
                // Returning here keeps the door/window items from falling into the motion and
                // siren slides.
                return slideViews;
            case 2:
                slideViews.add(new BasicSlideView(activity)
                        .setTitleText(activity.getString(R.string.motion_sensor))
                        .setSlideText(activity.getString(R.string.would_you_like_to_setup_x_now, activity.getString(R.string.motion_sensor)))
                        .setSecondaryButtonVisible(true)
                        .setSlideFullImage(R.drawable.motion_photo)
                        .setSecondaryButtonText(activity.getString(R.string.set_up_later))
                        .setPrimaryButtonText(activity.getString(R.string.set_up_now)));

                slideViews.add(new BatteryTabSlideView(activity, lookoutItem)
                        .setSlideImage(R.drawable.motion_battery)
                        .setSlideText(activity.getString(R.string.pull_motion_battery))
                        .setActionBarSubtitle(activity.getString(R.string.pull_tab)));

                slideViews.add(new PoweredOnSlideView(activity, lookoutItem)
                        .setCheckMarkImage(R.drawable.motion_illu_2_check)
                        .setSlideImage(R.drawable.motion_powered)
                        .setSlideText(activity.getString(R.string.powered_on_x, activity.getString(R.string.motion_sensor)))
                        .setActionBarSubtitle(activity.getString(R.string.powered_on)));

                slideViews.add(new DeviceTestSlideView(activity, lookoutItem)
                        .setTitleText(activity.getString(R.string.test_and_install))
                        .setSlideText(activity.getString(R.string.motion_sensor_test_explanation))
                        .setSlideImage(R.drawable.motion_device_test)
                        .setActionBarSubtitle(activity.getString(R.string.test_and_install)));
                // motion sensor setup continues with the siren slides
            case 3:
                // Ordinal 3 enters here directly. Ordinal 2 also arrives here after adding its
                // four motion slides.
                slideViews.add(new BasicSlideView(activity)
                        .setTitleText(activity.getString(R.string.siren))
                        .setSlideText(activity.getString(R.string.would_you_like_to_setup_x_now, activity.getString(R.string.siren)))
                        .setSecondaryButtonVisible(true)
                        .setSecondaryButtonText(activity.getString(R.string.set_up_later))
                        .setSlideFullImage(R.drawable.siren_photo)
                        .setPrimaryButtonText(activity.getString(R.string.set_up_now)));

                // Anonymous subclass, so this one informational slide can record lookout progress
                // when shown. It calls super first so the base hook still runs.
                slideViews.add(new BasicSlideView(activity) {
                    @Override
                    public void onSlideOnScreen() {
                        super.onSlideOnScreen();
                        // getContext and mBundleActivity belong to this slide instance. The call
                        // therefore uses the hub id of the activity passed to the factory.
                        LookoutBundle.updateLookoutState(getContext(), mBundleActivity.getHubId(), 3);
                    }
                }.setTitleBold(false)
                        .setTitleText(activity.getString(R.string.about_siren))
                        .setSlideImage(R.drawable.about_siren)
                        .setSlideText(activity.getString(R.string.wink_siren_info))
                        .setPrimaryButtonOutlineStyle(true)
                        .setPrimaryButtonText(activity.getString(R.string.ok))
                        .setSecondaryButtonVisible(false)
                        .setActionBarSubtitle(activity.getString(R.string.about)));

                slideViews.add(new BatteryTabSlideView(activity, lookoutItem)
                        .setSlideImage(R.drawable.siren_tab)
                        .setSlideText(activity.getString(R.string.pull_siren_tab))
                        .setActionBarSubtitle(activity.getString(R.string.pull_tab)));

                slideViews.add(new PoweredOnSlideView(activity, lookoutItem)
                        .setCheckMarkImage(R.drawable.siren_illu_3_check)
                        .setSlideText(activity.getString(R.string.powered_on_x, activity.getString(R.string.siren)))
                        .setSlideImage(R.drawable.siren_powered_on)
                        .setActionBarSubtitle(activity.getString(R.string.powered_on)));

                slideViews.add(new SirenTestSlideView(activity)
                        .setTitleText(activity.getString(R.string.test_siren))
                        .setSlideText(activity.getString(R.string.siren_test_explanation))
                        .setPrimaryButtonText(activity.getString(R.string.next))
                        .setActionBarSubtitle(activity.getString(R.string.test_siren)));

                slideViews.add(new SelectionListSlideView(activity, lookoutItem)
                .setTitleText(activity.getString(R.string.siren_shut_off))
                .setSlideText(activity.getString(R.string.siren_shut_off_desc))
                .setActionBarSubtitle(activity.getString(R.string.shut_off)));

                slideViews.add(new SirenSlideView(activity)
                        .setSlideImage(R.drawable.siren_install)
                        .setActionBarSubtitle(activity.getString(R.string.install_siren)));

                // The siren sequence ends with the installation slide, and this return ends the
                // list for both ordinal 2 and ordinal 3.
                return slideViews;
            case 4:
                // Notifications item has a single slide. NotificationsSlideView sets its own text
                // and buttons when it is shown.
                slideViews.add(new NotificationsSlideView(activity)
                        .setSlideImage(R.drawable.notification_phone)
                        .setSecondaryButtonText(activity.getString(R.string.not_now))
                        .setTitleText(activity.getString(R.string.notifications))
                        .setPrimaryButtonText(activity.getString(R.string.ok))
                        .setActionBarSubtitle(activity.getString(R.string.notifications)));
                return slideViews;
        }
        // Reached only for ordinals outside 0 to 4, and the list is still empty.
        return slideViews;
    }

    /**
     * Returns this, so the call can end a setter chain whose result goes straight into the slide
     * list.
     */
    public BundleDeviceSlideView setActionBarSubtitle(String actionBarSubtitle) {
        mActionBarSubtitle = actionBarSubtitle;
        return this;
    }

    public String getActionBarSubtitle() {
        return mActionBarSubtitle;
    }

    public LookoutBundle.LookoutItem getCurrentLookoutItem() {
        return mCurrentLookoutItem;
    }

    public String getLogEvent() {
        return mLogEvent;
    }

    /**
     * Hook called when the slide is shown. The base version does nothing, and subclasses override
     * it to refresh state.
     */
    public void onSlideOnScreen() {

    }

    /**
     * Default is to advance one slide. Test and notification slides override this to finish the
     * item's slides instead.
     */
    public void onPrimaryButtonClick() {
        mBundleActivity.showNextSlide();
    }

    @Override
    public void configure(FlowSlide flowSlide) {

    }

    /**
     * Empty defaults that subclasses override. DeviceTestSlideView replaces the ObjectUpdateEvent
     * handler with its own device filter.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent listUpdateEvent) {

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent objectUpdateEvent) {

    }
}
