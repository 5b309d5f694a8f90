/*
 * Renders a thermostat or thermostat group with a mode slider, a home/away slider, a NestFaceView
 * and heat and cool set-point labels, and writes user choices back onto the device. configure
 * reads the device's display values to build the mode options, choose set-point bounds through a
 * chain of fallbacks, apply power and mode, and show a banner for a recent rate-limit or lock
 * error. Slider and face callbacks call setState on the device, refresh the UI, then pass the
 * device to the state listener held by the base class. init must run before configure, and
 * setStateListener before any user input, because those paths use the views and the listener
 * directly.
 */
package com.ralrevik.android.wink.core.devices.thermostat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NestThermostatView extends AbsThermostatView {
    public static final Logger log = LoggerFactory.getLogger(NestThermostatView.class);

    public RelativeLayout mTempWrapperLayout;
    public ImageView mLeaf;
    public TextView mCoolTemp;
    public TextView mHeatTemp;
    public TextView mEcoTextView;
    public TextView mDisabledText;
    public NestFaceView mNestFace;
    public SliderView mHomeAwaySlider;
    public SliderView mModeSlider;

    public TextView mMixedStatesTextView;

    public SlidingBannerView mSlidingBannerView;

    public String mMode;
    public List<String> mModesAllowed;
    public boolean mPowered;

    public NestThermostatView(Context context) {
        super(context);
    }

    public NestThermostatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestThermostatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(WinkDevice device, boolean isDashboard) {
        super.configure(device, isDashboard);

        // Groups get their own background drawable, and later branches also treat a null bound or
        // mode differently for them.
        if (device.getType().equals("group")) {
            findViewById(R.id.nest_background).setBackgroundResource(R.drawable.main_nest_group);
        }

        mMode = getThermostat().getDisplayStringValue("mode");
        // "off" is inserted at index 0 so that option 0 always means power off, which is the index
        // setPowered selects. The add call requires the list returned by getOrderedModes to be
        // modifiable.
        mModesAllowed = ThermostatUtil.getOrderedModes(device.getStringChoicesForField("mode"));
        mModesAllowed.add(0, "off");
        // Pills, colors and labels are all built from the same list, so slider option i
        // corresponds to mModesAllowed.get(i), and the click listener depends on that.
        int[] pills = ThermostatUtil.getPills(mModesAllowed, device);
        int[] colors = ThermostatUtil.getColors(mModesAllowed);
        int[] labels = ThermostatUtil.getOptions(mModesAllowed, device);

        mModeSlider.reset();
        mModeSlider.setOptions(labels, pills, colors, null, R.dimen.mini_text_size, SliderView.Style.HORIZ_PILL);
        setUsersAway();
        if (device.getType().equals("group")) {
            // A group whose mode is null is shown as mixed (setGroupUI shows the mixed-states
            // text), and mMode falls back to "off" so later string comparisons and indexOf have a
            // value to work with.
            if (((Group) getThermostat()).getDisplayStringValue("mode") == null) { //if mode is null
                mMode = "off";
            }
            setGroupUI();
        }
        mNestFace.setThermostat(device, isDashboard);

        boolean ecoMode = device.getDisplayBooleanValue("eco_target");

        mLeaf.setVisibility(ecoMode ? VISIBLE : GONE);

        // Lower bound: start with min_set_point; in eco mode use eco_min_set_point instead, even
        // if it is null. For a device that is not a group, a null value then falls back to
        // min_min_set_point and finally to the resource integer converted from Fahrenheit. A group
        // can keep null here.
        Double minTemp = getThermostat().getDisplayTemperatureValue("min_set_point");

        if ("eco".equals(mMode)) {
            minTemp = getThermostat().getDisplayTemperatureValue("eco_min_set_point");
        }
        if (minTemp == null && !device.getType().equals("group")) {
            minTemp = getThermostat().getDisplayTemperatureValue("min_min_set_point");

            if (minTemp == null) {
                minTemp = TempUtil.fahrenheitToCelsius((double) getResources().getInteger(R.integer.thermo_heat_min_temp));
            }
        }

        // Upper bound uses the same chain: max_set_point, then eco_max_set_point in eco mode, then
        // max_max_set_point and the resource fallback for devices that are not groups.
        Double maxTemp = getThermostat().getDisplayTemperatureValue("max_set_point");

        if ("eco".equals(mMode)) {
            maxTemp = getThermostat().getDisplayTemperatureValue("eco_max_set_point");
        }
        if (maxTemp == null && !device.getType().equals("group")) {
            maxTemp = getThermostat().getDisplayTemperatureValue("max_max_set_point");

            if (maxTemp == null) {
                maxTemp = TempUtil.fahrenheitToCelsius((double) getResources().getInteger(R.integer.thermo_cool_max_temp));
            }
        }

        mPowered = getThermostat().getDisplayBooleanValue("powered");
        // setPowered sets the label colors first; the group branch below overrides a color to
        // slate when a bound is shown as "---".
        setPowered(mPowered);

        if (device.getType().equals("group")) {
            // For groups, a missing bound is shown as "---" and flagged as mixed on the face only
            // when the mode uses that single side. For example, cool_only with a null maxTemp
            // greys the cool label and hides the leaf.
            if (maxTemp == null && mMode.equals("cool_only")) {
                mCoolTemp.setText("---");
                mCoolTemp.setTextColor(getResources().getColor(R.color.wink_light_slate));
                mLeaf.setVisibility(GONE);
                mNestFace.setMixedMaxTemp(true);
            } else {
                mCoolTemp.setText(TempUtil.formattedTemperature(maxTemp));
                mNestFace.setMixedMaxTemp(false);
            }

            if (minTemp == null && mMode.equals("heat_only")) {
                mHeatTemp.setText("---");
                mHeatTemp.setTextColor(getResources().getColor(R.color.wink_light_slate));
                mLeaf.setVisibility(GONE);
                mNestFace.setMixedMinTemp(true);
            } else {
                mHeatTemp.setText(TempUtil.formattedTemperature(minTemp));
                mNestFace.setMixedMinTemp(false);
            }
        } else {
            mHeatTemp.setText(TempUtil.formattedTemperature(minTemp));
            mCoolTemp.setText(TempUtil.formattedTemperature(maxTemp));
        }

        // When unpowered, setMode is skipped so the disabled-temperature text that
        // setPowered(false) shows stays visible.
        if (mPowered) {
            setMode(mMode);
        }

        String lastError = getThermostat().getDisplayStringValue("last_error");
        Long lastErrorTime = getThermostat().getDisplayLongValueAllowNull("last_error_updated_at");
        // Epoch seconds one hour back, compared against last_error_updated_at as seconds. If now
        // is 10,000 s, hourAgo is 6,400; an error at 7,000 counts as rate limited, one at 6,000
        // does not.
        long hourAgo = new Date().getTime() / 1000 - 3600;

        boolean isRateLimited = false, isLockMode = false;
        if (lastError != null && lastError.equals("too_many_requests")
                && lastErrorTime != null && lastErrorTime > hourAgo) {
            isRateLimited = true;
        }

        if (lastError != null && lastError.contains("_lock_")) {
            isLockMode = true;
        }

        boolean hasConnection = getThermostat().hasConnection(getContext());

        // The banner is hidden first, so it stays hidden unless the device is connected and one of
        // the errors below applies. A rate-limit error wins over lock mode when both hold.
        mSlidingBannerView.setVisibility(GONE);

        setHasConnection(hasConnection);

        if (hasConnection && isRateLimited) {
            mSlidingBannerView.clearHelp();
            mSlidingBannerView.getBannerView().setTitle(getContext().getString(R.string.nest_rate_limit_error));
            BannerHelp bannerHelp = new BannerHelp(getContext());
            bannerHelp.setExplanationText(getContext().getString(R.string.nest_rate_limit_explanation));
            mSlidingBannerView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.white);
            mSlidingBannerView.addHelp(bannerHelp);
            mSlidingBannerView.setVisibility(VISIBLE);
        } else if (hasConnection && isLockMode) {
            mSlidingBannerView.clearHelp();
            mSlidingBannerView.getBannerView().setTitle(getContext().getString(R.string.nest_lock_mode_error));

            BannerHelp bannerHelp = new BannerHelp(getContext());
            bannerHelp.setExplanationText(getContext().getString(R.string.nest_lock_mode_explanation));
            mSlidingBannerView.addHelp(bannerHelp);

            mSlidingBannerView.setVisibility(VISIBLE);
        }
    }

    private boolean getThermostatUsersAway() {
        return getThermostat().getDisplayBooleanValue("users_away", true);
    }

    /**
     * Colors the labels blue and red when powered and slate when not. Turning power off selects
     * the "off" option, clears the home/away selection with -1, hides both temperature labels and
     * the eco text, and shows the device's "temperature" value instead. Turning it on does not
     * restore label visibility, so callers follow setPowered(true) with setMode.
     */
    private void setPowered(boolean powered) {
        mPowered = powered;

        int temperatureColor = powered ? R.color.wink_blue : R.color.wink_light_slate;
        mCoolTemp.setTextColor(getResources().getColor(temperatureColor));

        int heatTemperatureColor = powered ? R.color.wink_red : R.color.wink_light_slate;
        mHeatTemp.setTextColor(getResources().getColor(heatTemperatureColor));

        if (!powered) {
            mLeaf.setVisibility(GONE);
            mModeSlider.selectOption(0);
            mHomeAwaySlider.selectOption(-1);

            Double lastSetPoint = getThermostat().getDisplayTemperatureValue("temperature");

            mCoolTemp.setVisibility(GONE);
            mHeatTemp.setVisibility(GONE);

            mEcoTextView.setVisibility(GONE);

            mDisabledText.setVisibility(VISIBLE);
            mDisabledText.setTextColor(getResources().getColor(R.color.wink_light_slate));
            mDisabledText.setText(TempUtil.formattedTemperature(lastSetPoint));
        }

        mModeSlider.setEnabled(powered);
        mHomeAwaySlider.setEnabled(powered);
        mNestFace.setPowered(powered);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.thermostat_view_nest;
    }

    @Override
    public void init() {
        super.init();

        mNestFace = (NestFaceView) findViewById(R.id.nest_face);
        // Set-point drags on the face update the matching label straight away, while a committed
        // change is forwarded to the state listener.
        mNestFace.setOnThermostatUpdateListener(new NestFaceView.OnThermostatUpdateListener() {
            @Override
            public void onChangeMaxSetPoint(double maxSetPoint) {
                mCoolTemp.setText(TempUtil.formattedTemperature(Double.valueOf(maxSetPoint)));
            }

            @Override
            public void onChangeMinSetPoint(double minSetPoint) {
                mHeatTemp.setText(TempUtil.formattedTemperature(Double.valueOf(minSetPoint)));
            }

            @Override
            public void onThermostatUpdate() {
                getStateListener().onStateChanged(getThermostat());

            }

        });

        mTempWrapperLayout = (RelativeLayout) findViewById(R.id.temp_wrapper_layout);
        mLeaf = (ImageView) findViewById(R.id.leaf);
        mDisabledText = (TextView) findViewById(R.id.disabled_text);
        mEcoTextView = (TextView) findViewById(R.id.eco_text);
        mCoolTemp = (TextView) findViewById(R.id.cool_mode_temp);
        mHeatTemp = (TextView) findViewById(R.id.heat_mode_temp);
        mMixedStatesTextView = (TextView) findViewById(R.id.mixed_states_text);
        mSlidingBannerView = ((SlidingBannerView) findViewById(R.id.sliding_banner_view));

        initHomeAwaySlider();
        initModeSlider();

    }

    public final void initHomeAwaySlider() {
        // Option 0 is home and 1 is away, matching the users_away boolean written as i == 1 in the
        // click handler.
        int[] labels = {R.string.home, R.string.away};
        int[] pills = {R.drawable.pill_selector_homeaway, R.drawable.pill_selector_homeaway};
        int[] colors = {R.color.wink_blue, R.color.wink_blue};
        mHomeAwaySlider = (SliderView) findViewById(R.id.home_away_slider);

        mHomeAwaySlider.setOptions(labels, pills, colors, SliderView.Style.HORIZ_PILL);
        mHomeAwaySlider.setEnabled(true);

        mHomeAwaySlider.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int i) {
                getThermostat().setState("users_away", i == 1);
                setUsersAway();

                getStateListener().onStateChanged(getThermostat());
            }
        });

    }

    public final void initModeSlider() {
        mModeSlider = (SliderView) findViewById(R.id.mode_slider);
        mModeSlider.setEnabled(true);
        mModeSlider.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int i) {
                // The index maps directly into mModesAllowed, so configure must have built the
                // options before any click.
                String newMode = mModesAllowed.get(i);
                // Power is read back from the device rather than from mPowered. Choosing "off"
                // while powered only clears power and leaves the stored mode. Any other choice
                // sets the mode, forces power on and refreshes the UI through setPowered and then
                // setMode.
                mPowered = getThermostat().getDisplayBooleanValue("powered");
                if (mPowered && "off".equals(newMode)) {
                    getThermostat().setState("powered", Boolean.FALSE);
                    setPowered(false);
                } else {
                    getThermostat().setState("mode", newMode);
                    getThermostat().setState("powered", Boolean.TRUE);
                    setPowered(true);
                    setMode(newMode);
                }

                getStateListener().onStateChanged(getThermostat());

            }
        });

    }

    @Override
    public void setControlsEnabled(boolean enable) {
        mHomeAwaySlider.setEnabled(enable);
        mModeSlider.setEnabled(enable);
        mNestFace.setEnabled(enable);
    }

    public void setGroupUI() {
        // A null group mode hides the face bubble and the temperature controls and shows the
        // mixed-states text; a non-null mode reverses all three.
        if (((Group) getThermostat()).getDisplayStringValue("mode") == null) { //if mode is null
            mMixedStatesTextView.setVisibility(VISIBLE);
            mNestFace.hideBubble();
            findViewById(R.id.temp_controller).setVisibility(GONE);
            mModeSlider.hideFirstSelector();
        } else {
            mMixedStatesTextView.setVisibility(GONE);
            mNestFace.showBubble();
            findViewById(R.id.temp_controller).setVisibility(VISIBLE);
        }

    }

    @Override
    public void setMode(String mode) {

        mDisabledText.setVisibility(GONE);

        // cool_only shows only the cool label and heat_only only the heat label; every other mode,
        // including eco and auto, shows both.
        if ("cool_only".equals(mode)) {
            mCoolTemp.setVisibility(VISIBLE);
            mHeatTemp.setVisibility(GONE);
        } else if ("heat_only".equals(mode)) {
            mCoolTemp.setVisibility(GONE);
            mHeatTemp.setVisibility(VISIBLE);
        } else {
            mCoolTemp.setVisibility(VISIBLE);
            mHeatTemp.setVisibility(VISIBLE);
        }

        // Eco greys out both labels; every other mode restores the powered blue and red colors.
        if ("eco".equals(mode)) {
            mEcoTextView.setVisibility(VISIBLE);

            mCoolTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
            mHeatTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
        } else {
            mEcoTextView.setVisibility(GONE);

            mCoolTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_blue));
            mHeatTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_red));
        }

        int tempSize = R.dimen.thermostat_temp_size;

        // auto and eco use the smaller text size for both labels.
        if ("auto".equals(mode) || "eco".equals(mode)) {
            tempSize = R.dimen.small_thermostat_temp_size;
        }

        mCoolTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(tempSize));
        mHeatTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(tempSize));

        RelativeLayout.LayoutParams leafLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // For auto and eco the leaf sits centered below the temperature wrapper; otherwise it is
        // aligned to the wrapper's bottom-right corner with a 14 unit margin scaled by
        // Utils.scale.
        if ("auto".equals(mode) || "eco".equals(mode)) {
            leafLayoutParams.addRule(RelativeLayout.BELOW, mTempWrapperLayout.getId());
            leafLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            leafLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mTempWrapperLayout.getId());
            leafLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mTempWrapperLayout.getId());
            leafLayoutParams.bottomMargin = Utils.scale(getContext(), 14);
        }

        mLeaf.setLayoutParams(leafLayoutParams);

        // The previous index comes from mMode, so this call must come before mMode is overwritten.
        // For example, going from "off" (index 0) to a mode at index 2 passes 0 and 2. indexOf
        // yields -1 for a mode not in the list.
        mModeSlider.selectOption(mModesAllowed.indexOf(mMode), mModesAllowed.indexOf(mode));

        mMode = mode;
        mNestFace.setMode(mode);

        // Groups re-run setGroupUI after each mode change so the mixed-state views follow the
        // group's current mode.
        if (getThermostat().getType().equals("group")) {
            setGroupUI();
        }
    }

    @Override
    public void setPagerFragment(BaseDevicePagerFragment fragment) {
        super.setPagerFragment(fragment);
        // The fragment is passed on to the face view as well, so init must have found mNestFace
        // before this is called.
        mNestFace.setPagerFragment(fragment);

    }

    /**
     * The selected home/away option and the face view are both refreshed from the device's
     * users_away value, so after the slider writes that value this keeps the slider and the face
     * in agreement.
     */
    public final void setUsersAway() {
        mHomeAwaySlider.selectOption(getThermostatUsersAway() ? 1 : 0);
        mNestFace.setUsersAway(getThermostatUsersAway());
    }
}
