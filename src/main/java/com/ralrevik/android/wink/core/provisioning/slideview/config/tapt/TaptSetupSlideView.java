/*
 * Loads the tapt's child buttons and binary switches, and keeps the Next button disabled until
 * both are known. setTapt either reuses lists already filled or fetches both device types through
 * one shared handler. Each response rebuilds the list for its own type, keeping only devices whose
 * gang id matches the tapt. Once both lists hold a device, initializeTapt passes them to the host
 * through setTaptValues and enables Next.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class TaptSetupSlideView extends TaptStandardSlideView {

    public Gang mTapt = null;

    public TaptSetupSlideView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.setup).toUpperCase();
    }

    @Override
    public String getButtonText() {
        return getContext().getString(R.string.begin_setup).toUpperCase();
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);
        // Next starts disabled with a loading label, and only initializeTapt turns it back on.
        mNextButton.setEnabled(false);
        mNextButton.setText(getContext().getString(R.string.loading).toUpperCase());
    }

    public WinkDevice.ListResponseHandler mDeviceListResponseHandler = new WinkDevice.ListResponseHandler() {
        @Override
        public void onSuccess(WinkDevice[] devices) {
            // Responses that arrive after the activity is gone are dropped.
            if (((ProvisioningActivity) getContext()).isPresent()) {
                if (devices != null && devices.length > 0) {
                    WinkDevice.persistDevices(devices, Arrays.asList(devices[0].getType()));
                    // The first device's type decides which list is reset, so a buttons response
                    // clears only mButtons and a switches response clears only mSwitches.
                    if ("button".equals(devices[0].getType())) {
                        mButtons = new ArrayList<>();
                    } else if ("binary_switch".equals(devices[0].getType())) {
                        mSwitches = new ArrayList<>();
                    }
                    for (WinkDevice device : devices) {
                        if (mTapt != null && mTapt.getId().equals
                                (device.getGangId())) {
                            if (device instanceof Button) {
                                mButtons.add((Button) device);
                            } else if (device instanceof BinarySwitch) {
                                mSwitches.add((BinarySwitch) device);
                            }
                        }
                    }
                    // This runs after each response, but it only completes once the other list is
                    // filled too.
                    initializeTapt();
                }
            }
        }

    };

    public final void fetchTaptChildren() {
        CacheableApiElement.fetchElements("binary_switches", getContext(), mDeviceListResponseHandler);
        CacheableApiElement.fetchElements("buttons", getContext(), mDeviceListResponseHandler);
    }



    public final void initializeTapt() {
        if (mTapt != null) {
            if (mButtons.size() > 0 && mSwitches.size() > 0) {
                ((SlideListener) getContext()).setTaptValues(mButtons, mSwitches);
                mNextButton.setText(getContext().getString(R.string.next).toUpperCase());
                mNextButton.setEnabled(true);
            }
        }

    }

    public void setTapt(Gang tapt) {
        mTapt = tapt;
        // If either list is empty, both types are fetched again.
        if (mButtons.size() == 0 || mSwitches.size() == 0) {
            fetchTaptChildren();
        } else {
            initializeTapt();
        }
    }
}
