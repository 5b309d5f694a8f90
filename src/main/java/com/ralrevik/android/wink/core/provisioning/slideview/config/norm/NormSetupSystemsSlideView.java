/*
 * Starts the setup by asking which systems the thermostat controls (cooling, heating or both) with
 * two round checkboxes. configure registers listeners that keep Next enabled while at least one
 * box is checked, then restores the boxes from the device's stage values. A Next click runs
 * setModesAllowed, which writes the allowed modes on the configuration device and calls
 * jumpToNextSlide. That records the choice in NormBaseSlideView.SYSTEM and opens the cooling stage
 * slide, or the heating type slide when only heating is chosen.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.ui.WinkCheckBox;

public class NormSetupSystemsSlideView extends ProvisioningSlideView {

    public TextView mTitle;
    public TextView mBody;
    public WinkCheckBox  mCooling;
    public WinkCheckBox mHeating;
    public Button mNext;

    public NormSetupSystemsSlideView(Context context) {
        super(context);
    }

    public NormSetupSystemsSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormSetupSystemsSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.norm_setup_systems;
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mBody = (TextView) findViewById(R.id.body_copy);

        mCooling = (WinkCheckBox) findViewById(R.id.check_system_cooling);
        mHeating = (WinkCheckBox) findViewById(R.id.check_system_heating);
        mCooling.setStyle(WinkCheckBox.CheckBoxStyle.ROUND);
        mHeating.setStyle(WinkCheckBox.CheckBoxStyle.ROUND);

        mNext = (Button) findViewById(R.id.next_button);
    }

    @Override
    public void configure(final FlowSlide slide) {
        mTitle.setText(R.string.heating_and_cooling);
        mBody.setText(slide.copy);

        // Listeners are registered before the boxes are restored below, so a restored check also
        // enables Next.
        mCooling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mNext.setEnabled(true);
                } else {
                    // Disables Next only when the other box is also unchecked. For example,
                    // unchecking cooling while heating stays checked leaves Next on.
                    if (!mHeating.isChecked()) {
                        mNext.setEnabled(false);
                    }
                }
            }
        });

        mHeating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mNext.setEnabled(true);
                } else {
                    if (!mCooling.isChecked()) {
                        mNext.setEnabled(false);
                    }
                }
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setModesAllowed();
            }
        });

        ObjectWithState state = getSlideListener().getConfigurationDevice();

        String cooling = state.getDisplayStringValue("cooling_system_stage");
        String heating = state.getDisplayStringValue("heating_system_stage");

        // Any non-null stage, whatever its value, counts as a system already set up.
        if (cooling != null) {
            mCooling.setChecked(true);
        }

        if (heating != null) {
            mHeating.setChecked(true);
        }
    }

    public final void jumpToNextSlide() {
        boolean cooling = mCooling.isChecked();
        boolean heating = mHeating.isChecked();

        if (cooling) {// Show cooling first in either case.
            if (heating) {
                // HEAT_COOL still starts at cooling. The cooling stage slide reads this value and
                // then continues to heating rather than finishing.
                NormBaseSlideView.SYSTEM = NormBaseSlideView.System.HEAT_COOL;
            } else {
                NormBaseSlideView.SYSTEM = NormBaseSlideView.System.COOL_ONLY;
            }
            jumpToCoolingFlow();
        } else if (heating) {
            NormBaseSlideView.SYSTEM = NormBaseSlideView.System.HEAT_ONLY;
            jumpToHeatingFlow();
        }
    }

    public final void jumpToCoolingFlow() {
        getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_cooling_stage");
    }

    public final void jumpToHeatingFlow() {
        getSlideListener().showNextSlideByType("provisioning_slide_type_norm_setup_heating_type");
    }

    /**
     * Does nothing when there is no configuration device. Both boxes give all three modes, one box
     * gives just its matching mode, and neither box leaves modes_allowed unchanged.
     */
    public final void setModesAllowed() {
        WinkDevice device = getSlideListener().getConfigurationDevice();
        if (device != null) {
            String[] allModes = {"cool_only", "auto", "heat_only"};

            if (mHeating.isChecked() && mCooling.isChecked()) {
                device.setState("modes_allowed", allModes);
            } else if (mHeating.isChecked()) {
                device.setState("modes_allowed", new String[]{"heat_only"});
            } else if (mCooling.isChecked()) {
                device.setState("modes_allowed", new String[]{"cool_only"});
            }
            // The device is handed back before moving on so later slides read the updated modes.
            getSlideListener().setConfigurationDevice(device);
            jumpToNextSlide();
        }
    }
}
