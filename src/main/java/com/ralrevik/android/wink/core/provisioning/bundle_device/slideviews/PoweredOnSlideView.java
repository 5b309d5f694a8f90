/*
 * Shows the slide after a bundle device is powered on, with a default name label, a checkmark that
 * fades out, and a row that opens a naming screen. When the slide comes on screen it records
 * progress with the activity, clears the device's bundle-setup pending action, and starts the
 * checkmark fade. Tapping the naming row pushes a DeviceNamingFragment over the whole activity
 * content. When a new name comes back, it replaces the label. The image resource passed to
 * setSlideImage is stored so it can be handed to that fragment.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import java.util.ArrayList;
import java.util.Collections;

public class PoweredOnSlideView extends BasicSlideView {
    public LinearLayout mNamingLayout;
    public TextView mDeviceName;
    public ImageView mCheckMarkImage;
    /**
     * Last resource given to setSlideImage, forwarded to the naming fragment as "drawable_res"; it
     * stays 0 until setSlideImage is called.
     */
    public int mImageRes;

    @Override
    public int getLayoutRes() {
        return R.layout.powered_on_slide_view;
    }

    public PoweredOnSlideView(BundleDeviceProvisioningActivity activity, LookoutBundle.LookoutItem sensorType) {
        super(activity, sensorType);
    }

    @Override
    public void initView() {
        super.initView();
        mNamingLayout = (LinearLayout) findViewById(R.id.name_device);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mCheckMarkImage = (ImageView) findViewById(R.id.checkmark_image);
        mNamingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment receives a display name, a list holding only the current device's
                // key, the activity's action bar title and the slide image, so it can rename that
                // one device.
                Bundle args = new Bundle();
                ArrayList<String> keys = new ArrayList<String>(Collections.singletonList(
                        mBundleActivity.getCurrentDevice().getKey()));

                args.putString("device", getDeviceName());
                args.putStringArrayList("new_devices_list", keys);
                args.putString("action_bar_title", mBundleActivity.getActionBarTitleString());
                args.putInt("drawable_res", mImageRes);
                DeviceNamingFragment namingFragment = new DeviceNamingFragment();

                // Once a name is chosen, the label shows it exactly as typed; all caps is turned
                // off so a user's mixed case is kept.
                namingFragment.setOnNameChangedListener(new DeviceNamingFragment.OnNameChangedListener() {
                    @Override
                    public void onNameChanged(String name) {
                        mDeviceName.setText(name);
                        mDeviceName.setAllCaps(false);
                    }
                });

                namingFragment.setArguments(args);

                // The fragment is added over android.R.id.content rather than inside the slide,
                // and it goes on the back stack so the back button pops it and returns to this
                // slide.
                FragmentManager fragmentManager = mBundleActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(android.R.id.content, namingFragment, "PoweredOnSlideView")
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.no_animation)
                        .addToBackStack(null)
                        .commit();

            }
        });
    }

    @Override
    public void onSlideOnScreen() {
        // The visible label is reset to the default siren or sensor string each time the slide
        // appears.
        mBundleActivity.updateProgressedLookoutState(getCurrentLookoutItem());
        WinkDevice mCurrentDevice = mBundleActivity.getCurrentDevice();
        mDeviceName.setText(getResources().getString(
                getCurrentLookoutItem() == LookoutBundle.LookoutItem.SIREN ?
                        R.string.name_siren : R.string.name_sensor));

        // The pending action is cleared only when it equals "lookout_bundle_setup"; any other
        // pending action is left alone.
        if ("lookout_bundle_setup".equals(mCurrentDevice.getDisplayStringValue("pending_action"))) {
            LookoutBundle.removePendingAction(getContext(), mCurrentDevice);
        }
        // The fade runs only while the checkmark is still visible, so showing the slide again
        // after alpha reached 0 does not restart it. It waits 400 ms, then fades from 1 to 0 over
        // 600 ms, ending about 1000 ms after start.
        if (mCheckMarkImage.getAlpha() > 0) {
            ObjectAnimator animator = ObjectAnimator.
                    ofFloat(mCheckMarkImage, View.ALPHA, 1, 0).setDuration(600);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setStartDelay(400);
            animator.start();
        }
    }

    /**
     * Name passed to the naming fragment: the plain siren or sensor string, not the
     * name_siren/name_sensor label strings used on screen.
     */
    private String getDeviceName() {
        return getResources().getString(
                getCurrentLookoutItem() == LookoutBundle.LookoutItem.SIREN ?
                        R.string.siren : R.string.sensor);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public PoweredOnSlideView setCheckMarkImage(int resId) {
        mCheckMarkImage.setImageResource(resId);
        return this;
    }

    @Override
    public BasicSlideView setSlideImage(int imageRes) {
        mImageRes = imageRes;
        return super.setSlideImage(imageRes);
    }
}
