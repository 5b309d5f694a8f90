/*
 * Edits an air conditioner's desired state through a row with a four-option mode slider, a
 * three-option fan speed slider and a target temperature control. configure normalizes the desired
 * state and moves the sliders to its current values. Each listener writes keys such as mode,
 * powered, fan_speed or max_set_point into mDesiredState and then calls onDesiredStateChange.
 * configureForModeChanges shows the fan row only when powered and the temperature row only when
 * powered in a mode other than fan_only.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.util.resources.AcResources;

import java.util.Arrays;

public class AcListViewItem extends BaseStateListViewItem {

    public RelativeLayout mTopRowLayout;

    public SliderView mModeSliderView;

    public RelativeLayout mFanSpeedLayout;

    public SliderView mFanSpeedSliderView;

    public TempControlView mTempControlView;

    public RelativeLayout mTempLayout;

    public AcListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcListViewItem(Context context) {
        super(context);
    }

    /**
     * Order matters: the parent's configure runs first, the mode is normalized before isPowered
     * and the slider read it, and onDesiredStateChange is called last once every value is set.
     */
    public void configure(ObjectWithState winkDevice, ObjectState displayState) {
        super.configure(winkDevice, displayState);

        setTitle(winkDevice.getName());

        // Initialize
        String mode = mDesiredState.getStringValue("mode");
        // A missing mode is treated as off, so the device starts on the Off option with powered
        // false.
        if (mode == null || "off".equals(mode)) {
            mDesiredState.setValue("mode", "off");
            mDesiredState.setValue("powered", Boolean.FALSE);
        }

        // Written on every configure, whatever the incoming state holds.
        mDesiredState.setValue("schedule_enabled", Boolean.TRUE);

        if (AcResources.isPowered(mDesiredState)) {
            int optionIndex  = optionIndexForMode();
            mModeSliderView.selectOption(optionIndex);
        } else {
            mModeSliderView.selectOption(0);
        }

        mTempControlView.setDefaultTemp(26.0);
        // The target is read from max_set_point, the same key that the temperature listener
        // writes.
        mTempControlView.setTarget(mDesiredState.getTemperatureValue("max_set_point"));

        configureForModeChanges();

        onDesiredStateChange();
    }

    /**
     * When unpowered, both the fan and temperature rows are hidden. When powered, the fan slider
     * is set from fan_speed, and the temperature row is hidden only for fan_only or a null
     * calculated mode.
     */
    public final void configureForModeChanges() {
        if (AcResources.isPowered(mDesiredState)) {
            mFanSpeedLayout.setVisibility(VISIBLE);

            int fanOptionIndex = optionIndexForFanSpeed(mDesiredState.getDoubleValue("fan_speed"));
            mFanSpeedSliderView.selectOption(fanOptionIndex);

            String calculatedMode = AcResources.calculatedMode(mDesiredState);
            if (calculatedMode == null || calculatedMode.equals("fan_only")) {
                mTempLayout.setVisibility(GONE);
            } else {
                mTempLayout.setVisibility(VISIBLE);
            }

        } else {
            mFanSpeedLayout.setVisibility(GONE);
            mTempLayout.setVisibility(GONE);
        }
    }

    public void createView() {
        super.createView();

        mTopRowLayout = (RelativeLayout) findViewById(R.id.top_row);

        mModeSliderView = (SliderView) findViewById(R.id.mode_slider_view);

        mFanSpeedLayout = (RelativeLayout) findViewById(R.id.fan_layout);
        mFanSpeedSliderView = (SliderView) findViewById(R.id.fan_slider_view);
        mTempControlView = (TempControlView) findViewById(R.id.cool_temp_control);
        mTempLayout = (RelativeLayout) findViewById(R.id.temp_layout);

        // Writes the new target straight into max_set_point, so configure reads it back on the
        // next call.
        mTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double newTemp) {
                mDesiredState.setTemperatureValue("max_set_point", newTemp);
                onDesiredStateChange();
            }
        });

        // The background and text color arrays are sized 4 to match the four mode labels below.
        int[] backgrounds = new int[4];
        Arrays.fill(backgrounds, R.drawable.blue_rounded_rect);

        int[] optionsTextColors = new int[4];
        Arrays.fill(optionsTextColors, R.color.white);

        int[] optionTextIds = new int[] { R.string.mode_off, R.string.mode_fan, R.string.mode_eco, R.string.mode_cool};
        mModeSliderView.setOptions(optionTextIds, backgrounds, optionsTextColors, SliderView.Style.HORIZ_BUBBLE);
        mModeSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int optionIndex) {
                // powered is set true first so options 1 to 3 need not repeat it; option 0 then
                // overwrites it with false.
                mDesiredState.setValue("powered", Boolean.TRUE);
                switch (optionIndex) {
                    case 0:
                        mDesiredState.setValue("mode", "off");
                        mDesiredState.setValue("powered", Boolean.FALSE);
                        break;
                    case 1:
                        mDesiredState.setValue("mode", "fan_only");
                        break;
                    case 2:
                        mDesiredState.setValue("mode", "auto_eco");
                        break;
                    case 3:
                        mDesiredState.setValue("mode", "cool_only");
                        break;
                }

                // Visibility is refreshed before notifying so the fan and temperature rows match
                // the new mode; an index outside 0 to 3 leaves mode unchanged but still marks the
                // device powered.
                configureForModeChanges();
                onDesiredStateChange();
            }
        });

        backgrounds = new int[3];
        Arrays.fill(backgrounds, R.drawable.blue_rounded_rect);

        optionsTextColors = new int[3];
        Arrays.fill(optionsTextColors, R.color.white);

        optionTextIds = new int[] { R.string.fan_low, R.string.fan_med, R.string.fan_high};
        mFanSpeedSliderView.setOptions(optionTextIds, backgrounds, optionsTextColors, SliderView.Style.HORIZ_BUBBLE);
        mFanSpeedSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int optionIndex) {
                switch (optionIndex) {
                    case 0:
                        // These values map back through optionIndexForFanSpeed: 0.33 gives 0, 0.66
                        // gives 1 because it exceeds 0.659, and 1.0 gives 2.
                        mDesiredState.setValue("fan_speed", 0.33);
                        break;
                    case 1:
                        mDesiredState.setValue("fan_speed", 0.66);
                        break;
                    case 2:
                        mDesiredState.setValue("fan_speed", 1.0);
                        break;
                }
                onDesiredStateChange();
            }
        });

        setBackgroundResource(R.color.light_gray);
    }

    /**
     * Maps the calculated mode to the mode slider's option order: null to 0 (Off), cool_only to 3,
     * auto_eco to 2, and any other mode, fan_only included, to 1.
     */
    public final int optionIndexForMode() {
        String mode = AcResources.calculatedMode(mDesiredState);
        if (mode == null) {
            return 0;
        } else if (mode.equals("cool_only")) {
            return 3;
        } else if (mode.equals("auto_eco")) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The thresholds sit just under 0.66 and 1.0, so those exact values land on Medium and High;
     * 0.65 is not above 0.659 and yields 0, and null also yields 0.
     */
    public final int optionIndexForFanSpeed(Double fanSpeed) {
        if (fanSpeed == null) {
            return 0;
        } else if (fanSpeed > 0.999) {
            return 2;
        } else if (fanSpeed > 0.659) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ac_listview_item_detail;
    }

    public void setTopRowVisible(boolean visible) {
        mTopRowLayout.setVisibility(visible ? VISIBLE : GONE);
    }


}
