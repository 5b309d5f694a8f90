/*
 * Waits on a slide for the device being set up to report in, then advances the wizard. When the
 * slide comes on screen, it starts at most one 30-second timer, asks over EventBus for a fresh
 * device list and, for every item except the siren, records state 1 for the hub. Incoming list and
 * object updates are matched against the current Lookout item by hub, connection, type, UPC and
 * local id. A match stores the device on the activity, moves to the next slide and stops the
 * timer. If the timer finishes first, a dialog offers to retry, skip the item or open hub help.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryTabSlideView extends BasicSlideView {
    public CountDownTimer mCountDownTimer;
    /**
     * True from setUpTimer until the wait ends. onTick and onFinish read it, so clearing it also
     * silences a timer whose cancel did not take effect.
     */
    public boolean mTimerRunning;
    public Dialog dialog;

    // Timer Variables
    public static int COUNTDOWN_TIME = 30 * 1000,
            COUNTDOWN_INTERVAL = 30 * 1000;

    public BatteryTabSlideView(BundleDeviceProvisioningActivity activity, LookoutBundle.LookoutItem currentSlideType) {
        super(activity, currentSlideType);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bundle_battery_tab_slide_view;
    }

    @Override
    public void initView() {
        super.initView();
        dialog = new Dialog(getContext(), R.style.DialogTheme_Wide);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent listUpdateEvent) {
        if (listUpdateEvent.getTypes().equals(WinkDevice.DEVICE_TYPES)) {
            // getElements is cast through a raw List, because only the types check above shows
            // that the elements are devices.
            List<WinkDevice> devices = (List<WinkDevice>) (List) listUpdateEvent.getElements();

            for (WinkDevice device : devices) {
                checkIfDesiredDevice(device);
            }
        }
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent objectUpdateEvent) {
        if (objectUpdateEvent.getElement() instanceof WinkDevice) {
            WinkDevice device = (WinkDevice) objectUpdateEvent.getElement();
            checkIfDesiredDevice(device);
        }
    }


    @Override
    public void onSlideOnScreen(){
        setUpTimer();
        // When reached through onSlideLoad, this slide is already registered on the bus, so the
        // list reply can reach it. That reply also finds a device that connected before the slide
        // appeared.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));

        if(getCurrentLookoutItem() != LookoutBundle.LookoutItem.SIREN) {
            LookoutBundle.updateLookoutState(getContext(), mBundleActivity.getHubId(), 1);
        }
    }

    @Override
    public void onPrimaryButtonClick() {
        // Leaving the slide stops the wait, so its timeout dialog cannot appear over a later slide.
        mCountDownTimer.cancel();
        mTimerRunning = false;
        super.onPrimaryButtonClick();
    }

    @Override
    public void onSecondaryButtonClick() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
        super.onSecondaryButtonClick();
    }

    public final void setUpTimer() {
        // The flag stops a second timer from starting while one is running. foundDevice,
        // showTimeoutError and the slide's buttons clear it.
        if (!mTimerRunning) {
            mCountDownTimer = new CountDownTimer(COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // counts through but otherwise does nothing here
                    if (!mTimerRunning) {
                        // if stopped, cancel the timer
                        this.cancel();
                    }

                }

                @Override
                public void onFinish() {
                    if (mTimerRunning) {
                        showTimeoutError();
                    }
                }
            }.start();
            mTimerRunning = true;
        }
    }

    public final void checkIfDesiredDevice(WinkDevice foundDevice) {
        // Every match needs the device to be on this activity's hub and to report a connection;
        // the current item then adds its own test. For example, for the second door/window sensor
        // a sensor_pod with local id 2 matches. The lookout item has no case here, so no device
        // matches it.
        if(mBundleActivity.getHubId().equals(foundDevice.getHubId()) && foundDevice.hasConnection(getContext())){
            // switch over the position of the item in LookoutBundle.LookoutItem
            switch (getCurrentLookoutItem().ordinal()){
                case 3: // siren
                    if("siren".equals(foundDevice.getType())) {
                        foundDevice(foundDevice);
                    }
                    break;

                case 2: // motion sensor
                    if(Product.WINK_MOTION_SENSOR[0].equals(foundDevice.upc_code) &&
                            "sensor_pod".equals(foundDevice.getType())){
                        foundDevice(foundDevice);
                    }
                    break;

                case 0: // first door/window sensor
                    if("1".equals(foundDevice.getLocalId()) && "sensor_pod".equals(foundDevice.getType())){
                        foundDevice(foundDevice);
                    }
                    break;

                case 1: // second door/window sensor
                    if("2".equals(foundDevice.getLocalId()) && "sensor_pod".equals(foundDevice.getType())){
                        foundDevice(foundDevice);
                    }
                    break;
            }
        }
    }

    public final void foundDevice(WinkDevice device){
        // The device is stored before the pager moves, so getCurrentDevice returns it once the
        // next slide is showing.
        mBundleActivity.setCurrentDevice(device);
        mBundleActivity.showNextSlide();

        // Closes a timeout dialog that may still be open when the device arrives late.
        if(dialog.isShowing()){
            dialog.dismiss();
        }

        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /* DIALOG METHODS */

    public final synchronized void showTimeoutError() {
        // Clearing the flag first lets the try-again button or a cancel start a fresh timer.
        mTimerRunning = false;
        // The content is reset on every timeout, so the views and listeners below are rebuilt each
        // time on the same Dialog.
        dialog.setContentView(R.layout.lookout_timeout_layout);
        String titleText, descText;

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView desc = (TextView) dialog.findViewById(R.id.desc);
        ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll_layout);

        // switch over the position of the item in LookoutBundle.LookoutItem
        switch (getCurrentLookoutItem().ordinal()) {
            case 0: // door/window sensors
            case 1:
                // Each template takes the device name as its one argument. Both door/window items
                // use the generic sensor name and a sensor-specific description.
                titleText = String.format(getResources().getString(R.string.cant_find),
                        getContext().getString(R.string.sensor));
                descText = String.format(getResources().getString(R.string.cant_find_desc_sensor),
                        getContext().getString(R.string.sensor));
                break;
            case 2: // motion sensor
                titleText = String.format(getResources().getString(R.string.cant_find),
                        getContext().getString(R.string.motion_sensor));
                descText = String.format(getResources().getString(R.string.cant_find_desc),
                        getContext().getString(R.string.motion_sensor));
                break;
            case 3: // siren
                titleText = String.format(getResources().getString(R.string.cant_find),
                        getContext().getString(R.string.siren));
                descText = String.format(getResources().getString(R.string.cant_find_desc),
                        getContext().getString(R.string.siren));
                break;
            default:
                titleText = null;
                descText = null;
        }
        title.setText(titleText);
        desc.setText(descText);

        Button tryAgainButton = (Button) dialog.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a new timer and requests a list. It then cancels the dialog rather
                // than dismissing it, so the cancel listener runs as well, where setUpTimer does
                // nothing because a timer is now running.
                setUpTimer();
                EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
                dialog.cancel();
            }
        });

        Button setupLaterButton = (Button) dialog.findViewById(R.id.setUpLater);
        setupLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the item: progress is recorded, and the next item's slides load or the
                // activity finishes.
                mBundleActivity.showNextItemSlidesIfAvailable(false);
                dialog.dismiss();
            }
        });

        Button contactSupportButton = (Button) dialog.findViewById(R.id.contact_support);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Help opens for the hub object type, whichever device is being set up.
                b.putString("object_type_extra", "Hub");
                GenericFragmentWrapperActivity.startWithFragment(getContext(), ProductHelpFragment.class, b, null, false);
            }
        });

        // Any cancel, such as the back key, restarts the wait, so the slide keeps listening for
        // the device.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setUpTimer();
            }
        });

        // The dialog is shown only while isPresent reports true for the activity.
        if (mBundleActivity != null && mBundleActivity.isPresent())
            dialog.show();
    }
}
