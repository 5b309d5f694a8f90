/*
 * Asks whether heating runs on gas or electricity and completes the flow for conventional heating.
 * configure preselects the stored heating_fuel_source. onNextButtonClick writes the choice, sends
 * the device update and shows the success slide only once the server reports success.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

public class NormSetupHeatingFuelSourceSlideView extends NormBaseSlideView {

    public NormSetupHeatingFuelSourceSlideView(Context context) {
        super(context);
    }

    public NormSetupHeatingFuelSourceSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupHeatingFuelSourceSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        mRadio1.setText(R.string.fuel_source_gas);
        mRadio2.setText(R.string.fuel_source_electric);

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
        return R.string.heating_fuel_source;
    }

    @Override
    public void onNextButtonClick() {
        boolean isHotGasSelected = mRadio1.isChecked();
        boolean isElectricSelected = mRadio2.isChecked();

        // With neither radio checked the click is ignored, so nothing is written or sent.
        if (!isHotGasSelected && !isElectricSelected) {
            return;
        }

        // Radio 1 maps to "gas" and radio 2 to "electric", matching the values configure checks
        // when preselecting.
        String selectedValue = isHotGasSelected ? "gas" : "electric";
        WinkDevice device = getSlideListener().getConfigurationDevice();
        device.setState("heating_fuel_source", selectedValue);
        // No other outcome of update is handled here, so the slide stays put unless onSuccess
        // runs.
        device.update(getContext(), new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                getSlideListener().showNextSlideByType("provisioning_slide_type_success");
            }
        });
    }
}
