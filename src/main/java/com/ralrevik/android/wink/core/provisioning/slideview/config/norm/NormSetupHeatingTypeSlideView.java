/*
 * Asks whether the heating is conventional or a heat pump and stores that as heating_system_type
 * on the configuration device without sending it. It then moves to the heating stage slide, which
 * reads the stored type to choose its labels and next step.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

public class NormSetupHeatingTypeSlideView extends NormBaseSlideView {

    public NormSetupHeatingTypeSlideView(Context context) {
        super(context);
    }

    public NormSetupHeatingTypeSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupHeatingTypeSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        mRadio1.setText(R.string.conventional);
        mRadio2.setText(R.string.heat_pump_aux_heat);

        // Preselects from the saved type; an unknown or null value leaves both unchecked.
        String heatType = getSlideListener().getConfigurationDevice().getDisplayStringValue("heating_system_type");

        if ("conventional".equals(heatType)) {
            mRadio1.setChecked(true);
        } else if ("heat_pump".equals(heatType)) {
            mRadio2.setChecked(true);
        }
    }

    @Override
    public System getSystem() {
        return System.HEAT_ONLY;
    }

    @Override
    public int getTitleRes() {
        return R.string.heating_type;
    }

    @Override
    public void onNextButtonClick() {
        boolean isConventionalSelected = mRadio1.isChecked();
        boolean isHeatPumpSelected = mRadio2.isChecked();

        // Nothing is saved or shown until one option is checked.
        if (!isConventionalSelected && !isHeatPumpSelected) {
            return;
        }

        String selectedValue = isConventionalSelected ? "conventional" : "heat_pump";
        WinkDevice device = getSlideListener().getConfigurationDevice();
        device.setState("heating_system_type", selectedValue);
        // The device is handed back to the listener so the heating stage slide sees the new type.
        getSlideListener().setConfigurationDevice(device);
        getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_heating_stage");
    }
}
