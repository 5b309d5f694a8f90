/*
 * Asks for the heating stage, with labels that depend on the heating type chosen on the previous
 * slide, and routes onward by that type. configure caches the configuration device and its heating
 * type in fields that onNextButtonClick then uses, so configure must run before Next is handled.
 * The chosen stage is stored locally only; a later slide sends the update.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

public class NormSetupHeatingStageSlideView extends NormBaseSlideView {

    public WinkDevice mDevice;
    public String mHeatType;

    public NormSetupHeatingStageSlideView(Context context) {
        super(context);
    }

    public NormSetupHeatingStageSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupHeatingStageSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        mDevice = getSlideListener().getConfigurationDevice();
        mHeatType = mDevice.getDisplayStringValue("heating_system_type");

        String heatingStage = mDevice.getDisplayStringValue("heating_system_stage");

        // Labels change only for the two known types; any other value keeps the layout's own text.
        if ("conventional".equals(mHeatType)) {
            mRadio1.setText(R.string.conventional_heating_stage_1);
            mRadio2.setText(R.string.conventional_heating_stage_2);
        } else if ("heat_pump".equals(mHeatType)) {
            mRadio1.setText(R.string.heat_pump_heating_stage_1);
            mRadio2.setText(R.string.heat_pump_heating_stage_2);
        }

        if ("heat_stage_1".equals(heatingStage)) {
            mRadio1.setChecked(true);
        } else if ("heat_stage_2".equals(heatingStage)) {
            mRadio2.setChecked(true);
        }
    }

    @Override
    public System getSystem() {
        return System.HEAT_ONLY;
    }

    @Override
    public int getTitleRes() {
        return R.string.heating_stage;
    }

    @Override
    public void onNextButtonClick() {
        boolean isStage1selected = mRadio1.isChecked();
        boolean isStage2Selected = mRadio2.isChecked();

        // Ignores the click until a stage is picked.
        if (!isStage1selected && !isStage2Selected) {
            return;
        }

        String selectedValue = isStage1selected ? "heat_stage_1" : "heat_stage_2";
        mDevice.setState("heating_system_stage", selectedValue);
        getSlideListener().setConfigurationDevice(mDevice);

        // "conventional" goes on to the fuel source slide. "heat_pump" and any other value, null
        // included, go to valve orientation.
        if ("conventional".equals(mHeatType)) {
            getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_heating_fuel_source");
        } else {
            getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_valve_orientation");
        }
    }
}
