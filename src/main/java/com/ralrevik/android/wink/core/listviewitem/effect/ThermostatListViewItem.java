/*
 * Shows a thermostat as an editable list row: a mode slider, cool and heat temperature controls, a
 * fan slider and a row of profile buttons. createView looks up the views and attaches listeners,
 * and configure relies on those views, filling options once and seeding the cached set points. The
 * cached heat (min) and cool (max) set points, kept in Celsius, are the shared state. setMode
 * clamps them to the control ranges. onDesiredStateChange keeps them a deadband apart, copies them
 * into mDesiredState and then hands off to the base class.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;

import java.util.Arrays;
import java.util.List;

public class ThermostatListViewItem extends BaseStateListViewItem {

    /**
     * Mode names in slider order with "off" at index 0, so a slider option index is also an index
     * into this list.
     */
    public List<String> mModesAllowed;
    /**
     * Mode applied by the last setMode call; null until the first call, so indexOf gives -1 for
     * the slider's previous position then.
     */
    public String mThermoMode;

    public SliderView mSliderView;
    public TempControlView mCoolControlView;
    public TempControlView mHeatControlView;
    /**
     * Cool and heat set points cached in Celsius; configure only seeds them while null, so values
     * the user picked survive later configure calls.
     */
    public Double mCoolControlMaxSetPoint;
    public Double mHeatControlMinSetPoint;
    /**
     * Record which control moved last; in "auto" onDesiredStateChange moves only the other set
     * point to restore the deadband.
     */
    public boolean mCoolTargetChanged;
    public boolean mHeatTargetChanged;
    public RelativeLayout mTempLayout;
    public RelativeLayout mFanLayout;
    public SliderView mFanSliderView;
    public TextView mProfileLabel;
    public LinearLayout mProfilesView;
    public RelativeLayout mProfileContainer;
    public WinkDevice mThermostat;

    public ThermostatListViewItem(Context context) {
        super(context);
    }

    public ThermostatListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState objectWithState, ObjectState objectState) {
        super.configure(objectWithState, objectState);
        mThermostat = (WinkDevice) objectWithState;
        setTitle(objectWithState.getName());

        // Mode options are built only once; later configure calls reuse the slider as it is.
        if (!mSliderView.hasOptions()) {
            mModesAllowed = ThermostatUtil.getOrderedModes(mThermostat.getStringChoicesForField("mode"));
            // The list from getOrderedModes is changed in place, with "off" prepended so option 0
            // turns the unit off.
            mModesAllowed.add(0, "off");
            int[] pillImages = ThermostatUtil.getBubblePills(mModesAllowed, mThermostat);
            int[] iconColors = new int[mModesAllowed.size()];
            Arrays.fill(iconColors, R.color.white);
            int[] stringIds = ThermostatUtil.getOptions(mModesAllowed, mThermostat);
            mSliderView.setOptions(stringIds, pillImages, iconColors, SliderView.Style.HORIZ_BUBBLE_SMALL);
        }

        //configure cool (max set point) control range
        Double min = mEffectObject.getDisplayDoubleValueAllowNull("min_max_set_point");
        Double max = mEffectObject.getDisplayDoubleValueAllowNull("max_max_set_point");
        // If either bound is missing, the control keeps whatever range it already had.
        if (min != null && max != null) {
            mCoolControlView.setMaxMinTemp(max, min);
        }

        //configure heat (min set point) control range
        min = mEffectObject.getDisplayDoubleValueAllowNull("min_min_set_point");
        max = mEffectObject.getDisplayDoubleValueAllowNull("max_min_set_point");
        if (min != null && max != null) {
            mHeatControlView.setMaxMinTemp(max, min);
        }

        // Fallback chain: value in the given state, then the device's display value, then a
        // resource default read as Fahrenheit and converted to Celsius.
        if (mHeatControlMinSetPoint == null) {
            mHeatControlMinSetPoint = objectState.getDoubleValueAllowNull("min_set_point");
            if (mHeatControlMinSetPoint == null) {
                mHeatControlMinSetPoint = mThermostat.getDisplayDoubleValueAllowNull("min_set_point");
                if (mHeatControlMinSetPoint == null) {
                    int defaultTemp = getContext().getResources().getInteger(R.integer.thermo_heat_min_temp);
                    mHeatControlMinSetPoint = TempUtil.fahrenheitToCelsius((double) defaultTemp);
                }
            }
        }
        // The control gets the target from getTemperatureValue, the preferred-unit value that the
        // listeners convert with preferredToCelsius, while the cache stays in Celsius.
        Double heat = objectState.getTemperatureValue("min_set_point");
        mHeatControlView.setTarget(heat);
        if (mCoolControlMaxSetPoint == null) {
            mCoolControlMaxSetPoint = objectState.getDoubleValueAllowNull("max_set_point");
            if (mCoolControlMaxSetPoint == null) {
                mCoolControlMaxSetPoint = mThermostat.getDisplayDoubleValueAllowNull("max_set_point");
                if (mCoolControlMaxSetPoint == null) {
                    int defaultTemp = getContext().getResources().getInteger(R.integer.thermo_cool_max_temp);
                    mCoolControlMaxSetPoint = TempUtil.fahrenheitToCelsius((double) defaultTemp);
                }
            }
        }
        Double cool = objectState.getTemperatureValue("max_set_point");
        mCoolControlView.setTarget(cool);
        // Runs after both caches are seeded, because setMode compares and clamps them.
        setMode(ThermostatUtil.determineMode(objectState));


        // The fan row appears only when the capabilities list "fan_mode"; option 0 is auto and 1
        // is on, matching setFanMode.
        if (mThermostat.getCapabilities() != null && mThermostat.getCapabilities().hasField("fan_mode")) {
            mFanLayout.setVisibility(VISIBLE);
            if (!mFanSliderView.hasOptions()) {
                int[] pillImages = new int[2];
                pillImages[0] = pillImages[1] = R.drawable.blue_rounded_rect_longer;
                int[] iconColors = new int[2];
                iconColors[0] = iconColors[1] = R.color.white;
                int[] stringIds = new int[]{R.string.fan_auto, R.string.fan_on};
                mFanSliderView.setOptions(stringIds, pillImages, iconColors);
            }
            setFanMode(objectState.getStringValue("fan_mode"));
        } else {
            mFanLayout.setVisibility(GONE);
        }

        // With no profile choices the whole profile container is hidden; otherwise the label text
        // depends on the device manufacturer.
        List<String> profiles = mThermostat.getStringChoicesForField("profile");
        if (profiles != null) {
            if ("carrier".equals(mThermostat.getDeviceManufacturer())) {
                mProfileLabel.setText(R.string.touch_n_go);
            } else {
                mProfileLabel.setText(R.string.quick_changes);
            }

            // Buttons are created only when the row is empty; on later calls setProfile just
            // restyles the existing ones.
            if (mProfilesView.getChildCount() == 0) {
                for (final String profile : profiles) {
                    Button profileButton = new Button(new ContextThemeWrapper(getContext(), R.style.WinkBlueRoundedButton), null, 0);

                    // Capitalises the first letter, e.g. "home" shows as "Home"; an empty choice
                    // would make substring(0, 1) throw.
                    profileButton.setText(profile.substring(0, 1).toUpperCase() + profile.substring(1));
                    // The tag keeps the raw choice name, which setProfile compares against the
                    // desired "profile".
                    profileButton.setTag(profile);
                    profileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
                    profileButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the selected profile again clears it by setting null, which
                            // onDesiredStateChange then removes.
                            if (profile.equals(mDesiredState.getStringValue("profile"))) {
                                mDesiredState.setValue("profile", null);
                            } else {
                                mDesiredState.setValue("profile", profile);
                            }
                            setProfile();
                            onDesiredStateChange();
                        }
                    });
                    // Same highlight rule as setProfile: blue with white text when selected, white
                    // with blue text otherwise.
                    if (mDesiredState.getStringValue("profile") != null &&
                            profile.equals(mDesiredState.getStringValue("profile"))) {
                        profileButton.setBackgroundResource(R.drawable.blue_rounded_button);
                        profileButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        profileButton.setBackgroundResource(R.drawable.white_rounded_button);
                        profileButton.setTextColor(getResources().getColor(R.color.wink_blue));
                    }
                    // Weight 1 makes the buttons share the row width equally.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    params.setMargins((int) getResources().getDimension(R.dimen.spacing_xsmall), (int) getResources().getDimension(R.dimen.spacing_xsmall),
                            (int) getResources().getDimension(R.dimen.spacing_xsmall), (int) getResources().getDimension(R.dimen.spacing_xsmall));
                    mProfilesView.addView(profileButton, params);
                }
            } else {
                setProfile();
            }
            // Reached only when profile choices exist; it shows the fan row and defaults fan_mode
            // to "auto".
            setTempAndFanOptions();
        } else {
            mProfileContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void createView() {
        super.createView();
        mThermostat = (WinkDevice) mEffectObject;
        mSliderView = findViewById(R.id.slider_view);
        mSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int option) {
                // Maps the tapped option back to its mode name; setMode writes it into
                // mDesiredState before the change is reported.
                String mode = mModesAllowed.get(option);
                setMode(mode);
                onDesiredStateChange();
            }
        });

        mCoolControlView = findViewById(R.id.cool_temp_control);
        mCoolControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double setPoint) {
                mCoolTargetChanged = true;
                mHeatTargetChanged = false;
                // The control reports preferred units, so the value is converted before it is
                // cached in Celsius.
                mCoolControlMaxSetPoint = TempUtil.preferredToCelsius(setPoint);
                String mode = mDesiredState.getStringValue("mode");
                double deadbandDegrees = mEffectObject.getDisplayDoubleValue("deadband");
                // In "auto" the cool target may not fall below the heat control's minimum plus the
                // deadband. With a minimum of 10, a deadband of 2 and a drag to 11, the cool set
                // point becomes 12 and min_set_point is set to 10 through mEffectObject.setState.
                // The heat control is then refreshed from the desired state.
                if ("auto".equals(mode) && mCoolControlMaxSetPoint < mHeatControlView.getMinTemp() + deadbandDegrees) {
                    mCoolControlMaxSetPoint = mHeatControlView.getMinTemp() + deadbandDegrees;
                    mEffectObject.setState("min_set_point", mCoolControlMaxSetPoint - deadbandDegrees);


                    Double heat = mDesiredState.getTemperatureValue("min_set_point");
                    mHeatControlMinSetPoint = TempUtil.preferredToCelsius(heat);
                    mHeatControlView.setTarget(heat);
                } else {
                    // Outside the clamped case, the value is stored as-is in preferred units.
                    mDesiredState.setTemperatureValue("max_set_point", setPoint);
                }


                // Re-applies the per-mode deadband rules and pushes the cached values back into
                // the controls.
                onDesiredStateChange();
            }
        });

        mHeatControlView = findViewById(R.id.heat_temp_control);
        mHeatControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double setPoint) {
                mCoolTargetChanged = false;
                mHeatTargetChanged = true;
                mHeatControlMinSetPoint = TempUtil.preferredToCelsius(setPoint);
                String mode = mDesiredState.getStringValue("mode");
                double deadbandDegrees = mEffectObject.getDisplayDoubleValue("deadband");
                // Mirror of the cool listener: in "auto" the heat target may not exceed the cool
                // control's maximum minus the deadband. With a maximum of 32 and a deadband of 2,
                // a drag to 31 gives 30, and max_set_point becomes 32.
                if ("auto".equals(mode) && mHeatControlMinSetPoint > mCoolControlView.getMaxTemp() - deadbandDegrees) {
                    mHeatControlMinSetPoint = mCoolControlView.getMaxTemp() - deadbandDegrees;
                    mEffectObject.setState("max_set_point", mHeatControlMinSetPoint + deadbandDegrees);

                    Double cool = mDesiredState.getTemperatureValue("max_set_point");
                    mCoolControlMaxSetPoint = TempUtil.preferredToCelsius(cool);
                    mCoolControlView.setTarget(cool);
                } else {
                    mDesiredState.setTemperatureValue("min_set_point", setPoint);
                }
                onDesiredStateChange();
            }
        });

        mTempLayout = findViewById(R.id.temp_layout);
        mFanLayout = findViewById(R.id.fan_layout);
        mFanSliderView = findViewById(R.id.fan_slider_view);
        mFanSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int option) {
                // Option 1 means "on"; any other index means "auto".
                String mode = option == 1 ? "on" : "auto";
                mDesiredState.setValue("fan_mode", mode);
                setFanMode(mode);
                onDesiredStateChange();
            }
        });

        mProfileContainer = findViewById(R.id.profile_container);
        mProfileLabel = findViewById(R.id.profile_title);
        mProfilesView = findViewById(R.id.profile_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.thermostat_listview_item_detail;
    }

    @Override
    public int getStateLayoutRes() {
        // Returns a view id rather than a layout, naming the state container inside the inflated
        // layout.
        return R.id.state_layout;
    }

    @Override
    public void onDesiredStateChange() {
        String mode = mDesiredState.getStringValue("mode");
        double deadbandDegrees = mEffectObject.getDisplayDoubleValue("deadband");
        if ("cool_only".equals(mode)) {
            mDesiredState.setValue("max_set_point", mCoolControlMaxSetPoint);
            mCoolControlView.setTarget(TempUtil.celsiusToPreferred(mCoolControlMaxSetPoint));
            if (mHeatControlMinSetPoint > mCoolControlMaxSetPoint - deadbandDegrees) {
                mHeatControlMinSetPoint = mCoolControlMaxSetPoint - deadbandDegrees;
            }
            mHeatControlView.setDefaultTemp(mHeatControlMinSetPoint);
            mDesiredState.setValue("min_set_point", mHeatControlMinSetPoint);
        } else if ("heat_only".equals(mode) || "aux".equals(mode)) {
            mDesiredState.setValue("min_set_point", mHeatControlMinSetPoint);
            mHeatControlView.setTarget(TempUtil.celsiusToPreferred(mHeatControlMinSetPoint));
            if (mCoolControlMaxSetPoint < mHeatControlMinSetPoint + deadbandDegrees) {
                mCoolControlMaxSetPoint = mHeatControlMinSetPoint + deadbandDegrees;
            }
            mCoolControlView.setDefaultTemp(mCoolControlMaxSetPoint);
            mDesiredState.setValue("max_set_point", mCoolControlMaxSetPoint);
        } else if ("auto".equals(mode)) {
            // Only the set point opposite the control moved last is changed. With heat just set to
            // 23, cool at 24 and a deadband of 2, cool rises to 25. If neither flag is set, no
            // adjustment is made.
            if (mHeatTargetChanged && mCoolControlMaxSetPoint < mHeatControlMinSetPoint + deadbandDegrees) {
                mCoolControlMaxSetPoint = mHeatControlMinSetPoint + deadbandDegrees;
            }
            if (mCoolTargetChanged && mHeatControlMinSetPoint > mCoolControlMaxSetPoint - deadbandDegrees) {
                mHeatControlMinSetPoint = mCoolControlMaxSetPoint - deadbandDegrees;
            }

            mDesiredState.setValue("max_set_point", mCoolControlMaxSetPoint);
            mDesiredState.setValue("min_set_point", mHeatControlMinSetPoint);
            mCoolControlView.setTarget(TempUtil.celsiusToPreferred(mCoolControlMaxSetPoint));
            mHeatControlView.setTarget(TempUtil.celsiusToPreferred(mHeatControlMinSetPoint));

            mCoolControlView.setDefaultTemp(mCoolControlMaxSetPoint);
            mHeatControlView.setDefaultTemp(mHeatControlMinSetPoint);
        }

        // A cleared profile is removed instead of being kept as a null entry.
        if (mDesiredState.getValue("profile") == null) {
            mDesiredState.remove("profile");
        }

        // Called last so the base class sees the final desired state.
        super.onDesiredStateChange();
    }

    /**
     * Any value other than "on", including null, selects option 0 (auto).
     */
    private void setFanMode(String mode) {
        int option = "on".equals(mode) ? 1 : 0;
        mFanSliderView.selectOption(option);
    }

    private void setMode(String mode) {

        //hide temp control if needed
        if (mode.equals("off") || (mThermostat.isNest() && mode.equals("eco"))) {
            mTempLayout.setVisibility(View.GONE);
        } else {
            mTempLayout.setVisibility(View.VISIBLE);
        }

        //hide unused temp controls.
        if (mode.equals("cool_only")) {
            mHeatControlView.setVisibility(View.GONE);
            mCoolControlView.setVisibility(View.VISIBLE);

            //remove min temps.
            mHeatControlView.setMaxTemp(mCoolControlView.getMaxTemp());
            mCoolControlView.setMinTemp(mHeatControlView.getMinTemp());

            //convert to max if need be.
            if (mCoolControlMaxSetPoint > mCoolControlView.getMaxTemp()) {
                mCoolControlMaxSetPoint = mCoolControlView.getMaxTemp();
            }
            // Drops the unused set point; onDesiredStateChange writes a deadband-adjusted value
            // back.
            if (mDesiredState.hasField("min_set_point")) {
                mDesiredState.remove("min_set_point");
            }
        } else if (mode.equals("heat_only") || mode.equals("aux")) {
            mHeatControlView.setVisibility(View.VISIBLE);
            mCoolControlView.setVisibility(View.GONE);

            //remove max temps
             mHeatControlView.setMaxTemp(mCoolControlView.getMaxTemp());
            mCoolControlView.setMinTemp(mHeatControlView.getMinTemp());

            //convert to min if need be.
            if (mHeatControlMinSetPoint < mHeatControlView.getMinTemp()) {
                mHeatControlMinSetPoint = mHeatControlView.getMinTemp();
            }
            if (mDesiredState.hasField("max_set_point")) {
                mDesiredState.remove("max_set_point");
            }
        } else if (mode.equals("auto")) {
            mHeatControlView.setVisibility(View.VISIBLE);
            mCoolControlView.setVisibility(View.VISIBLE);

            //set max/min temps according to dead band.
            double deadbandDegrees = mEffectObject.getDisplayDoubleValue("deadband");
            mHeatControlView.setMaxTemp(mCoolControlView.getMaxTemp() - deadbandDegrees);
            mCoolControlView.setMinTemp(mHeatControlView.getMinTemp() + deadbandDegrees);

            //convert to min /max if need be.
            if (mCoolControlMaxSetPoint > mCoolControlView.getMaxTemp()) {
                mCoolControlMaxSetPoint = mCoolControlView.getMaxTemp();
                mHeatControlMinSetPoint = mCoolControlView.getMaxTemp() - deadbandDegrees;
            }
            if (mHeatControlMinSetPoint < mHeatControlView.getMinTemp()) {
                mHeatControlMinSetPoint = mHeatControlView.getMinTemp();
                mCoolControlMaxSetPoint = mHeatControlView.getMinTemp() + deadbandDegrees;
            }
            if (mCoolControlMaxSetPoint < mCoolControlView.getMinTemp()) {
                mCoolControlMaxSetPoint = mCoolControlView.getMinTemp();
                mHeatControlMinSetPoint = mCoolControlMaxSetPoint - deadbandDegrees;
            }
            if (mHeatControlMinSetPoint > mHeatControlView.getMaxTemp()) {
                mHeatControlMinSetPoint = mHeatControlView.getMaxTemp();
                mCoolControlMaxSetPoint = mHeatControlMinSetPoint + deadbandDegrees;
            }
        }

        // "off" replaces the desired state with a new object that keeps only fan_mode and profile,
        // dropping mode and set points.
        if ("off".equals(mode)) {
            ObjectState onlyProfile = new ObjectState();
            if (mDesiredState.hasField("fan_mode")) {
                onlyProfile.setValue("fan_mode", mDesiredState.getValue("fan_mode"));
            }
            if (mDesiredState.hasField("profile")) {
                onlyProfile.setValue("profile", mDesiredState.getValue("profile"));
            }
            mDesiredState = onlyProfile;
        } else {
            mDesiredState.setValue("mode", mode);
        }

        // "powered" is true for every mode except "off".
        mDesiredState.setValue("powered", !"off".equals(mode));
        // Moves the slider from the previous mode's index to the new one; mThermoMode is updated
        // only afterwards for that reason.
        mSliderView.selectOption(mModesAllowed.indexOf(mThermoMode), mModesAllowed.indexOf(mode));
        mThermoMode = mode;
    }

    /**
     * Highlights only the button whose tag equals the desired profile; a null profile leaves every
     * button unselected. It ends by refreshing the fan and temperature rows.
     */
    public final void setProfile() {
        String selectedProfile = mDesiredState.getStringValue("profile");
        for (int j = 0; j < mProfilesView.getChildCount(); ++j) {
            Button profileButton = (Button) mProfilesView.getChildAt(j);
            if (selectedProfile != null && selectedProfile.equals(profileButton.getTag())) {
                profileButton.setBackgroundResource(R.drawable.blue_rounded_button);
                profileButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                profileButton.setBackgroundResource(R.drawable.white_rounded_button);
                profileButton.setTextColor(getResources().getColor(R.color.wink_blue));
            }
        }
        setTempAndFanOptions();
    }

    /**
     * Shows the fan row whatever the capabilities say and defaults fan_mode to "auto". The
     * temperature row is hidden only for "off"; "eco" is not checked here, unlike in setMode.
     */
    public final void setTempAndFanOptions() {
        mFanLayout.setVisibility(VISIBLE);
        if (mDesiredState.getStringValue("fan_mode") == null) {
            mDesiredState.setValue("fan_mode", "auto");
        }
        if ("off".equals(mThermoMode)) {
            mTempLayout.setVisibility(View.GONE);
        } else {
            mTempLayout.setVisibility(View.VISIBLE);
        }
    }

}
