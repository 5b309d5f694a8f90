/*
 * Test slide that shows a live status for the device being set up. When the slide appears it posts
 * a request for fresh data on the current device and draws the cached copy at once. Later
 * ObjectUpdateEvents for the same key redraw the status bar. updateDeviceUI writes opened or
 * closed text for door/window items. For the motion item it writes detected or not detected, and a
 * seconds-since-motion counter driven by a CountDownTimer.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceTestSlideView extends BasicSlideView {
    public ViewGroup mTipsButton;
    public ImageView mStatusBarIcon;
    public TextView mStatusBarTitle;
    public TextView mStatusBarSubtitle;
    public ProgressBar mProgressBar;
    /**
     * Only one timer is meant to run. Each motion redraw cancels the previous timer before it may
     * start a new one.
     */
    public CountDownTimer mCountDownTimer;
    /**
     * Seconds since the last motion. The timer increments it once per tick.
     */
    public int mSeconds;

    public DeviceTestSlideView(BundleDeviceProvisioningActivity bundleActivity, LookoutBundle.LookoutItem currentLookoutItem) {
        super(bundleActivity, currentLookoutItem);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bundle_device_test_slide_view;
    }

    @Override
    public void onPrimaryButtonClick() {
        // Finishes the item's slides instead of advancing one slide as the base class does.
        mBundleActivity.finishCurrentItemSlides();
    }

    @Override
    public void initView() {
        super.initView();
        // Both this and the factory's chained setter write mActionBarSubtitle, so whichever runs
        // later decides the subtitle.
        setActionBarSubtitle(getContext().getString(R.string.setup));
        mTipsButton = (ViewGroup) findViewById(R.id.tips_button);
        mStatusBarIcon = (ImageView) findViewById(R.id.status_bar_icon);
        mStatusBarTitle = (TextView) findViewById(R.id.status_bar_title);
        mStatusBarSubtitle = (TextView) findViewById(R.id.status_bar_subtitle);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LookoutBundle.showInstallationTips(getContext(), mBundleActivity.getCurrentDevice());
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent objectUpdateEvent) {
        if (objectUpdateEvent.getElement() instanceof WinkDevice) {
            WinkDevice winkDevice = (WinkDevice) objectUpdateEvent.getElement();
            // Drops updates for other devices by comparing keys with the activity's current
            // device.
            if (mBundleActivity.getCurrentDevice().getKey().equals(winkDevice.getKey())) {
                updateDeviceUI(winkDevice);
            }
        }
    }

    @Override
    public void onSlideOnScreen() {
        // The reply, if any, comes back as an ObjectUpdateEvent and is handled by the subscriber
        // above, while the next line shows cached data at once.
        EventBus.getDefault().post(new RequestObjectUpdateEvent(new WinkObjectReference(mBundleActivity.mCurrentDeviceKey)));
        updateDeviceUI(mBundleActivity.getCurrentDevice());
    }

    public void updateDeviceUI(WinkDevice winkDevice) {
        mProgressBar.setVisibility(View.GONE);
        mStatusBarIcon.setVisibility(View.VISIBLE);
        mStatusBarTitle.setTextColor(getResources().getColor(R.color.wink_green));
        // The cast requires the device to be a SensorPod, or it throws ClassCastException. A
        // result of 0 leaves the previous icon in place.
        int resId = ObjectUtil.getSensorStrokeRes(getContext(), (SensorPod) winkDevice);
        if (resId != 0) {
            mStatusBarIcon.setImageResource(resId);
        }
        switch (getCurrentLookoutItem().ordinal()) {
            case 0:
            case 1:
                boolean opened = winkDevice.getDisplayBooleanValue("opened", true);
                // The default name "Door/Window Sensor" is swapped for the generic sensor string,
                // so the title reads like "<sensor> <opened>". A custom name such as "Back door"
                // is kept.
                String name = "Door/Window Sensor".equals(winkDevice.getName())
                        ? getContext().getString(R.string.sensor) : winkDevice
                        .getName();
                mStatusBarTitle.setText(new StringBuilder(name).append(" ")
                        .append(getContext().getString(opened ? R.string.opened
                                : R.string.closed)).toString());
                break;
            case 2:
                // Cancelled before either branch, so a no-motion update also stops a running
                // counter.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                long timeStamp = winkDevice.getDisplayLongValue("motion_updated_at");
                // Treats motion_updated_at as seconds. For example, a stamp of 990 with a current
                // time of 1000 s gives 10.
                mSeconds = (int) ((System.currentTimeMillis() / 1000) - timeStamp);
                String motionName = winkDevice
                        .getName();
                if (winkDevice.getDisplayBooleanValue("motion", true)) {
                    mStatusBarTitle.setText(new StringBuilder(motionName).append(" ").append(getContext().getString(R.string.detected_motion)).toString());
                    mStatusBarSubtitle.setVisibility(View.VISIBLE);
                    // Ticks every second for two minutes, starting right away. In the example the
                    // subtitle shows 10, then 11, and so on. After 120 ticks it stops and leaves
                    // the last value.
                    mCountDownTimer = new CountDownTimer(2*60*1000, 1000) {
                        @Override
                        public void onTick(long l) {
                           // The plural form is chosen by mSeconds as well as inserted as the
                           // number.
                           String executionTime = getResources().getQuantityString(R.plurals.seconds, mSeconds, mSeconds);
                            mStatusBarSubtitle.setText(executionTime);
                            mSeconds++;
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();

                } else {
                    mStatusBarTitle.setText(getContext().getString(R.string.no_motion_detected));
                    mStatusBarSubtitle.setVisibility(View.GONE);
                }
                break;
        }
    }
}
