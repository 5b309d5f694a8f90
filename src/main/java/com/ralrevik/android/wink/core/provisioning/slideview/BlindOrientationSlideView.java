/*
 * Lets the user choose whether a blind opens bottom-up or top-down, and saves that choice to the
 * device. initView binds two radio buttons and a next button. setWinkDevice supplies the device
 * and pre-selects the radio that matches its stored orientation. Pressing next writes the selected
 * orientation into the device's capabilities configuration and calls update; the flow moves to the
 * next slide only after the server reports success.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.Configuration;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Extends ProvisioningSlideView directly, so it has none of the StandardSlideView image, banner or
 * spinner fields.
 */
public class BlindOrientationSlideView extends ProvisioningSlideView {
    public TextView mBodyCopy;
    public RadioButton mNormalRadio;
    public RadioButton mTopDownRadio;
    public Button mNext;

    /**
     * Stays null until setWinkDevice is called, and the next button does nothing while it is null.
     */
    public WinkDevice mDevice;

    public BlindOrientationSlideView(Context context) {
        super(context);
    }

    public BlindOrientationSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlindOrientationSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide slide) {
        mBodyCopy.setText(slide.copy);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.blind_orientation_setup_selection;
    }

    @Override
    public void initView() {
        mBodyCopy = (TextView) findViewById(R.id.body_copy);
        mNormalRadio = (RadioButton) findViewById(R.id.radio_button_bottom_up);
        mTopDownRadio = (RadioButton) findViewById(R.id.radio_button_top_down);

        // Each listener only enables the next button and never disables it. Once either option is
        // checked, next stays enabled.
        mNormalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNext.setEnabled(true);
                }
            }
        });
        mTopDownRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNext.setEnabled(true);
                }
            }
        });

        // mNext is assigned after the radio listeners are registered. This is safe because the
        // listeners read mNext only when they fire, not when they are created.
        mNext = (Button) findViewById(R.id.next_button);
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClick();
            }
        });
    }

    /**
     * Returns without any feedback when there is no device or no radio is checked. If both radios
     * were somehow checked, top-down would win because it is tested first.
     */
    public final void onNextButtonClick() {
        if (mDevice == null) {
            return;
        }

        Configuration.Orientation orientation = null;

        if (mTopDownRadio.isChecked()) {
            orientation = Configuration.Orientation.TOP_BOTTOM;
        } else if (mNormalRadio.isChecked()) {
            orientation = Configuration.Orientation.NORMAL;
        }

        if (orientation == null) {
            // nothing selected
            return;
        }

        // Missing capabilities and configuration objects are created on the device before
        // setOrientation, so a device without them does not cause a NullPointerException.
        if (mDevice.getCapabilities() == null) {
            mDevice.setCapabilities(new Capabilities());
        }

        if (mDevice.getCapabilities().getConfiguration() == null) {
            mDevice.getCapabilities().setConfiguration(new Configuration());
        }

        mDevice.getCapabilities().getConfiguration().setOrientation(orientation);
        // On failure a toast is shown and the slide stays put, so the user can press next again.
        // On success the flow advances.
        mDevice.update(getContext(), new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable t, String responseBody) {
                super.onFailure(t, responseBody);
                Utils.showToast(getContext(), R.string.failure_server, false);
            }

            @Override
            public void onSuccess(WinkDevice device) {
                super.onSuccess(device);
                getSlideListener().showNextSlide();
            }
        });
    }

    /**
     * This method uses the radios and mNext, so initView must have run first. If the device is
     * null or has no configuration, the radios are left unchanged. Any stored orientation other
     * than TOP_BOTTOM, including null, selects bottom-up.
     */
    public void setWinkDevice(WinkDevice winkDevice) {
        mDevice = winkDevice;
        if (mDevice != null &&
                mDevice.getCapabilities() != null &&
                mDevice.getCapabilities().getConfiguration() != null) {
            Configuration.Orientation orientation = mDevice.getCapabilities().getConfiguration().getOrientation();
            if (Configuration.Orientation.TOP_BOTTOM.equals(orientation)) {
                mTopDownRadio.setChecked(true);
                mNext.setEnabled(true);
            } else {
                mNormalRadio.setChecked(true);
                mNext.setEnabled(true);
            }
        }
    }
}
