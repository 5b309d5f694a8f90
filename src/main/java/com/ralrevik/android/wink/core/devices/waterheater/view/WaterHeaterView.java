/*
 * Shows one water heater and sends the user's edits back through a state listener. setWaterHeater
 * stores the device and calls initialize, which inflates the layout, finds the child views, wires
 * the dial and the buttons, then calls loadContent to copy the device's display values into the
 * widgets. Each user action writes the new value onto the WaterHeater with setState or
 * setTemperatureState, then calls onStateChanged. Raising the set point from below 48.8 °C (in the
 * preferred unit) to at or above it first asks for confirmation. The listener must be set before
 * the user acts, since every edit path calls it without a null check.
 */
package com.ralrevik.android.wink.core.devices.waterheater.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ModeButton;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

public class WaterHeaterView extends RelativeLayout {

    public TempControlView mTempControlView;
    public TextView mTempText;
    public ViewGroup mWaterHeaterContainer;
    public WinkToggleButton mVacationModeToggle;
    public ModeButton mModeButton;

    public BannerView mBannerView;
    public SlidingBannerView mErrorView;
    public ColorableImageView mPowerButton;
    public ImageView mLogo;
    /**
     * Logo URL from the first lookup, which loadContent then reuses instead of asking the device
     * again. If the lookup returns null, this stays null and the lookup runs again on the next
     * load.
     */
    public String mCachedIconUrl;
    public CacheableApiElement.UpdateStateListener mStateListener;
    public WaterHeater mWaterHeater;
    /**
     * Copy of the "powered" value taken by loadContent. setOfflineMode reads it to enable the dial
     * only while the heater is powered.
     */
    public boolean mPowered = false;

    public WaterHeaterView(Context context) {
        super(context);
    }

    public WaterHeaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterHeaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turning vacation mode on disables the dial and the power button and forces the offline look.
     * Turning it off only re-enables them, leaving the mode button state and the temperature mode
     * as loadContent last set them.
     */
    public final void configureVacationMode(boolean vacationMode) {
        mTempControlView.setEnabled(!vacationMode);
        mPowerButton.setEnabled(!vacationMode);

        if (vacationMode) {
            mModeButton.setState(ModeButton.State.OFFLINE);
            mTempControlView.setTemperatureMode(0);
        }
    }

