/*
 * Presents a water heater as a list row whose controls edit the inherited desired state.
 * createView looks up the mode button, mode layout, temperature control and temperature selector
 * and attaches listeners to them; configure then fills those views from the object and
 * mDesiredState, so configure relies on createView having run first. Both listeners write into
 * mDesiredState, refresh the visuals through setMode or setTemperature, and then call
 * onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.ModeButton;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.util.resources.WaterHeaterUtil;

import java.util.ArrayList;

public class WaterHeaterListViewItem extends BaseStateListViewItem {
    public WaterHeater mWaterHeater;

    public ModeButton mModeButton;
    public ViewGroup mTempSelector;
    public TempControlView mTempControlView;
    public RelativeLayout mModeLayout;

    public WaterHeaterListViewItem(Context context) {
        super(context);
    }

    public WaterHeaterListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.generic_mode_temp_listview_item_detail;
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    @Override
    public void configure(ObjectWithState object, ObjectState state) {
        super.configure(object, state);
        mWaterHeater = (WaterHeater) object;

        setTitle(object.getName());

        // Gas-type heaters get no mode control: the temperature selector is shown unconditionally
        // and setMode is not called.
        if (mWaterHeater.isGasType()) {
            mModeLayout.setVisibility(View.GONE);
            mTempSelector.setVisibility(View.VISIBLE);
        } else {
            mModeLayout.setVisibility(View.VISIBLE);
            // A copy is taken so "off" can be inserted without touching the object's list. For
            // allowed modes ["eco", "heat_pump"] the button receives ["off", "eco", "heat_pump"],
            // and a list that already holds "off" is left as is.
            ArrayList<String> modes = new ArrayList<>(mWaterHeater.getDisplayStringArrayValue("modes_allowed"));
            if (!modes.contains("off")) {
                modes.add(0, "off");
            }
            mModeButton.setModes(modes.toArray(new String[modes.size()]));
            String mode = WaterHeaterUtil.determineMode(mDesiredState);
            setMode(mode);
        }

        // Either limit may be null because the AllowNull getters are used; the view receives the
        // maximum first, then the minimum.
        mTempControlView.setMaxMinTemp(mWaterHeater.getDisplayDoubleValueAllowNull("max_set_point_allowed"),
                mWaterHeater.getDisplayDoubleValueAllowNull("min_set_point_allowed"));
        Double setPoint = mDesiredState.getTemperatureValue("set_point");
        mTempControlView.setTarget(setPoint);
        setTemperature(setPoint);
    }

    @Override
    public void createView() {
        super.createView();

        mModeLayout = (RelativeLayout) findViewById(R.id.mode_layout);

        mModeButton = (ModeButton) findViewById(R.id.mode_button);
        mModeButton.setOnModeChangedListener(new ModeButton.OnModeChangedListener() {
            @Override
            public void onModeChanged(int index, String mode) {
                mDesiredState.setValue("mode", mode);
                // Powered is derived from the mode, so choosing "off" turns power off and any
                // other mode turns it on.
                mDesiredState.setValue("powered", !"off".equals(mode));
                setMode(mode);
                onDesiredStateChange();
            }
        });

        mTempControlView = (TempControlView) findViewById(R.id.temp_control);
        mTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double tempCelsius) {
                mDesiredState.setTemperatureValue("set_point", tempCelsius);
                setTemperature(tempCelsius);
                onDesiredStateChange();
            }
        });

        mTempSelector = (ViewGroup) findViewById(R.id.temp_layout);
    }

    /**
     * Hides the temperature selector while the mode is "off" and shows it for every other mode,
     * then marks the mode as current on the button.
     */
    private void setMode(String mode) {
        if (mode.equals("off")) {
            mTempSelector.setVisibility(View.GONE);
        } else {
            mTempSelector.setVisibility(View.VISIBLE);
        }
        mModeButton.setCurrentMode(mode);
    }

    private void setTemperature(Double tempCelsius) {
        boolean isScaldDanger;
        // The threshold is TempUtil.celsiusToPreferred(48.8), and a null set point never counts as
        // at or above it.
        double scaldDanger = TempUtil.celsiusToPreferred(48.8);
        isScaldDanger = (tempCelsius != null && tempCelsius >= scaldDanger);

        // At or above the threshold, the control gets the red background and the mode button the
        // SCALD state; otherwise they get blue and NORMAL.
        if (isScaldDanger) {
            mTempControlView.setBackgroundResource(R.drawable.red_rounded_rect);
            mModeButton.setState(ModeButton.State.SCALD);
        } else {
            mTempControlView.setBackgroundResource(R.drawable.blue_rounded_rect);
            mModeButton.setState(ModeButton.State.NORMAL);
        }
    }
}
