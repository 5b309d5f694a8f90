/*
 * Reuses the success slide as the closing screen of tapt calibration. It hides the legal text,
 * swaps in the "that's okay" title and a Done button, and finishes through the host's
 * getStarted(false).
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.SuccessSlideView;

public class TaptCalibrationOkSlideView extends SuccessSlideView {

    public TaptCalibrationOkSlideView(Context context) {
        super(context);
    }

    @Override
    public void configureEnabled() {
        // These values are set after super.configureEnabled(), so they override whatever the
        // superclass applied. The host context must implement SlideListener.
        super.configureEnabled();
        findViewById(R.id.legal).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(R.string.thats_okay);
        mGetStartedButton.setText(R.string.done);
        mGetStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProvisioningSlideView.SlideListener) getContext()).getStarted(false);
            }
        });
    }
}
