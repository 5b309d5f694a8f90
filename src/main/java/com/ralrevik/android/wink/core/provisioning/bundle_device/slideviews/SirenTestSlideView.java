/*
 * Test slide for a bundle siren. A start/stop button switches the siren's "powered" state on and
 * off. The view mirrors each device update in the button, the slide image and a status bar icon
 * and title. The powered flag and in-transition flag come from the latest device update. They
 * decide what a tap does, and taps are ignored while a change is in progress. Leaving through the
 * primary button turns the siren off first.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;
import com.ralrevik.android.wink.core.ui.buttons.StartStopButton;

import org.greenrobot.eventbus.EventBus;

public class SirenTestSlideView extends DeviceTestSlideView {
    public StartStopButton mSirenBtn;
    /**
     * Siren power reading from the last device update; a tap requests the opposite state.
     */
    public boolean mIsPoweredOn;
    /**
     * True while the device reports "powered" as in transition; taps are ignored until an update
     * clears it.
     */
    public boolean mChangingSirenState;

    public SirenTestSlideView(BundleDeviceProvisioningActivity activity) {
        super(activity, LookoutBundle.LookoutItem.SIREN);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.siren_device_test_slide_view;
    }

    @Override
    public void initView() {
        super.initView();

        mSirenBtn = (StartStopButton) findViewById(R.id.test_siren_btn);
        mSirenBtn.setStartText(getContext().getString(R.string.test_siren));
        mSirenBtn.setStopText(getContext().getString(R.string.stop_siren));
        mSirenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mChangingSirenState) {
                    setSirensOn(!mIsPoweredOn);
                }
            }
        });
    }

    @Override
    public void onPrimaryButtonClick() {
        // Turns the siren off before advancing, so it is not left sounding after the test slide.
        setSirensOn(false);
        mBundleActivity.showNextSlide();
    }

    @Override
    public void updateDeviceUI(WinkDevice device) {

        if (mBundleActivity.getCurrentDevice() == null) {    //  if current device is null,
            // trigger requesting the data again
            EventBus.getDefault().post(new RequestObjectUpdateEvent(
                    new WinkObjectReference(mBundleActivity.mCurrentDeviceKey)
            ));
        } else {
            // The button shows its start state when the siren is off and its stop state when it is
            // on, and it shows progress during a transition.
            mIsPoweredOn = device.getLastReading().getBooleanValue("powered");
            mChangingSirenState = device.getIsInTransitionaryState("powered");
            mSirenBtn.setStartState(!mIsPoweredOn);
            mSirenBtn.setInProgress(mChangingSirenState);

            if (mSlideImage != null) {
                mSlideImage.setImageResource(mIsPoweredOn ? R.drawable.siren_test_active :
                        R.drawable.siren_test_normal);
            }

            mStatusBarIcon.setImageResource(mIsPoweredOn ? R.drawable.siren_on_small :
                    R.drawable.siren_off_small);
            // The icon is tinted green whether the siren is on or off; only the drawable and title
            // text change.
            mStatusBarIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.wink_green));
            mStatusBarTitle.setText(getContext().getString(mIsPoweredOn ? R.string.siren_on :
                    R.string.siren_off));
        }
    }

    /**
     * Casts the current device to Siren, so it must be one, or a ClassCastException is thrown. The
     * requested "powered" value is set locally, marked as user-changed, then sent with
     * updateState. The new reading arrives later through updateDeviceUI.
     */
    private void setSirensOn(boolean on) {
        Siren siren = (Siren) mBundleActivity.getCurrentDevice();
        siren.setState("powered", on);
        siren.setUserChangedState(true);
        siren.updateState(getContext(), null);
    }
}
