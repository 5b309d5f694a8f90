/*
 * Shows a two-choice valve orientation slide, reached from the heating stage slide when the
 * heating type is not conventional. It is the last step on that branch: the choice is written to
 * the configuration device, the device is sent, and the success slide shows once the update
 * succeeds.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

public class NormSetupValveOrientationSlideView extends NormBaseSlideView {

    public NormSetupValveOrientationSlideView(Context context) {
        super(context);
    }

    public NormSetupValveOrientationSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupValveOrientationSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        mRadio1.setText(R.string.valve_orientation_o);
        mRadio2.setText(R.string.valve_orientation_b);

        // Preselection reads the same device key and values that onNextButtonClick writes, so a
        // revisit shows the earlier pick.
        String fuelSource = getSlideListener().getConfigurationDevice().getDisplayStringValue("heating_fuel_source");

        if ("gas".equals(fuelSource)) {
            mRadio1.setChecked(true);
        } else if ("electric".equals(fuelSource)) {
            mRadio2.setChecked(true);
        }
    }

    @Override
    public System getSystem() {
        return System.HEAT_ONLY;
    }

    @Override
    public int getTitleRes() {
        return R.string.valve_orientation;
    }

    @Override
    public void onNextButtonClick() {
        boolean isHotGasSelected = mRadio1.isChecked();
        boolean isElectricSelected = mRadio2.isChecked();

        // A click with nothing checked is ignored.
        if (!isHotGasSelected && !isElectricSelected) {
            return;
        }

        String selectedValue = isHotGasSelected ? "gas" : "electric";
        WinkDevice device = getSlideListener().getConfigurationDevice();
        device.setState("heating_fuel_source", selectedValue);
        // Only onSuccess is handled, so the slide stays put unless the update reports success.
        device.update(getContext(), new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                getSlideListener().showNextSlideByType("provisioning_slide_type_success");
            }
        });
    }
}
