/*
 * Device card for a valve. init finds the views and sets up a two-option slider (closed at index
 * 0, open at index 1) with a click listener. configure binds a BinarySwitch to the slider, the
 * main image and, for dome valves, a manufacturer logo. Picking a slider option sets the valve's
 * local "opened" state, sends the desired state and switches the image right away without waiting
 * for a reply. The logo URL is fetched through a callback, cached in mCachedIconUrl for later
 * configure calls, and loaded by Glide at the logo dimensions. configure relies on the views that
 * init looks up.
 */
package com.ralrevik.android.wink.core.devices.valve;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDeviceView;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValveView extends BaseDeviceView {
    public static final Logger log = LoggerFactory.getLogger(ValveView.class);

    public ImageView mValveImage;

    public SliderView mSliderView;

    public BinarySwitch mValve;

    public ImageView mLogo;

    public String mCachedIconUrl;

    public ValveView(Context context) {
        super(context);
    }

    public void configure(BinarySwitch valve) {
        mValve = valve;

        // Configure slider and LED images based on whether the user wants the valve opened
        boolean isOpenDesired = valve.getDisplayBooleanValue("opened", true);
        if (isOpenDesired) {
            mSliderView.selectOption(1);
        } else  {
            mSliderView.selectOption(0);
        }
        setLEDImage(isOpenDesired, valve.isDome());

        if (valve.isDome()) {
            mLogo.setVisibility(VISIBLE);
            // Once a URL has been received, every later configure on this view reuses it instead
            // of fetching again.
            if (mCachedIconUrl == null) {
                valve.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                    @Override
                    public void handleResult(String result) {
                        // Results that arrive after the context is no longer valid are dropped. A
                        // null result leaves the cache null, so the next configure fetches again.
                        if (!Utils.isContextValid(getContext())) return;

                        mCachedIconUrl = result;
                        loadManufacturerLogo(mCachedIconUrl);
                    }
                });
            }
            else {
                loadManufacturerLogo(mCachedIconUrl);
            }
        }
        else {
            mLogo.setVisibility(GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.valve_view;
    }

    @Override
    public void init() {
        super.init();

        mValveImage = (ImageView) findViewById(R.id.valve_main_ui);
        mValveImage.setImageResource(R.drawable.leaksmart_maindevice);

        mSliderView = (SliderView) findViewById(R.id.on_off_slider_view);
        // Both options share one pill background and one blue color; these arrays must have the
        // same length as the strings array.
        int[] images = new int[2];
        Arrays.fill(images, R.drawable.pill_selector_homeaway);

        int[] colors = new int[2];
        Arrays.fill(colors, R.color.wink_blue);

        // Index 0 is closed and index 1 is open.
        int[] strings = new int[] {R.string.closed, R.string.open};
        mSliderView.setOptions(strings, images, colors, SliderView.Style.HORIZ_PILL);

        mSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                // Position 1 means open; any other position means closed.
                boolean isNowOpen = position == 1;
                mValve.setState("opened", isNowOpen);
                // A plain ResponseHandler is passed, so this view does nothing with the response.
                mValve.updateDesiredState(getContext(), "opened", isNowOpen,
                        new WinkDevice.ResponseHandler());

                // Update LED to currently desired state
                setLEDImage(isNowOpen, mValve.isDome());
            }
        });

        mLogo = (ImageView) findViewById(R.id.logo);
    }

    public final void loadManufacturerLogo(String uri) {
        // A null URI does nothing, so the logo keeps whatever image it already had.
        if (uri != null) {
            Glide.with(getContext())
                    .load(uri)
                    .apply(new RequestOptions().override(
                            getContext().getResources().getDimensionPixelSize(
                            R.dimen.logo_mono_width),
                            getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height)))
                    .into(mLogo);
        }
    }

    /**
     * An open valve uses the dome "main_off" drawable or the green non-dome image; a closed valve
     * uses the dome "main_on" drawable or the red one.
     */
    public final void setLEDImage(boolean opened, boolean isDome) {
        if (opened) {
            if (isDome) {
                mValveImage.setImageResource(R.drawable.ic_device_dome_water_main_shutoff_valve_main_off);
            }
            else {
                mValveImage.setImageResource(R.drawable.leaksmart_main_green);
            }
        }
        else {
            if (isDome) {
                mValveImage.setImageResource(R.drawable.ic_device_dome_water_main_shutoff_valve_main_on);
            }
            else {
                mValveImage.setImageResource(R.drawable.leaksmart_main_red);
            }
        }
    }
}
