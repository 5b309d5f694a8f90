/*
 * Success slide used partway through a flow: the get-started button reads "next" and, instead of
 * finishing, asks the slide listener to leave pairing mode and show the next slide.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.view.View;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

import java.util.List;

public class IntermediateSuccessSlideView extends SuccessSlideView {

    public IntermediateSuccessSlideView(Context context) {
        super(context);
    }

    @Override
    public void setDevices(List<WinkDevice> devices, boolean useAddDevice) {
        super.setDevices(devices,useAddDevice);
        mGetStartedButton.setText(R.string.next);
    }

    @Override
    public void configureEnabled() {
        super.configureEnabled();
        // Set after super.configureEnabled(), so it replaces any click listener that call
        // installed.
        mGetStartedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlideListener)getContext()).exitPairingModeAndShowNextSlide();
            }
        });
    }
}
