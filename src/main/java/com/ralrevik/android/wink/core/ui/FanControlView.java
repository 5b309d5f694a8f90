/*
 * Builds the control panel for one fan: a six-position speed slider, plus an off/on slider and a
 * brightness bar for the fan's attached light. init inflates the layout and wires every listener
 * once. configure stores the fan and calls loadContent, which copies the fan's and light's
 * displayed state into the controls and hides all light controls when there is no usable light.
 * User actions write state onto the fan or light and then hand that element to the listener from
 * setStateListener. That listener is called without a null check, so it must be set before the
 * user can touch a control.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

public class FanControlView extends RelativeLayout {
    public Context mContext;
    public Fan mFan;
    public LightBulb mLight;
    public TextView mFanModeTitle;
    public TextView mFanLightTitle;
    /**
     * Starts true, so the light handlers ignore input until loadContent finds a light that may be
     * shown.
     */
    public boolean mLightIsHidden = true;
    public SliderView mFanModeSliderView;
    public SliderView mFanLightSliderView;
    public ColorSeekBar mBrightnessBar;
    public CacheableApiElement.UpdateStateListener mStateListener;
    /**
     * Read only inside loadContent, so shouldShowLight must be called before configure to take
     * effect.
     */
    public boolean mShouldShowLight = true;

    public FanControlView(final Context context) {
        super(context);
        init(context);
    }

    public FanControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FanControlView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The fan must be non-null, because loadContent reads from it straight away; calling this
     * again re-reads every control from the new fan.
     */
    public void configure(final Fan fan) {
        mFan = fan;
        loadContent();
    }

    /**
     * Called by every constructor. It only builds and wires views; no fan is known yet, so the
     * controls show defaults until configure runs.
     */
    public final void init(final Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.fan_control, this, true);

        mFanModeTitle = (TextView) findViewById(R.id.mode_title);
        mFanModeTitle.setText(R.string.fan_speed);

        mFanLightTitle = (TextView) findViewById(R.id.light_title);
        mFanLightTitle.setText(R.string.fan_light);

        // One entry per speed option in titles below; these arrays and titles must keep the same
        // length.
        final int[] bgResIds = new int[6];
        final int[] tints = new int[6];
        Arrays.fill(bgResIds, R.drawable.blue_rounded_rect_smaller);
        Arrays.fill(tints, R.color.white);

        final int[] titles = {R.string.mode_off, R.string.mode_1, R.string.mode_2, R.string.mode_3, R.string.mode_4, R.string.mode_breeze};
        mFanModeSliderView = (SliderView) findViewById(R.id.mode_slider_view);
        mFanModeSliderView.setOptions(titles, bgResIds, tints, SliderView.Style.HORIZ_BUBBLE_SMALL);
        mFanModeSliderView.selectOption(0);
        mFanModeSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(final int index) {
                // Index 0 only powers off and leaves the stored mode alone. Indices 1 to 5 set a
                // mode and power on, e.g. index 3 sends mode "medium" and then powered true.
                boolean on = true;
                String mode = null;

                if (index == 0) {
                    on = false;
                } else if (index == 1) {
                    mode = "lowest";
                } else if (index == 2) {
                    mode = "low";
                } else if (index == 3) {
                    mode = "medium";
                } else if (index == 4) {
                    mode = "high";
                } else if (index == 5) {
                    mode = "auto";
                }

                // Clicks that arrive before configure are dropped.
                if (mFan != null) {
                    if (mode != null) {
                        mFan.setState("mode", mode);
                    }
                    mFan.setState("powered", on);
                    mStateListener.onStateChanged(mFan);
                }
            }
        });

        mFanLightSliderView = (SliderView) findViewById(R.id.light_slider_view);
        final int[] lightTitles = {R.string.off, R.string.on};
        final int[] lightBgs = new int[2];
        lightBgs[0] = lightBgs[1] = R.drawable.blue_rounded_rect_small;
        final int[] lightTints = new int[2];
        lightTints[0] = lightTints[1] = R.color.white;
        mFanLightSliderView.setOptions(lightTitles, lightBgs, lightTints, SliderView.Style.HORIZ_BUBBLE_SMALL);
        mFanLightSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(final int index) {
                // Follows the lightTitles order, where index 1 is "on".
                final boolean on = index == 1 ? true : false;
                if (mLight != null && !mLightIsHidden) {
                    mLight.setState("powered", on);
                    mStateListener.onStateChanged(mLight);
                }
            }
        });
        mBrightnessBar = (ColorSeekBar) findViewById(R.id.brightness_bar);
        mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            // Brightness is sent only when the drag ends, not on every progress change.
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                int val = seekBar.getProgress();
                // Progress 0 is raised to 1, so the value sent together with powered true is never
                // 0; e.g. 0 sends 0.01 and 75 sends 0.75.
                if (val == 0) {
                    val = 1;
                }
                if (mLight != null && !mLightIsHidden) {
                    mLight.setState("powered", true);
                    mLight.setState("brightness", (val / 100.0));
                    mStateListener.onStateChanged(mLight);
                }
            }
        });
        setBrightnessBarPadding();
    }

    /**
     * Requires mFan to be set. mLight is refreshed from the fan on every call, so a light removed
     * from the fan also hides the light controls.
     */
    public final void loadContent() {
        mLight = mFan.getLight();
        if (mLight != null) {
            // Hidden when the light has any hidden-at value or when the caller turned the light
            // off with shouldShowLight(false).
            mLightIsHidden = mLight.getHiddenAt() != null || !mShouldShowLight;
            if (!mLightIsHidden) {
                final boolean on = mLight.getDisplayBooleanValue("powered");
                if (on) {
                    mFanLightSliderView.selectOption(1);
                } else {
                    mFanLightSliderView.selectOption(0);
                }
                final Resources res = getContext().getResources();
                // The bar and thumb artwork follow the power state: when on, the light bar and the
                // "on" thumb; when off, the disabled bar and the "off" thumb.
                final LayerDrawable props = (LayerDrawable) res.getDrawable(on ? R.drawable.light_bar : R.drawable.disabled_bar);
                final Drawable thumb = res.getDrawable(on ? R.drawable.lighting_phone_slider_single_on : R.drawable.lighting_phone_slider_single_off);
                mBrightnessBar.setProgressDrawable(props);
                mBrightnessBar.setThumb(thumb);
                final double brightness = mLight.getDisplayDoubleValue("brightness");
                // Brightness is a fraction scaled to progress, e.g. 0.42 becomes 42.
                setBrightness(Math.round((long) (brightness * 100)));
            }
        }
        // All three light controls are shown or hidden together, including when the fan has no
        // light at all.
        if (mLight != null && !mLightIsHidden) {
            mFanLightTitle.setVisibility(View.VISIBLE);
            mFanLightSliderView.setVisibility(View.VISIBLE);
            mBrightnessBar.setVisibility(View.VISIBLE);
        } else {
            mFanLightTitle.setVisibility(View.GONE);
            mFanLightSliderView.setVisibility(View.GONE);
            mBrightnessBar.setVisibility(View.GONE);
        }

        // Power off wins over any stored mode and selects option 0.
        final boolean on = mFan.getDisplayBooleanValue("powered");
        if (!on) {
            mFanModeSliderView.selectOption(0);
        } else {
            // Mode strings that match none of the names fall through to option 5, e.g. "auto". A
            // null mode leaves the current selection unchanged.
            final String mode = mFan.getDisplayStringValue("mode");
            if (mode != null) {
                if (mode.equals("off")) {
                    mFanModeSliderView.selectOption(0);
                } else if (mode.equals("lowest")) {
                    mFanModeSliderView.selectOption(1);
                } else if (mode.equals("low")) {
                    mFanModeSliderView.selectOption(2);
                } else if (mode.equals("medium")) {
                    mFanModeSliderView.selectOption(3);
                } else if (mode.equals("high")) {
                    mFanModeSliderView.selectOption(4);
                } else {
                    mFanModeSliderView.selectOption(5);
                }
            }
        }
    }

    public void setBrightness(final int brightness) {
        mBrightnessBar.setProgress(brightness);
    }

    // sets the brightness bar's horizontal padding in scaled pixels
    public final void setBrightnessBarPadding() {
        // The left side gets 20 units and the right side 30, both passed through Utils.scale; top
        // and bottom padding are kept.
        final int dp20 = Utils.scale(getContext(), 20);
        final int dp30 = Utils.scale(getContext(), 30);
        mBrightnessBar.setPadding(dp20, mBrightnessBar.getPaddingTop(), dp30, mBrightnessBar.getPaddingBottom());
    }

    /**
     * Receives the fan or the light after each user change, never both in one call.
     */
    public void setStateListener(final CacheableApiElement.UpdateStateListener stateListener) {
        mStateListener = stateListener;
    }

    public void shouldShowLight(final boolean shouldShowLight) {
        mShouldShowLight = shouldShowLight;
    }
}
