/*
 * Builds a list row that edits a light's state through a white/color slider, a color picker, a
 * color temperature picker and a brightness bar. init runs from every constructor, picks one of
 * two layouts (a single disk picker, or a hue wheel plus a saturation wheel) and caches the views.
 * setDevice must follow, because it stores the device and calls the four init methods that show,
 * hide and seed each control; several methods read mDevice directly. User input comes back through
 * onColorChanged, onTemperatureChanged, the slider listener and onBrightnessChanged. Each writes
 * fields with setState on the shared mDevice and then notifies mUpdateStateListener if one is set.
 */
package com.ralrevik.android.wink.core.devices.light.view;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.BinarySlider;
import com.ralrevik.android.wink.core.ui.ColorTemperatureView;
import com.ralrevik.android.wink.core.ui.ColorWheelCircleView;
import com.ralrevik.android.wink.core.ui.ColorWheelView;
import com.ralrevik.android.wink.core.ui.SaturationWheelView;
import com.ralrevik.android.wink.core.ui.listener.OnColorChangedListener;

import java.util.ArrayList;

/**
 * View for adjusting the state of a LightBulb.
 */
public class ColorSettingsListViewItem extends SectionedListViewItem
        implements OnColorChangedListener, ColorTemperatureView.OnTemperatureChangedListener {

    /**
     * Receives the device after every state change; when null, changes are only written to the
     * device.
     */
    public CacheableApiElement.UpdateStateListener mUpdateStateListener;

    public WinkDevice mDevice;

    public BinarySlider mSliderView;
    public ColorWheelView mColorWheelView;
    public ColorWheelCircleView mColorWheelCircleView;
    public SaturationWheelView mSaturationWheelView;
    public ColorTemperatureView mColorTempView;
    /**
     * Set in init from LightBulb's setting; it decides which layout is inflated, so the views of
     * the other picker variant stay null.
     */
    public boolean mUseSingleDiskColorPicker = true;

    public View mTopContainer;
    public SeekBar mBrightnessBar;
    /**
     * 0 is the white (temperature) option and 1 the color option, matching the order of the labels
     * passed to setText in init.
     */
    public int mSliderOptionIndex = 0;

    public TextView mColorTempGroupWarning;
    /**
     * Set by initColorTempView when a group narrows the kelvin range; the slider reads it to
     * decide whether the warning reappears.
     */
    public boolean mUsesGroupWarning = false;

    public ColorSettingsListViewItem(Context context) {
        super(context);
        init();
    }

    public ColorSettingsListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSettingsListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The device is wrapped in a one-element list and replaced by the first entry of
     * PhilipsManager's merged list, so all later reads and writes use that object.
     * initColorTempView must run before initSlider, which reads mUsesGroupWarning and overrides
     * the picker visibility set by the first two init methods.
     */
    public void setDevice(WinkDevice device) {
        mDevice = device;
        ArrayList<CacheableApiElement> list = new ArrayList<CacheableApiElement>();
        list.add(mDevice);
        PhilipsManager manager = PhilipsManager.getManager(getContext());
        mDevice = (WinkDevice) manager.getMergedLights(list).get(0);
        mTopContainer.setVisibility((supportsColorOrTemperature()) ? View.VISIBLE : View.GONE);
        initColorTempView();
        initColorWheelView();
        initSlider();
        initBrightnessBar();
    }

    public void setUpdateStateListener(CacheableApiElement.UpdateStateListener updateStateListener) {
        mUpdateStateListener = updateStateListener;
    }

    public final void init() {
        // Must be read before inflating, because the layout id depends on it.
        mUseSingleDiskColorPicker = LightBulb.isSingleDiskColorPickerEnabled(getContext());

        int layoutId = (mUseSingleDiskColorPicker)
                ? R.layout.list_view_item_color_wheel_circle
                : R.layout.list_view_item_color_wheel_and_saturation;
        createView(layoutId);
        mSliderView = (BinarySlider) findViewById(R.id.slider_view);
        mSliderView.setText(R.string.white, R.string.color);
        mSliderView.setTextColor(getResources().getColor(R.color.wink_dark_slate));
        mSliderView.setSelectedOptionTextColor(getResources().getColor(R.color.wink_dark_slate));
        mSliderView.setSelectedOptionBackgroundColor(getResources().getColor(R.color.white));
        mSliderView.setBackgroundColor(getResources().getColor(R.color.wink_light_slate));
        mSliderView.setSelectedOptionPadding(2);

        mTopContainer = findViewById(R.id.top_container);

        // Only the views of the inflated layout are looked up, so later code checks
        // mUseSingleDiskColorPicker before touching either picker variant.
        if (!mUseSingleDiskColorPicker) {
            mColorWheelView = (ColorWheelView) findViewById(R.id.color_wheel);
            mSaturationWheelView = (SaturationWheelView) findViewById(R.id.saturation_wheel);
            mColorWheelView.setSaturationWheel(mSaturationWheelView);
        } else {
            mColorWheelCircleView = (ColorWheelCircleView) findViewById(R.id.color_wheel_circle_view);
        }

        mColorTempView = (ColorTemperatureView) findViewById(R.id.color_temperature);
        mColorTempGroupWarning = (TextView) findViewById(R.id.group_range_warning);
        mBrightnessBar = (SeekBar) findViewById(R.id.brightness_bar);

        // Padding is cleared here and again in configureMargins.
        findViewById(R.id.content_layout).setPadding(0, 0, 0, 0);
        setPadding(0,0,0,0);
    }

    public final void initColorWheelView() {
        // Without a device or color support, the picker views are hidden and no color listener is
        // attached.
        if (mDevice == null || !mDevice.supportsColor()) {
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.GONE);
                mSaturationWheelView.setVisibility(View.GONE);
            } else {
                mColorWheelCircleView.setVisibility(View.GONE);
            }
            return;
        }

        // Seeds the visible picker with the device's current display color before the listener is
        // attached.
        int color = mDevice.getDisplayColorValue(getContext());

        if (!mUseSingleDiskColorPicker) {
            mColorWheelView.setColor(color);
            mColorWheelView.setVisibility(View.VISIBLE);
            mSaturationWheelView.setVisibility(View.VISIBLE);
            mColorWheelView.setOnColorChangedListener(this);
        } else {
            mColorWheelCircleView.setColor(color);
            mColorWheelCircleView.setVisibility(View.VISIBLE);
            mColorWheelCircleView.setOnColorChangedListener(this);
        }
    }

    public final void initColorTempView() {
        if (mDevice == null || !supportsColorTemperature()) {
            mColorTempView.setVisibility(View.GONE);
            mColorTempGroupWarning.setVisibility(View.GONE);
            return;
        }

        // Uses the device's kelvin range, falling back to 2000 to 6500 when the range is null or
        // does not hold exactly two values.
        int[] kelvinRange = mDevice.getIntRangeForField("color_temperature");
        int min = 2000;
        int max = 6500;
        if (kelvinRange != null && kelvinRange.length == 2) {
            min = kelvinRange[0];
            max = kelvinRange[1];
        }

        mColorTempView.setOnTemperatureChangedListener(this);
        mColorTempView.setKelvinRange(min, max);

        // Limits and warning are reset first, so a previous device's group limits do not carry
        // over when setDevice is called again.
        mUsesGroupWarning = false;
        mColorTempView.setMaxMinKelvin(0);
        mColorTempView.setMinMaxKelvin(0);
        mColorTempGroupWarning.setVisibility(View.GONE);
        if (mDevice instanceof Group) {
            // The group calls receive max and min as defaults. A positive first result below max
            // becomes the view's min-max limit, and a positive second result above min becomes its
            // max-min limit; either one turns on the warning. Example: with a range of 2000 to
            // 6500 and a first result of 4000, setMinMaxKelvin(4000) is applied and the warning
            // shows.
            int maxmin = ((Group)mDevice).getColorTemperaturedMinMax(max);
            int minmax = ((Group)mDevice).getColorTemperaturedMaxMin(min);
            if (maxmin > 0 && maxmin < max) {
                mUsesGroupWarning = true;
                mColorTempView.setMinMaxKelvin(maxmin);
                mColorTempGroupWarning.setVisibility(View.VISIBLE);
            }
            if (minmax > 0 && minmax > min) {
                mUsesGroupWarning = true;
                mColorTempView.setMaxMinKelvin(minmax);
                mColorTempGroupWarning.setVisibility(View.VISIBLE);
            }
        }

        // Clamps the device's value into the range; for example, 1800 with a range of 2200 to 6500
        // becomes 2200.
        int selectedKelvin = getColorTemperatureValue();
        if (selectedKelvin < min) {
            selectedKelvin = min;
        } else if (selectedKelvin > max) {
            selectedKelvin = max;
        }
        mColorTempView.setSelectedKelvin(selectedKelvin);
    }

    public final void initSlider() {
        // The slider appears only when both color and temperature are supported; otherwise the
        // earlier init methods alone decide which picker shows.
        if (mDevice == null || !supportsColorAndTemperature()) {
            mSliderView.setVisibility(View.GONE);
            return;
        }

        mSliderView.setOnOptionSelectedListener(new BinarySlider.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index) {
                // Index 1 shows the color picker; index 0 shows the temperature picker, plus the
                // warning if a group narrowed the range. The matching color_model is then written
                // and the listener notified.
                mSliderOptionIndex = index;
                if (!mUseSingleDiskColorPicker) {
                    mColorWheelView.setVisibility((index == 1) ? View.VISIBLE : View.GONE);
                    mSaturationWheelView.setVisibility((index == 1) ? View.VISIBLE : View.GONE);
                } else {
                    mColorWheelCircleView.setVisibility((index == 1) ? View.VISIBLE : View.GONE);
                }
                mColorTempView.setVisibility((index == 0) ? View.VISIBLE : View.GONE);
                mColorTempGroupWarning.setVisibility((index == 0 && mUsesGroupWarning) ? View.VISIBLE : View.GONE);
                if (mSliderOptionIndex == 0) {
                    mDevice.setState("color_model", "color_temperature");
                } else {
                    mDevice.setState("color_model","hsb");
                }
                if (mUpdateStateListener != null ) mUpdateStateListener.onStateChanged(mDevice);
            }
        });

        // The initial option follows the current model: "hsb" or "xy" selects color (1), and
        // anything else, including null, selects white (0).
        String model = mDevice.getDisplayStringValue("color_model");
        if ("hsb".equals(model) || "xy".equals(model)) {
            mSliderView.setSelectedOption(1);
            mSliderOptionIndex = 1;
            mColorTempView.setVisibility(View.GONE);
            mColorTempGroupWarning.setVisibility(View.GONE);
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.VISIBLE);
                mSaturationWheelView.setVisibility(View.VISIBLE);
            } else {
                mColorWheelCircleView.setVisibility(View.VISIBLE);
            }
        } else {
            mSliderView.setSelectedOption(0);
            mSliderOptionIndex = 0;
            mColorTempView.setVisibility(View.VISIBLE);
            mColorTempGroupWarning.setVisibility((mUsesGroupWarning) ? View.VISIBLE : View.GONE);
            if (!mUseSingleDiskColorPicker) {
                mColorWheelView.setVisibility(View.GONE);
                mSaturationWheelView.setVisibility(View.GONE);
            } else {
                mColorWheelCircleView.setVisibility(View.GONE);
            }
        }
    }

    public final void initBrightnessBar() {
        mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is sent only when the touch ends, as progress divided by 100; for
                // example, 45 becomes 0.45.
                onBrightnessChanged(seekBar.getProgress() / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        // Sets the initial visibility, color and progress of the bar.
        configureBrightnessBar();
    }

    public final boolean supportsColorOrTemperature() {
        // Reads mDevice without a null check, so a device must already be set.
        return mDevice.supportsColor() || supportsColorTemperature();
    }

    public final boolean supportsColorAndTemperature() {
        return mDevice.supportsColor() && supportsColorTemperature();
    }

    public final boolean supportsColorTemperature() {
        return mDevice.supportsField("color_temperature");
    }

    private int getColorTemperatureValue() {
        return mDevice.getDisplayIntegerValue("color_temperature");
    }

    public final void onBrightnessChanged(double value) {
        // Zero becomes 0.01 and powered is always set true, so moving the bar dims the light but
        // never switches it off.
        if (value == 0.0) value = 0.01f; //dont completely disable
        mDevice.setState("brightness", value);
        mDevice.setState("powered", true);
        if (mUpdateStateListener != null) mUpdateStateListener.onStateChanged(mDevice);
        // Recolors the bar because powered may have just become true.
        updateBrightnessBarColor();
    }


    @Override
    public void onColorChanged(int color) {
        // Hue is taken from HSV degrees and divided by 360 (180 becomes 0.5), and saturation is
        // kept in 0 to 1. The HSV value is ignored: brightness is rewritten with its current
        // displayed value, so picking a color leaves brightness unchanged.
        if (mDevice != null) {

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            double hue = hsv[0]/360f;
            double sat = hsv[1];
            double brightness = mDevice.getDisplayDoubleValue("brightness");

            mDevice.setState("hue", hue);
            mDevice.setState("saturation", sat);
            mDevice.setState("color_model", "hsb");
            mDevice.setState("powered", true);
            mDevice.setState("brightness", brightness);
            if (mUpdateStateListener != null) mUpdateStateListener.onStateChanged(mDevice);
            // Refreshes both the color and the progress of the brightness bar after the state
            // change.
            configureBrightnessBar();
        }
    }

    @Override
    public void onTemperatureChanged(int kelvin) {
        // This listener is attached only in initColorTempView, after a device has been set.
        mDevice.setState("color_temperature", kelvin);
        mDevice.setState("color_model", "color_temperature");
        mDevice.setState("powered", true);
        // Brightness is read and written back unchanged along with the new temperature and model.
        double brightness = mDevice.getDisplayDoubleValue("brightness");
        mDevice.setState("brightness", brightness);
        if (mUpdateStateListener != null) mUpdateStateListener.onStateChanged(mDevice);
        updateBrightnessBarColor();
    }

    /**
     * Runs super first and then zeroes the content layout's margins and padding, so whatever the
     * base class set is overridden.
     */
    @Override
    public void configureMargins() {
        super.configureMargins();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        rlp.setMargins(0, 0, 0, 0);
        mContentLayout.setLayoutParams(rlp);
        findViewById(R.id.content_layout).setPadding(0, 0, 0, 0);
        setPadding(0, 0, 0, 0);
    }

    public final void configureBrightnessBar() {
        // The bar is hidden when there is no device or the device has no brightness field.
        if (mDevice == null || !mDevice.supportsField("brightness")) {
            mBrightnessBar.setVisibility(View.GONE);
        } else {
            mBrightnessBar.setVisibility(View.VISIBLE);
            double brightness = mDevice.getDisplayDoubleValue("brightness");
            updateBrightnessBarColor();
            // Maps brightness from 0 to 1 onto progress, truncating; for example, 0.376 becomes
            // 37.
            mBrightnessBar.setProgress((int) (brightness * 100));
        }
    }

    /**
     * The accent is blue for lights with color or temperature and yellow otherwise. The powered
     * state chooses between the active drawables and the disabled drawables.
     */
    public final void updateBrightnessBarColor() {
        boolean isPowered = mDevice.getDisplayBooleanValue("powered");
        int seekbarColor = getResources().getColor(R.color.wink_yellow);
        if (supportsColorOrTemperature()) {
            seekbarColor = getResources().getColor(R.color.wink_blue);
        }

        Resources resources = getContext().getResources();
        LayerDrawable shape = (LayerDrawable) resources.getDrawable(
                isPowered ? R.drawable.light_bar : R.drawable.disabled_bar);

        Drawable thumb = resources.getDrawable(isPowered ?
                R.drawable.color_thumb : R.drawable.lighting_phone_slider_single_off);

        // A fresh progress drawable is set on each call, so the tint below applies only to the
        // current one; unpowered drawables stay untinted.
        mBrightnessBar.setProgressDrawable(shape);
        if (isPowered) {
            // SRC_IN tints the progress layer with the accent while keeping its shape.
            Drawable d = ((LayerDrawable) mBrightnessBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
            ((ClipDrawable) d).setColorFilter(seekbarColor, PorterDuff.Mode.SRC_IN);
            // The thumb background is recolored only when the thumb drawable is a layer list.
            if (thumb instanceof LayerDrawable) {
                LayerDrawable colorBackground = (LayerDrawable) thumb;
                ((GradientDrawable) colorBackground
                        .findDrawableByLayerId(R.id.color_thumb_background))
                        .setColor(seekbarColor);
            }
        }
        mBrightnessBar.setThumb(thumb);
    }
}
