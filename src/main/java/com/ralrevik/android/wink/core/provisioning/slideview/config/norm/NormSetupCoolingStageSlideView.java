/*
 * Asks for the cooling stage, saves it on the configuration device, then either finishes or
 * continues to heating. When SYSTEM is COOL_ONLY, the device is pushed to the server and the
 * success slide shows only in onSuccess. Otherwise the unsent device is handed back to the
 * listener and the heating type slide follows.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;

public class NormSetupCoolingStageSlideView extends NormBaseSlideView {

    public NormSetupCoolingStageSlideView(Context context) {
        super(context);
    }

    public NormSetupCoolingStageSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupCoolingStageSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        mRadio1.setText(R.string.cooling_stage_1);
        mRadio2.setText(R.string.cooling_stage_2);

        // Preselects the stored stage so a return visit shows the earlier choice. Any other value,
        // including null, leaves both unchecked.
        String cooling = getSlideListener().getConfigurationDevice().getDisplayStringValue("cooling_system_stage");

        if ("cool_stage_1".equals(cooling)) {
            mRadio1.setChecked(true);
        } else if ("cool_stage_2".equals(cooling)) {
            mRadio2.setChecked(true);
        }
    }

    @Override
    public System getSystem() {
        return System.COOL_ONLY;
    }

    @Override
    public int getTitleRes() {
        return R.string.cooling_stage;
    }

    @Override
    public void onNextButtonClick() {
        WinkDevice device = getSlideListener().getConfigurationDevice();

        if (mRadio1.isChecked()) {
            device.setState("cooling_system_stage", "cool_stage_1");
        } else if (mRadio2.isChecked()) {
            device.setState("cooling_system_stage", "cool_stage_2");
        }

        // SYSTEM must already be set by the systems slide. HEAT_COOL takes the else branch, since
        // cooling is asked first and heating follows.
        if (SYSTEM.equals(System.COOL_ONLY)) {
            device.update(getContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    getSlideListener().showNextSlideByType("provisioning_slide_type_success");
                }
            });
        } else {
            getSlideListener().setConfigurationDevice(device);
            getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_heating_type");
        }
    }
}
