/*
 * A list row that edits a light's target state: power, brightness, and either color temperature or
 * hue and saturation. configure reads the device's capabilities and current state, shows only the
 * matching controls and seeds mDesiredState with power and brightness. It relies on the views that
 * createView looks up. Each control's listener writes keys such as powered, brightness, hue,
 * saturation, color_model and color_temperature into mDesiredState and then calls
 * onDesiredStateChange. init sets mUseSingleDiskColorPicker, which picks both the layout and which
 * picker views exist, so every wheel access branches on that flag.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.BinarySlider;
import com.ralrevik.android.wink.core.ui.ColorSeekBar;
import com.ralrevik.android.wink.core.ui.ColorTemperatureView;
import com.ralrevik.android.wink.core.ui.ColorWheelCircleView;
import com.ralrevik.android.wink.core.ui.ColorWheelView;
import com.ralrevik.android.wink.core.ui.IconOnOffSwitchView;
import com.ralrevik.android.wink.core.ui.SaturationWheelView;
import com.ralrevik.android.wink.core.ui.listener.OnColorChangedListener;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class LightEventListViewItem extends BaseStateListViewItem {

    /**
     * Holds the fully qualified class name, assigned once in the static block below.
     */
    public static final String TYPE;

    static { TYPE = LightEventListViewItem.class.getName(); }


    /**
     * True uses one ColorWheelCircleView; false uses a hue wheel plus a separate saturation wheel.
     * createView looks up only the views for the chosen mode, so the other mode's fields stay
     * null.
     */
    public boolean mUseSingleDiskColorPicker;
    /**
     * Stores the bulbColor last passed to setPowered; configure passes 0, which leaves the bar
     * untinted.
     */
    public int mColor;
    public ColorWheelView mColorWheelView;
    public SaturationWheelView mSaturationWheelView;
    public ColorWheelCircleView mColorWheelCircleView;
    public ColorTemperatureView mColorTemperatureView;
    public IconOnOffSwitchView mOnOffSwitch;
    public BinarySlider mOnOffSliderView;
    public Boolean mPowered = false;
    public BinarySlider mSliderView;
    /**
     * True when the device has no brightness field; this hides the brightness bar and stops
     * configure and the power listeners from writing brightness.
     */
    public boolean mBinary = false;
    /**
     * Mirrors the white/color slider: 0 means color temperature, 1 means the hue/saturation
     * picker.
     */
    public int mSliderOptionIndex = 0;
    public ViewGroup mColorSettingsLayout;

    public ColorSeekBar mBrightnessBar;

    public LightEventListViewItem(Context context) {
        super(context);
    }

    public LightEventListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void configure(ObjectWithState baseObject, ObjectState baseObjectState) {
        super.configure(baseObject, baseObjectState);

        // mEffectObject is replaced by the first entry PhilipsManager returns for a one-element
        // list. Title, state and capability checks below still use baseObject, not this merged
        // object.
        mEffectObject = baseObject;
        ArrayList<CacheableApiElement> lights = new ArrayList<CacheableApiElement>();
        lights.add(baseObject);
        lights = (ArrayList<CacheableApiElement>) PhilipsManager.getManager(getContext()).getMergedLights(lights);
        mEffectObject = (ObjectWithState) lights.get(0);

        setTitle(baseObject.getName());

        // A color of 0 skips the bulb tint in setPowered. This also sets the enabled state of the
        // picker views, so they must already exist.
        setPowered(baseObjectState.getBooleanValue("powered"), 0);
        final WinkDevice device = (WinkDevice) baseObject;

        // Device capabilities pick the layout: with color and temperature, both pickers are set up
        // and the slider decides which one shows. With temperature only, the wheels and slider are
        // hidden. With color only, the temperature view and slider are hidden. With neither, the
        // whole color group is hidden. The pickers read mDesiredState, not baseObjectState.
        if (supportsColorAndTemperature(device)) {
            configureColorTemperatureView(device, mDesiredState);
            configureColorWheelView(device, mDesiredState);
            configureSlider(device, mDesiredState);
        }
        else if (device.supportsField("color_temperature")) {
            configureColorTemperatureView(device, mDesiredState);
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.GONE);
                mSaturationWheelView.setVisibility(View.GONE);
            }
            else {
                mColorWheelCircleView.setVisibility(View.GONE);
            }

            mSliderView.setVisibility(View.GONE);
        }
        else if (device.supportsColor()) {
            configureColorWheelView(device, mDesiredState);
            mColorTemperatureView.setVisibility(View.GONE);
            mSliderView.setVisibility(View.GONE);
        }
        else {
            mColorSettingsLayout.setVisibility(View.GONE);
        }

        configureEnabled();
        // Must run before the brightness block, because that block is skipped when mBinary becomes
        // true.
        setBinaryType(!device.supportsField("brightness"));

        mDesiredState.setValue("powered", mPowered);

        if (!mBinary) {
            // The API brightness is a 0 to 1 fraction and the bar works in percent; for example,
            // 0.456 becomes 45.6 and rounds to 46.
            setBrightness((int) Math.round(
                    baseObjectState.getDoubleValue("brightness") * 100));

            // Reading the bar back keeps the desired state equal to what the bar actually shows;
            // for example, progress 46 is stored as 0.46.
            double p = (double) mBrightnessBar.getProgress();
            mDesiredState.setValue("brightness" , p/100);
        }

    }

    /**
     * Uses the device's range only when it is a two-element array, otherwise 2000 to 6500 kelvin.
     * A missing current temperature is fed in as 2000 before being combined with the range bounds.
     */
    public final void configureColorTemperatureView(WinkDevice device, ObjectState baseObjectState) {
        int minKelvin, maxKelvin;
        int[] colorTemperatureRange = device.getIntRangeForField("color_temperature");

        if(colorTemperatureRange != null && colorTemperatureRange.length == 2) {
            minKelvin = colorTemperatureRange[0];
            maxKelvin = colorTemperatureRange[1];
        }
        else {
            minKelvin = 2000;
            maxKelvin = 6500;
        }

        Integer colorTemperature = baseObjectState.getIntegerValueAllowNull("color_temperature");
        int selectedKelvin = BaseUtils.middle(colorTemperature != null ? colorTemperature : 2000, minKelvin, maxKelvin);

        mColorTemperatureView.setKelvinRange(minKelvin, maxKelvin);
        mColorTemperatureView.setSelectedKelvin(selectedKelvin);

        // show the color temperature view
        mColorTemperatureView.setVisibility(View.VISIBLE);

        // Shows the enclosing color group as well, since configure may otherwise have hidden it.
        mColorSettingsLayout.setVisibility(View.VISIBLE);
    }

    public final void configureColorWheelView(WinkDevice device, ObjectState baseObjectState) {
        int color;

        // XY is used only when the device lists xy as a color_model choice and the state is
        // actually in xy. Any other case, including a null model, converts from the HSB values.
        if (device.supportsStringChoiceForField("color_model", "xy") &&
                "xy".equals(baseObjectState.getStringValue("color_model"))) {

            color = baseObjectState.getColorFromXY(device.getModel());
        }
        else {
            color = baseObjectState.getColorFromHSB();
        }

        if (!mUseSingleDiskColorPicker) {
            // The saturation wheel is linked to the hue wheel before the color is set on it.
            mColorWheelView.setSaturationWheel(mSaturationWheelView);
            mColorWheelView.setVisibility(View.VISIBLE);
            mSaturationWheelView.setVisibility(View.VISIBLE);
            mColorWheelView.setColor(color);
        }
        else {
            mColorWheelCircleView.setColor(color);
            mColorWheelCircleView.setVisibility(View.VISIBLE);
        }

        mColorSettingsLayout.setVisibility(View.VISIBLE);
    }

    public final void configureSlider(WinkDevice lightBulb, ObjectState baseObjectState) {
        // A null device or one lacking either color or temperature support hides the white/color
        // slider and leaves the pickers as they are.
        if(lightBulb == null || !(supportsColorAndTemperature(lightBulb))) {
            mSliderView.setVisibility(View.GONE);
            return;
        }

        mSliderView.setVisibility(View.VISIBLE);
        mColorSettingsLayout.setVisibility(View.VISIBLE);

        String colorModel = baseObjectState.getStringValue("color_model");

        // hsb and xy both select the color side, option 1. Any other model, including null,
        // selects the white side, option 0, and shows only the temperature view.
        if("hsb".equals(colorModel) || "xy".equals(colorModel)) {
            mSliderView.setSelectedOption(1);
            mSliderOptionIndex = 1;
            mColorTemperatureView.setVisibility(View.GONE);
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.VISIBLE);
                mSaturationWheelView.setVisibility(View.VISIBLE);
            }
            else {
                mColorWheelCircleView.setVisibility(View.VISIBLE);
            }
        }
        else {
            mSliderView.setSelectedOption(0);
            mSliderOptionIndex = 0;
            mColorTemperatureView.setVisibility(View.VISIBLE);
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.GONE);
                mSaturationWheelView.setVisibility(View.GONE);
            }
            else {
                mColorWheelCircleView.setVisibility(View.GONE);
            }
        }
    }

    @Override public void createView() {
        super.createView();

        // Lookups depend on the layout from getLayoutRes; a missing id would leave the field null
        // and fail on first use.
        mBrightnessBar = (ColorSeekBar) findViewById(R.id.brightness_bar);

        mColorSettingsLayout = (ViewGroup) findViewById(R.id.color_settings);

        mSliderView = (BinarySlider) findViewById(R.id.slider_view);
        // Option 0 is labelled white and option 1 color, matching the indices handled in
        // configureSlider and initSlider.
        mSliderView.setText(R.string.white, R.string.color);
        mSliderView.setTextColor(getResources().getColor(R.color.wink_dark_slate));
        mSliderView.setSelectedOptionTextColor(getResources().getColor(R.color.wink_dark_slate));
        mSliderView.setSelectedOptionBackgroundColor(getResources().getColor(R.color.white));
        mSliderView.setBackgroundColor(getResources().getColor(R.color.wink_light_slate));
        mSliderView.setSelectedOptionPadding(2);


        // Always true here, but the method is public and non-final, so a subclass can take the
        // else branch. That branch creates no power control.
        if (hasPoweredSwitch()) {
            String lang = getContext().getResources().getConfiguration().locale.getLanguage();
            // French locales get the icon switch; every other language gets the off/on
            // BinarySlider. Only one of mOnOffSwitch and mOnOffSliderView is ever set, which is
            // why later code null-checks both.
            if(Locale.FRENCH.getLanguage().equals(lang)) {
                mOnOffSwitch = (IconOnOffSwitchView) findViewById(R.id.on_off_switch);
                mOnOffSwitch.setVisibility(View.VISIBLE);

                mOnOffSwitch.setOnOffChangeListener(new IconOnOffSwitchView.OnOffChangeListener() {

                    @Override
                    public void isOnChanged(boolean on) {
                        mPowered = on;

                        mDesiredState.setValue("powered", mPowered);

                        // Turning on a dimmable light resets it to full brightness, 1.0 and bar
                        // 100. Turning off leaves the stored brightness untouched.
                        if (mPowered && !mBinary) {
                            mDesiredState.setValue("brightness", 1.0);
                            setBrightness(100);
                        }

                        // The color controls are usable only while the light is on.
                        if (!mUseSingleDiskColorPicker) {
                            mSaturationWheelView.setEnabled(mPowered);
                            mColorWheelView.setEnabled(mPowered);
                        }
                        else {
                            mColorWheelCircleView.setEnabled(mPowered);
                        }
                        mColorTemperatureView.setEnabled(mPowered);
                        mSliderView.setEnabled(mPowered);

                        onDesiredStateChange();
                    }
                });
            }
            else {
                mOnOffSliderView = (BinarySlider) findViewById(R.id.on_off_slider_view);
                // Option 0 is off and option 1 is on, so any nonzero index below means powered.
                mOnOffSliderView.setText(R.string.off, R.string.on);
                mOnOffSliderView.setTextColor(getResources().getColor(R.color.wink_dark_slate));
                mOnOffSliderView.setSelectedOptionTextColor(getResources().getColor(R.color.white));
                mOnOffSliderView.setSelectedOptionBackgroundColor(getResources().getColor(R.color
                        .wink_blue));
                mOnOffSliderView.setSelectedOptionPadding(0);
                mOnOffSliderView.setBackgroundColor(getResources().getColor(R.color.light_gray));

                mOnOffSliderView.setOnOptionSelectedListener(new BinarySlider
                        .OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int index) {
                        mPowered = (index != 0);

                        mDesiredState.setValue("powered", mPowered);

                        if (mPowered && !mBinary) {
                            mDesiredState.setValue("brightness", 1.0);
                            setBrightness(100);
                        }

                        if (!mUseSingleDiskColorPicker) {
                            mSaturationWheelView.setEnabled(mPowered);
                            mColorWheelView.setEnabled(mPowered);
                        }
                        else {
                            mColorWheelCircleView.setEnabled(mPowered);
                        }
                        mColorTemperatureView.setEnabled(mPowered);
                        mSliderView.setEnabled(mPowered);

                        onDesiredStateChange();
                    }
                });

                mOnOffSliderView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // don't pad the brightness bar

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mBrightnessBar.getLayoutParams();

            // With no power control beside it, the bar's left margin is removed so it spans the
            // row.
            params.leftMargin = 0;
            mBrightnessBar.setLayoutParams(params);
        }

        // Only the views for the current picker mode are found; the others remain null.
        if (!mUseSingleDiskColorPicker) {
            mColorWheelView = (ColorWheelView) findViewById(R.id.color_wheel_view);
            mSaturationWheelView = (SaturationWheelView)
                    findViewById(R.id.saturation_wheel_view);
        }
        else {
            mColorWheelCircleView =
                    (ColorWheelCircleView) findViewById(R.id.color_wheel_circle_view);
        }

        mColorTemperatureView = (ColorTemperatureView) findViewById(R.id.color_temperature_view);


        initSlider();

        mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is committed only when the drag ends; onProgressChanged does nothing,
                // so setBrightness calls never write state.
                int progress = seekBar.getProgress();

                if (progress == 0) {
                    // A released value of 0 is sent as 0.01, so dragging to the far left dims the
                    // light rather than switching it off.
                    progress = 1; // min light bulb brightness is 1%
                }

                mDesiredState.setValue("brightness", ((double) progress) / 100);
                // Moving the bar always powers the light on, so the visible power control and the
                // color controls are brought in line below.
                mDesiredState.setValue("powered", Boolean.TRUE);

                if (mOnOffSwitch != null) { // handle switch if displayed
                    mOnOffSwitch.setOn(true);
                }
                if (mOnOffSliderView != null) { // handle slider if displayed
                    mOnOffSliderView.setSelectedOption(1);
                }

                if (!mUseSingleDiskColorPicker) {
                    mSaturationWheelView.setEnabled(true);
                    mColorWheelView.setEnabled(true);
                }
                else {
                    mColorWheelCircleView.setEnabled(true);
                }

                mColorTemperatureView.setEnabled(true);
                mSliderView.setEnabled(true);

                onDesiredStateChange();
            }

        });

        OnColorChangedListener onColorChangedListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int _color) {
                float[] hsv = new float[3];
                Color.colorToHSV(_color, hsv);

                /*
                 * The api expects a unit value for the hue, while the HSV hue is an angle
                 * between 0 and 360 degrees.
                 */
                double h = hsv[0] / 360.0f;
                // HSV saturation is already 0 to 1 and passes through. Hue 180 becomes 0.5. The
                // HSV value part is dropped, because brightness comes only from the bar.
                double s = hsv[1];

                mDesiredState.setValue("hue", h);
                mDesiredState.setValue("saturation", s);
                // Choosing a color switches the model to hsb, replacing any temperature or xy
                // model in the desired state.
                mDesiredState.setValue("color_model", "hsb");

                onDesiredStateChange();
            }
        };

        if (!mUseSingleDiskColorPicker) {
            mColorWheelView.setOnColorChangedListener(onColorChangedListener);
        }
        else {
            mColorWheelCircleView.setOnColorChangedListener(onColorChangedListener);
        }

        mColorTemperatureView.setOnTemperatureChangedListener(
                new ColorTemperatureView.OnTemperatureChangedListener() {
                    @Override
                    public void onTemperatureChanged(int kelvin) {

                        mDesiredState.setValue("color_temperature", kelvin);
                        // Picking a temperature switches the model so the kelvin value, not hue
                        // and saturation, is applied.
                        mDesiredState.setValue("color_model", "color_temperature");
                        onDesiredStateChange();
                    }
                }
        );

        // Runs last so its left and right padding replace whatever the layout set.
        setBrightnessBarPadding();
    }

    @Override
    public int getLayoutRes() {
        // Reads the flag set in init, so it returns the intended layout only after init has run.
        return mUseSingleDiskColorPicker ?
                R.layout.light_event_list_view_item_color_wheel_circle :
                R.layout.light_event_list_view_item_color_and_saturation;
    }

    @Override
    public int getStateLayoutRes() {
        // Returns a view id, not a layout resource.
        return R.id.state_layout;
    }

    @Override public void init() {
        // Fixes the picker mode for this row; createView and every wheel branch depend on it.
        mUseSingleDiskColorPicker = LightBulb.isSingleDiskColorPickerEnabled(getContext());
    }

    public final void initSlider() {
        // Unlike configureSlider, this hides the inactive picker with INVISIBLE, so it keeps its
        // space and the row does not change height when toggling.
        mSliderView.setOnOptionSelectedListener(new BinarySlider.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index) {
                mSliderOptionIndex = index;
                if (!mUseSingleDiskColorPicker) {
                    mColorWheelView.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
                    mSaturationWheelView.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
                }
                else {
                    mColorWheelCircleView.setVisibility(index == 1 ? View.VISIBLE : View
                            .INVISIBLE);
                }
                mColorTemperatureView.setVisibility(index == 0 ? View.VISIBLE
                        : View.INVISIBLE);


                double h, s;
                // Switching to white writes the temperature the view currently shows, so the light
                // changes immediately without the user touching it.
                if(index == 0) { // 0 corresponds to color temperature
                    mDesiredState.setValue("color_model","color_temperature");
                    mDesiredState.setValue("color_temperature",
                            mColorTemperatureView.getSelectedKelvin());

                }
                else if (index == 1) { // 1 corresponds to HSB
                    mDesiredState.setValue("color_model","hsb");

                    float[] hsv = new float[3];
                    if (!mUseSingleDiskColorPicker) {
                        hsv[0] = mColorWheelView.getHue();
                        hsv[1] = mSaturationWheelView.getSaturation();
                        // The value part is fixed at 1 and is not sent; only hue and saturation
                        // matter. Two-wheel mode reads the hue and saturation wheels separately.
                        hsv[2] = 1;
                    }
                    else {
                        Color.colorToHSV(mColorWheelCircleView.getColor(), hsv);
                    }
                    // Same unit change as the color listener; for example, 90 degrees becomes
                    // 0.25.
                    h = hsv[0] / 360.0f;
                    s = hsv[1];

                    mDesiredState.setValue("hue", h);
                    mDesiredState.setValue("saturation", s);
                }
                // Runs for any index; an index other than 0 or 1 would only hide all pickers
                // before notifying.
                onDesiredStateChange();
            }
        });
    }

    public void setBinaryType(boolean binary) {
        mBinary = binary;
        // GONE removes the bar from layout, so a binary light shows only its power control.
        mBrightnessBar.setVisibility(mBinary ? View.GONE : View.VISIBLE);

        if (mOnOffSwitch != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOnOffSwitch.getLayoutParams();
            // When binary, the icon switch is centered horizontally; passing 0 removes the rule
            // again for dimmable lights.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, mBinary?RelativeLayout.TRUE:0);
        }

        // For a binary light, the off/on slider is stretched to full width, given the temperature
        // slider's height and centered vertically. Nothing restores the old params if mBinary
        // later becomes false.
        if (mOnOffSliderView != null && mBinary) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.color_temp_slider_height));
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            mOnOffSliderView.setLayoutParams(params);
        }

    }

    public void setBrightness(int brightness) {
        // Only moves the bar; it neither writes mDesiredState nor calls onDesiredStateChange.
        mBrightnessBar.setProgress(brightness);
    }

    public void setBrightnessBarPadding() {
        // The right padding, 30, is larger than the left, 20, while top and bottom padding are
        // kept; both values go through Utils.scale with this context.
        int padding = Utils.scale(this.getContext(), 20);

        int bottom = mBrightnessBar.getPaddingBottom();
        int top = mBrightnessBar.getPaddingTop();
        int slop_x = Utils.scale(this.getContext(), 30);
        mBrightnessBar.setPadding(padding, top, slop_x, bottom);
    }

    public boolean hasPoweredSwitch() {
        return true;
    }

    public void setPowered(Boolean powered, int bulbColor) {
        // Assigned first, because getProgressThumb and the drawable choice below read mPowered.
        mPowered = powered;
        mColor = bulbColor;
        Resources resources = getContext().getResources();
        LayerDrawable layerDrawable = (LayerDrawable) (resources
                .getDrawable(mPowered ? R.drawable.light_yellow_bar
                        : R.drawable.disabled_light_bar));
        Drawable thumb = resources.getDrawable(getProgressThumb());
        // A fresh progress drawable is installed on every call, so a tint from an earlier call
        // does not carry over to the unpowered bar.
        mBrightnessBar.setProgressDrawable(layerDrawable);
        // Tinting happens only for a nonzero color while powered. SRC_IN recolors the progress
        // layer, and the thumb's color_thumb_background layer is given the same color.
        if (bulbColor != 0 && mPowered) {
            Drawable progress = ((LayerDrawable)
                    mBrightnessBar.getProgressDrawable())
                    .findDrawableByLayerId(android.R.id.progress);
            ((ClipDrawable) progress).setColorFilter(bulbColor, PorterDuff.Mode.SRC_IN);
            int colorThumbBackgroundId = R.id.color_thumb_background;
            ((GradientDrawable) ((LayerDrawable) (thumb)).findDrawableByLayerId
                    (colorThumbBackgroundId)).setColor(bulbColor);
        }
        // Disables every color control while off; the brightness bar stays usable, since dragging
        // it powers the light on.
        mColorTemperatureView.setEnabled(mPowered);
        if (!mUseSingleDiskColorPicker) {
            mColorWheelView.setEnabled(mPowered);
            mSaturationWheelView.setEnabled(mPowered);
        }
        else {
            mColorWheelCircleView.setEnabled(mPowered);
        }
        mSliderView.setEnabled(mPowered);

        if (mOnOffSwitch != null) { // handle french switch
            mOnOffSwitch.setOn(mPowered);
        }

        if (mOnOffSliderView != null) { // handle slider if displayed
            // Option 1 is on and 0 is off.
            if (mPowered) {
                mOnOffSliderView.setSelectedOption(1);
            }
            else {
                mOnOffSliderView.setSelectedOption(0);
            }
        }

        // Set last so the thumb carries any tint applied above.
        mBrightnessBar.setThumb(thumb);
    }

    public void setProgressThumb(int resId) {
        // A resource id of 0 is ignored and the current thumb is kept.
        if (resId != 0) {
            Drawable progressThumb =
                    getContext().getResources().getDrawable(resId);

            mBrightnessBar.setThumb(progressThumb);
        }
    }

    public int getProgressThumb() {
        // The thumb drawable follows the current power flag, not the bulb color.
        return mPowered ? R.drawable.color_thumb : R.drawable.color_thumb_light;
    }


    public final boolean supportsColorAndTemperature(WinkDevice lightBulb) {
        // Both capabilities are needed for the white/color slider to be shown.
        return lightBulb.supportsColor() && supportsColorTemperature(lightBulb);

    }

    public final boolean supportsColorTemperature(WinkDevice lightBulb) {
        return lightBulb.supportsField("color_temperature");
    }
}