    public final void initialize(Context context) {
        // Clears any earlier layout, so calling this again for a new device replaces the inflated
        // views instead of stacking them.
        removeAllViews();

        View view = RelativeLayout.inflate(context,R.layout.water_heater_view_tank,this);

        mTempControlView = (TempControlView) findViewById(R.id.temp_control);
        mTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(final Double targetTemp) {
                // 48.8 °C is the scald threshold
                double gearFactor = 48.8;
                // Converted so the comparison uses the same unit as the set point; in Fahrenheit
                // the threshold becomes about 119.8.
                gearFactor = TempUtil.celsiusToPreferred(gearFactor);
                Double currentSetPoint = mWaterHeater.getDisplayTemperatureValue("set_point");
                // The dialog appears only when the set point crosses the threshold upward. For
                // example, a set point of 45 °C and a target of 50 °C opens the dialog, while a
                // set point of 50 and a target of 52 is applied directly. A null set point counts
                // as below the threshold.
                if ((currentSetPoint == null || currentSetPoint < gearFactor) && targetTemp >= gearFactor) {
                    showScaldWarning(targetTemp);
                } else {
                    updateWaterHeaterSetPoint(targetTemp);
                }
            }
        });
        mTempText = (TextView)view.findViewById(R.id.outside_temp);
        mLogo = (ImageView) view.findViewById(R.id.logo);
        mPowerButton = (ColorableImageView) view.findViewById(R.id.power_button);

        mVacationModeToggle = (WinkToggleButton) findViewById(R.id.toggle_button);
        mModeButton = (ModeButton)view.findViewById(R.id.mode_button);

        // INVISIBLE rather than GONE, so the button still takes its place in the layout on gas
        // heaters.
        if (mWaterHeater.isGasType()) {
            mPowerButton.setVisibility(View.INVISIBLE);
        } else {
            mPowerButton.setVisibility(View.VISIBLE);
            mPowerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePowered();
                }
            });
        }

        List<String> modes = mWaterHeater.getDisplayStringArrayValue("modes_allowed");
        mModeButton.setModes(modes);

        mModeButton.setOnModeChangedListener(new ModeButton.OnModeChangedListener() {
            @Override
            public void onModeChanged(int index, String newMode) {
                // Only the mode string changes here; the view is not redrawn until loadContent
                // runs again.
                mWaterHeater.setState("mode", newMode);
                mStateListener.onStateChanged(mWaterHeater);
            }
        });

        mWaterHeaterContainer = (ViewGroup) findViewById(R.id.water_heater_container);
        mBannerView = (BannerView) findViewById(R.id.banner_view);
        mBannerView.setIconRes(R.drawable.ic_danger);
        mBannerView.setDismissable(false);
        mErrorView = (SlidingBannerView) findViewById(R.id.error_view);

        loadContent();
    }

    public final void loadContent() {
        // Returns before any widget is touched when no device has been set yet.
        if (getContext() == null || mWaterHeater == null) {
            return;
        }

        double warningTemp = 48.8;
        warningTemp = TempUtil.celsiusToPreferred(warningTemp);

        Double temp = mWaterHeater.getDisplayTemperatureValue("set_point");
        mPowered = mWaterHeater.getDisplayBooleanValue("powered");
        boolean isScaldWarning = false;
        if (temp != null) {
            isScaldWarning = (temp >= warningTemp);
        }

        Double minSetPoint = mWaterHeater.getDisplayDoubleValueAllowNull("min_set_point_allowed");
        Double maxSetPoint = mWaterHeater.getDisplayDoubleValueAllowNull("max_set_point_allowed");

        String mode = mWaterHeater.getDisplayStringValue("mode");

        // With no current mode, the first allowed mode is shown. If no modes are allowed either,
        // the mode button keeps whatever it showed before.
        if (mode != null) {
            mModeButton.setCurrentMode(mode);
        } else {
            List<String> modes = mWaterHeater.getDisplayStringArrayValue("modes_allowed");
            if (modes != null && modes.size() > 0) {
                mModeButton.setCurrentMode(modes.get(0));
            }
        }

        // A set point of 50 °C while powered selects temperature mode 2 and the SCALD state; 45 °C
        // selects mode 1 and NORMAL. When the heater is not powered, the target is cleared
        // whatever the set point.
        if (mPowered) {
            mTempText.setVisibility(View.GONE);
            mPowerButton.setColor(getResources().getColor(R.color.wink_blue));
            if (isScaldWarning) {
                mTempControlView.setTemperatureMode(2);
                mModeButton.setState(ModeButton.State.SCALD);
            } else {
                mTempControlView.setTemperatureMode(1);
                mModeButton.setState(ModeButton.State.NORMAL);
            }
            mTempControlView.setTarget(mWaterHeater.getDisplayTemperatureValue("set_point"));
            mTempControlView.setMaxMinTemp(maxSetPoint, minSetPoint);
        } else {
            mTempControlView.setTemperatureMode(0);
            mTempControlView.setTarget(null);
            mPowerButton.setColor(getResources().getColor(R.color.wink_light_slate));
            mTempText.setVisibility(View.GONE);
            mModeButton.setState(ModeButton.State.OFFLINE);
        }
        mTempControlView.setVisibility(View.VISIBLE);

        String errorMessage = mWaterHeater.getDisplayStringValue("alarm_message");
        // With an alarm message present, setOfflineMode and setScaldWarning are skipped, so the
        // enabled states and the scald banner keep their earlier values.
        if(errorMessage != null) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(getContext().getString(R.string.error));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.white);

            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(errorMessage);
            mErrorView.addHelp(help);

            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setDismissable(true);
        } else {
            setOfflineMode();
            setScaldWarning(isScaldWarning, warningTemp);
        }

        if (mVacationModeToggle != null) {
            boolean isOn = mWaterHeater.getDisplayBooleanValue("vacation_mode");

            mVacationModeToggle.setChecked(isOn);
            // The listener is attached after setChecked, so restoring the stored value above does
            // not send a state change.
            mVacationModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mWaterHeater.setState("vacation_mode", b);
                    mStateListener.onStateChanged(mWaterHeater);
                }
            });
            // This runs after setOfflineMode, so vacation mode's disabling takes precedence over
            // the connection check.
            configureVacationMode(isOn);
        }

        if(mCachedIconUrl == null) {
            mWaterHeater.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String result) {
                    // If the result arrives once the context is no longer valid, it is dropped and
                    // nothing is cached.
                    if(!Utils.isContextValid(getContext())) {
                        return;
                    }

                    mCachedIconUrl = result;
                    loadManufacturerLogo(mCachedIconUrl);
                }
            });
        } else {
            loadManufacturerLogo(mCachedIconUrl);
        }
    }

    public final void loadManufacturerLogo(String iconUrl) {
        // A null URL leaves the current logo in place. Otherwise Glide loads the image resized to
        // the logo_mono dimensions.
        if(iconUrl != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .override(getContext().getResources()
                            .getDimensionPixelSize(R.dimen.logo_mono_width),
                            getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.logo_mono_height));

            Glide.with(getContext())
                    .load(iconUrl)
                    .apply(requestOptions)
                    .into(mLogo);
        }
    }

    public final void setOfflineMode() {
        // A missing "connection" value defaults to true, so a device with no connection data is
        // shown as online.
        boolean showDevice = mWaterHeater.getDisplayBooleanValue("connection",
                true);
        if(showDevice) {
            mWaterHeaterContainer.setAlpha(1.0f);
            mPowerButton.setEnabled(true);
            mTempControlView.setEnabled(mPowered);
            mModeButton.setEnabled(!mWaterHeater.isGasType());
            mVacationModeToggle.setEnabled(true);
        } else {
            // When disconnected, the whole container is dimmed to 30% and every control is
            // disabled.
            mWaterHeaterContainer.setAlpha(.30f);
            mPowerButton.setEnabled(false);
            mTempControlView.setEnabled(false);
            mModeButton.setEnabled(false);
            mVacationModeToggle.setEnabled(false);
        }
    }

    /**
     * maxS is the threshold already in the preferred unit. The device's own scald message is
     * preferred; otherwise the heat_warning text is filled with the rounded threshold, for example
     * 119.84 becomes 120.
     */
    public final void setScaldWarning(boolean isScaldWarning, double maxS) {
        if (isScaldWarning) {
            String alert = mWaterHeater.getDisplayStringValue("scald_message");
            if (StringUtil.isNullOrEmpty(alert)) {
                alert = String.format(getContext().getString(R.string.heat_warning), (int) Math.round(maxS));
            }

            mBannerView.setTitle(alert);
            mBannerView.setVisibility(View.VISIBLE);
        } else {
            mBannerView.setVisibility(View.INVISIBLE);
        }
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
        mStateListener = stateListener;
    }

    /**
     * Rebuilds the whole view for the new device, including a fresh logo lookup only if no URL was
     * cached.
     */
    public void setWaterHeater(WaterHeater water_heater) {
        mWaterHeater = water_heater;
        initialize(getContext());
    }

    public final void showScaldWarning(final Double targetTemp) {
        // Same 48.8 °C threshold as the dial check, rounded for the title, for example 120 in
        // Fahrenheit.
        final int maxSetPoint = (int) Math.round(TempUtil.celsiusToPreferred(Double.valueOf(48.8)));

        WinkDialogBuilder dialog = new WinkDialogBuilder(getContext());
        dialog.setTitle(String.format(getContext().getString(R.string.heat_warning), maxSetPoint));
        dialog.setMessage(R.string.heat_warning_description);
        dialog.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                updateWaterHeaterSetPoint(targetTemp);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Reloading puts the dial back on the stored set point, since the dragged target
                // was never saved.
                loadContent();
            }
        });
        // Not cancelable, so the user must choose Continue or Cancel, and each of them leaves the
        // dial consistent.
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void togglePowered() {
        mWaterHeater.setState("powered", !mWaterHeater.getDisplayBooleanValue("powered"));
        // This reads the value just written, so the branch runs only when the heater is being
        // switched on.
        if (mWaterHeater.getDisplayBooleanValue("powered") == true) {
            if (mWaterHeater.getDisplayStringValue("mode") == null) {
                mWaterHeater.setState("mode", "eco");
            }
            if (mWaterHeater.getDisplayDoubleValueAllowNull("set_point") == null) {
                // A power-on with no set point gets 40 °C, which is 104 in Fahrenheit, so the dial
                // has a target to show.
                mWaterHeater.setTemperatureState("set_point", TempUtil.celsiusToPreferred(40.0));
            }
        }
        mStateListener.onStateChanged(mWaterHeater);
        // The listener is notified before the local refresh, so both see the same updated device
        // state.
        loadContent();
    }

    public final void updateWaterHeaterSetPoint(Double targetTemp) {
        // Only writes the value and notifies the listener; the dial already shows the new target,
        // so no reload is done.
        mWaterHeater.setTemperatureState("set_point", targetTemp);
        mStateListener.onStateChanged(mWaterHeater);
    }
}
