/*
 * Renders a thermostat or a thermostat group as a custom view and turns taps on it into
 * desired-state changes on the device model. init binds the child views and their listeners, and
 * configure then reads the device's display values to build the mode and fan sliders, set-point
 * ranges and targets, temperature readouts, per-manufacturer layout, profile buttons and
 * connection state. setMode is the shared step: it animates the heat and cool controls into the
 * positions that ModePosition computes and records the mode in mMode, so each later call animates
 * from the previous mode. Every user action writes through setState or setTemperatureState, then
 * reports the device to getStateListener().onStateChanged.
 */
package com.ralrevik.android.wink.core.devices.thermostat.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also serves as the mode slider's click listener, where slider index i stands for mode i in
 * mModeOptions.
 */
public class ThermostatView extends AbsThermostatView implements SliderView.OptionClickListener {
    public static final Logger log = LoggerFactory.getLogger(ThermostatView.class);
    public TextView mInsideTemp;
    public TextView mOutsideTemp;
    public TextView mInsideHumidity;
    public View mOutsideDisplay;
    public View mInsideDisplay;

    public TempControlView mHeatControlView;
    public TempControlView mCoolControlView;

    public ColorableImageView mHeatModeButton;
    public ColorableImageView mCoolModeButton;

    /**
     * Mode names in slider order. configure always puts "off" at index 0, which setMode relies on
     * when it selects option 0 for an unpowered device.
     */
    public List<String> mModeOptions = new ArrayList<>();

    /**
     * Last mode passed to setMode. It stays null until the first call, and that is what makes the
     * first call skip the animation.
     */
    public String mMode;

    public SliderView mSliderView;
    public SliderView mFanSliderView;

    public LinearLayout mSliderContainer;
    public RelativeLayout mControlContainer;

    /**
     * Set when the user dismisses the aux banner. Nothing here clears it, so that banner stays
     * hidden for the life of this view.
     */
    public boolean mAuxModeBannerViewClosedByUser;
    public SlidingBannerView mAuxModeBannerView;

    /**
     * Copy of the powered display value, refreshed by configure and onOptionClick. It decides
     * slider selection, button colors and whether the inside/outside readout toggle works.
     */
    public boolean mPowered;

    public ImageView mLogo;
    /**
     * Logo URL from the first lookup, reused by later configure calls instead of asking the device
     * again.
     */
    public String mCachedIconUrl;

    public ImageView mBackgroundImage;
    public RelativeLayout mMainBackground;

    public TextView mProfileLabel;
    public LinearLayout mProfilesView;
    public RelativeLayout mProfileContainer;

    public ColorableImageView mInsideIcon;

    /**
     * Set in configure when the device type is group and never cleared there.
     */
    public boolean mIsGroup;
    /**
     * True when configure finds no shared mode or powered value in a group. setMode then treats a
     * null mode as off, and setGroupUI hides the controls.
     */
    public boolean mMixedMode;
    public boolean mHasFan;

    public TextView mMixedStatesTextView;

    /**
     * When true, configure uses the single-device connection check instead of the group one.
     */
    public boolean mGroupAlertClosed;
    /**
     * Set when the user dismisses the last_error banner, after which configureBanner stops showing
     * that error.
     */
    public boolean mAlertClosed;

    //in celsius
    public static final double MIN_MAX_C[] = new double[]{10d, 32d};


    public ThermostatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThermostatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThermostatView(Context context) {
        super(context);
    }

    /**
     * Re-reads the whole device state and rebuilds the UI from it. It can be called repeatedly:
     * the sliders are reset each time, while the profile buttons are built only on the first call.
     */
    @Override
    public void configure(WinkDevice device, boolean showIcon) {
        super.configure(device, showIcon);

        // With no thermostat the view stays as init left it.
        if (getThermostat() == null) {
            return;
        }

        String mode = getThermostat().getDisplayStringValue("mode");
        mPowered = getThermostat().getDisplayBooleanValue("powered");

        // groups assume a mixed state/mixed mode by default; unless heating/cooling/etc AND powered are set
        if (device.getType().equals("group")) {
            mIsGroup = true;
            // Only a present false value forces off. A null powered value falls through to the
            // mixed branch below.
            if (getThermostat().getDisplayBooleanValueAllowNull("powered") != null && !getThermostat().getDisplayBooleanValueAllowNull("powered")) {
                mode = "off";
                mMixedMode = false;
            } else if (mode == null || getThermostat().getDisplayBooleanValueAllowNull("powered") == null) {
                //an empty mode is possible in both an offline or mixed mode state
                mMixedMode = true;
            } else {
                mMixedMode = false;
            }
        }

        // Device-supported modes in the utility's order, with off prepended so that index 0 is
        // always off. The three arrays below are built from this same list, so they line up index
        // by index.
        mModeOptions = ThermostatUtil.getOrderedModes(getThermostat().getStringChoicesForField("mode"));
        mModeOptions.add(0, "off");

        int[] drawableIds = ThermostatUtil.getPills(mModeOptions, device);
        int[] colorIds = ThermostatUtil.getColors(mModeOptions);
        int[] drawableSelectedIds = ThermostatUtil.getOptions(mModeOptions, device);

        mSliderView.reset();
        // With off added, five or more options switch the slider to the small pill style.
        if (mModeOptions.size() > 4) {
            mSliderView.setOptions(drawableSelectedIds, drawableIds, colorIds, SliderView.Style.HORIZ_PILL_SMALL);
        } else {
            mSliderView.setOptions(drawableSelectedIds, drawableIds, colorIds, SliderView.Style.HORIZ_PILL);
        }

        // Fan slider index 0 is auto and index 1 is on, matching the switch in the fan listener
        // and the selection in setMode.
        mHasFan = getThermostat().getCapabilities() != null && getThermostat().getCapabilities().hasField("fan_mode");
        if (mHasFan) {
            int[] fanDrawableIds = new int[]{R.string.fan_auto, R.string.fan_on};
            int[] fanColorIds = new int[]{R.drawable.pill_selector_homeaway, R.drawable.pill_selector_homeaway};
            int[] fanOptions = new int[]{R.color.wink_blue, R.color.wink_blue};

            mFanSliderView.reset();
            mFanSliderView.setOptions(fanDrawableIds, fanColorIds, fanOptions, SliderView.Style.HORIZ_PILL);
        } else {
            // Without a fan, both the fan slider and its divider are removed from the layout.
            findViewById(R.id.slider_divider).setVisibility(View.GONE);
            mFanSliderView.setVisibility(View.GONE);
        }

        // The cool control's range comes from min_max/max_max_set_point and the heat control's
        // range from min_min/max_min_set_point. Each range is applied only when both ends are
        // known, and setMaxMinTemp takes the maximum first.
        Double baseMinTemp = getThermostat().getDisplayDoubleValueAllowNull("min_max_set_point");
        Double baseMaxTemp = getThermostat().getDisplayDoubleValueAllowNull("max_max_set_point");
        if (baseMinTemp != null && baseMaxTemp != null) {
            mCoolControlView.setMaxMinTemp(baseMaxTemp, baseMinTemp);
        }
        Double lowMinTemp = getThermostat().getDisplayDoubleValueAllowNull("min_min_set_point");
        Double lowMaxTemp = getThermostat().getDisplayDoubleValueAllowNull("max_min_set_point");
        if (lowMinTemp != null && lowMaxTemp != null) {
            mHeatControlView.setMaxMinTemp(lowMaxTemp, lowMinTemp);
        }

        Double maxSetPoint = getThermostat().getDisplayTemperatureValue("max_set_point");
        Double minSetPoint = getThermostat().getDisplayTemperatureValue("min_set_point");

        // A missing mode, with both set points present and auto on offer, is taken to mean auto.
        if (mode == null && minSetPoint != null && maxSetPoint != null && mModeOptions.contains("auto")) {
            mode = "auto";
        }

        // setMode runs before the targets below are set. It also refreshes the banner and, for
        // groups, the group UI.
        setMode(mode);

        // When powered, each control gets its own temperature mode code; when not powered, both
        // get 0.
        if (mPowered) {
            mCoolControlView.setTemperatureMode(1);
            mHeatControlView.setTemperatureMode(2);
        } else {
            mCoolControlView.setTemperatureMode(0);
            mHeatControlView.setTemperatureMode(0);
        }

        // A group with a mode but no shared max_set_point shows the floored midpoint of the cool
        // range, converted from Celsius. For example, 18 and 30 give 24 °C, and a converted 75.2
        // becomes 75. Without a range, the 32 °C fallback is used.
        if (mIsGroup && maxSetPoint == null && mode != null) {
            Double groupAvgMax;
            if (baseMinTemp != null && baseMaxTemp != null) {
                groupAvgMax = Math.floor(TempUtil.celsiusToPreferred((baseMinTemp + baseMaxTemp) / 2));
            } else {
                groupAvgMax = TempUtil.celsiusToPreferred(MIN_MAX_C[1]);
            }
            mCoolControlView.setTarget(groupAvgMax);
            mCoolControlView.setTemperatureMode(5);
        } else {
            // Otherwise the target is the device's max set point, or the 32 °C fallback converted
            // when it is absent.
            Double maxTemp = maxSetPoint != null ? maxSetPoint : TempUtil.celsiusToPreferred(MIN_MAX_C[1]);

            mCoolControlView.setTarget(maxTemp);
        }


        // The heat target follows the same rule, using the midpoint of the heat range or the 10 °C
        // fallback.
        if (mIsGroup && minSetPoint == null && mode != null) {
            Double groupAvgMin;
            if (lowMinTemp != null && lowMaxTemp != null) {
                groupAvgMin = Math.floor(TempUtil.celsiusToPreferred((lowMinTemp + lowMaxTemp) / 2));
            } else {
                groupAvgMin = TempUtil.celsiusToPreferred(MIN_MAX_C[0]);
            }
            mHeatControlView.setTarget(groupAvgMin);
            mHeatControlView.setTemperatureMode(5);
        } else {
            Double minTemp = minSetPoint != null ? minSetPoint : TempUtil.celsiusToPreferred(MIN_MAX_C[0]);
            mHeatControlView.setTarget(minTemp);
        }

        // Inside reading priority: the override temperature when the group override is enabled,
        // then the smart temperature when both the capability and the value exist, then the plain
        // temperature, else ---. %.0f rounds, so 21.6 shows as 22°.
        if (getThermostat().getDisplayBooleanValue("override_temperature_group_enabled") && getThermostat().getDisplayDoubleValueAllowNull("override_temperature") != null)
            mInsideTemp.setText(String.format("%.0f°", getThermostat().getDisplayTemperatureValue("override_temperature")));
        else {
            if (getThermostat().getCapabilities() != null && getThermostat().getCapabilities().hasField("smart_temperature") && getThermostat().getDisplayDoubleValueAllowNull("smart_temperature") != null)
                mInsideTemp.setText(String.format("%.0f°", getThermostat().getDisplayTemperatureValue("smart_temperature")));
            else if (getThermostat().getDisplayDoubleValueAllowNull("temperature") != null)
                mInsideTemp.setText(String.format("%.0f°", getThermostat().getDisplayTemperatureValue("temperature")));
            else
                mInsideTemp.setText("---");
        }

        // The outside reading falls back to --- the same way. The same null check on
        // external_temperature decides whether the inside readout can be swapped for this one.
        if (getThermostat().getDisplayDoubleValueAllowNull("external_temperature") != null)
            mOutsideTemp.setText(String.format("%.0f°", getThermostat().getDisplayTemperatureValue("external_temperature")));
        else
            mOutsideTemp.setText("---");

        if (getThermostat().getDisplayDoubleValueAllowNull("humidity") != null) {
            // Humidity is a fraction, so 0.45 becomes " / 45%". The inside icon is hidden only
            // when humidity is shown, and nothing here makes it visible again.
            mInsideHumidity.setText(new StringBuilder().append(" / ").append(String.format("%.0f%%", getThermostat().getDisplayDoubleValue("humidity") * 100)).toString());
            mInsideIcon.setVisibility(View.GONE);
        }

        // Visibility is read before the manufacturer branch below updates it, so this uses the
        // state left by the previous configure or by the layout.
        if (mLogo.getVisibility() == View.VISIBLE) {
            if (mCachedIconUrl == null) {
                // The lookup is asynchronous. The callback checks that the context is still valid
                // before caching and loading the URL, because the view may have outlived its
                // screen by then.
                getThermostat().getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                    @Override
                    public void handleResult(final String url) {
                        if (!Utils.isContextValid(getContext())) {
                            return;
                        }

                        mCachedIconUrl = url;
                        loadManufacturerLogo(mCachedIconUrl);
                    }
                });
            } else {
                loadManufacturerLogo(mCachedIconUrl);
            }
        }

        // Rules and margins are edited in place on these params and reapplied after the
        // manufacturer branches.
        RelativeLayout.LayoutParams insideDisplayLayout = (RelativeLayout.LayoutParams) mInsideDisplay.getLayoutParams();
        RelativeLayout.LayoutParams outsideDisplayLayout = (RelativeLayout.LayoutParams) mOutsideDisplay.getLayoutParams();

        //FRIKKIN LAYOUT PARAMS for each of our thermostats.. yuck!
        if ("ecobee".equals(getThermostat().getDeviceManufacturer())) {
            // The first manufacturer branch hides the logo, uses its own background art, and
            // centers both readouts horizontally.
            mLogo.setVisibility(View.GONE);

            if (mIsGroup) {
                mBackgroundImage.setImageResource(R.drawable.main_ecobee_group);
            } else {
                mBackgroundImage.setImageResource(R.drawable.main_ecobee);
            }

            // layout for control container
            mControlContainer.setPadding((int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.spacing_medium),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.spacing_medium));
            // In auto both controls are on screen, so each gets extra inner padding. Other modes
            // reset it to zero so that a reused view does not keep the auto padding.
            if ("auto".equals(mode)) {
                mCoolControlView.setPadding((int) getResources()
                        .getDimension(R.dimen.thermostat_spacing_xlarge), 0, 0, 0);

                mHeatControlView.setPadding(0, 0, (int) getResources()
                        .getDimension(R.dimen.thermostat_spacing_xlarge), 0);

            } else {
                mCoolControlView.setPadding(0, 0, 0, 0);
                mHeatControlView.setPadding(0, 0, 0, 0);
            }

            // layout for outside/inside views
            insideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // For these RelativeLayout verbs, 0 removes the rule and a non-zero value turns it on,
            // so this pair swaps right alignment for centering.
            insideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

            outsideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            outsideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

        } else if ("carrier".equals(getThermostat().getDeviceManufacturer())) {

            // The second manufacturer branch also hides the logo but keeps the readouts
            // right-aligned, with wider side padding on the control container.
            mLogo.setVisibility(View.GONE);

            if (mIsGroup) {
                mBackgroundImage.setImageResource(R.drawable.main_carrier_group);
            } else {
                mBackgroundImage.setImageResource(R.drawable.main_carrier);
            }

            mControlContainer.setPadding((int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    (int) getResources().getDimension(R.dimen.spacing_medium),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    (int) getResources().getDimension(R.dimen.spacing_medium));

            insideDisplayLayout.setMargins(0,
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    0);
            outsideDisplayLayout.setMargins(0,
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    0);

            insideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            insideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            outsideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            outsideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        } else {

            // Every other manufacturer shows the logo, with the generic plate or the generic group
            // art.
            mLogo.setVisibility(View.VISIBLE);

            if (mIsGroup) {
                mBackgroundImage.setImageResource(R.drawable.main_generic_group);
            } else {
                mBackgroundImage.setImageResource(R.drawable.thermostat_mainui_plate);
            }

            mControlContainer.setPadding((int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.spacing_medium),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.spacing_medium));

            insideDisplayLayout.setMargins(0, (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    0);
            outsideDisplayLayout.setMargins(0, (int) getResources().getDimension(R.dimen.thermostat_spacing_large),
                    (int) getResources().getDimension(R.dimen.thermostat_spacing_xlarge),
                    0);

            insideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            insideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            outsideDisplayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            outsideDisplayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        }

        // Reassigning the params applies the edited rules and margins at the next layout.
        mInsideDisplay.setLayoutParams(insideDisplayLayout);
        mOutsideDisplay.setLayoutParams(outsideDisplayLayout);

        // A null choice list means no profile support, and the profile area is hidden.
        List<String> profiles = getThermostat().getStringChoicesForField("profile");
        if (profiles != null) {
            if ("carrier".equals(getThermostat().getDeviceManufacturer())) {
                mProfileLabel.setText(R.string.touch_n_go);
            } else {
                mProfileLabel.setText(R.string.quick_changes);
            }

            // build the profile buttons once, afterwards only refresh their selection
            if (mProfilesView.getChildCount() == 0) {
                for (final String profile : profiles) {
                    // Each button is styled through a ContextThemeWrapper and captures its profile
                    // name for the click handler.
                    Button profileButton = new Button(new ContextThemeWrapper(getContext(),
                            R.style.WinkWhiteRoundedButton), null, 0);
                    profileButton.setText(profile);
                    profileButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove local changes to max and min set points before changing the profile
                            if (getThermostat().getDisplayDoubleValueAllowNull("max_set_point") != null)
                                getThermostat().getDesiredState().remove("max_set_point");
                            if (getThermostat().getDisplayDoubleValueAllowNull("min_set_point") != null)
                                getThermostat().getDesiredState().remove("min_set_point");

                            // The profile is written after the overrides are dropped, so the state
                            // sent to the listener does not pair the new profile with locally
                            // changed set points.
                            getThermostat().setState("profile", profile);
                            getStateListener().onStateChanged(getThermostat());

                            // setProfile recolors all the buttons from the displayed profile
                            // value.
                            setProfile();
                        }
                    });
                    profileButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.brandon_bold));
                    profileButton.setAllCaps(true);
                    // The selected profile is blue. This match is case-sensitive, while setProfile
                    // ignores case.
                    profileButton.setTextColor(getResources().getColor(
                            profile.equals(getThermostat().getDisplayStringValue("profile")) ?
                                    R.color.wink_blue :
                                    R.color.wink_light_slate));

                    // add the view to the container
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.0f);
                    // With the equal weight of 1 set above, the buttons share the row evenly, each
                    // with a small margin on all sides.
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.spacing_small),
                            (int) getResources().getDimension(R.dimen.spacing_small),
                            (int) getResources().getDimension(R.dimen.spacing_small),
                            (int) getResources().getDimension(R.dimen.spacing_small));
                    mProfilesView.addView(profileButton, layoutParams);
                }
            } else {
                setProfile();
            }
            mProfileContainer.setVisibility(View.VISIBLE);
        } else {
            mProfileContainer.setVisibility(View.GONE);
        }


        RelativeLayout.LayoutParams sliderContainerLayout = (RelativeLayout.LayoutParams) mSliderContainer.getLayoutParams();
        // extra bottom margin only when neither profiles nor the logo are shown
        if (mProfileContainer.getVisibility() == View.VISIBLE || mLogo.getVisibility() == View.VISIBLE) {
            sliderContainerLayout.bottomMargin = 0;
        } else {
            sliderContainerLayout.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);
        }
        mSliderContainer.setLayoutParams(sliderContainerLayout);

        // Posted to the main looper so it runs in a later message, after this configure pass.
        // configureControlContainerSize does nothing while any measured or intrinsic size is still
        // zero.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                configureControlContainerSize();
            }
        });

        // set generic banner present, or connection controls if group has connection
        if (!mGroupAlertClosed && mIsGroup) {
            setGroupHasConnectionControls();
        } else {
            // Single devices, and groups whose alert is closed, use the device connection check.
            // The result is forced to false when the linked service is cached and marked
            // invalidated.
            boolean hasConnection = getThermostat().hasConnection(getContext());

            String linkedServiceId = getThermostat().getLinkedServiceId();
            if (linkedServiceId != null) {
                // Looked up from the cache only; a missing entry leaves hasConnection as it is.
                LinkedService linkedService = (LinkedService) CacheableApiElement.retrieve("linked_service", linkedServiceId);
                if (linkedService != null && linkedService.isInvalidated()) {
                    hasConnection = false;
                }
            }
            setHasConnection(hasConnection);
        }
    }

    /**
     * Chooses one of three banner states on each call: the last_error alert, the aux-active
     * notice, or hidden. The error wins when both apply. setMode calls this, so the banner
     * refreshes on every mode change.
     */
    public void configureBanner() {
        boolean auxActive = getThermostat().getDisplayBooleanValue("aux_active");
        String lastError = getThermostat().getDisplayStringValue("last_error");

        // check if an error message exists first, and show it if it hasn't been seen yet
        if (lastError != null && !mAlertClosed) {
            // Old help entries are cleared first so that repeated calls do not stack them.
            mAuxModeBannerView.clearHelp();

            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(lastError);
            mAuxModeBannerView.addHelp(help);
            mAuxModeBannerView.getBannerView().setTitle(getResources().getString(R.string.thermostat_alert));
            mAuxModeBannerView.getBannerView().setBackgroundColor(getResources().getColor(R.color.white));
            mAuxModeBannerView.getBannerView().setRightIconRes(R.drawable.ic_cancel, R.color.black);
            mAuxModeBannerView.getBannerView().setTitleColorRes(R.color.wink_dark_slate_80);
            mAuxModeBannerView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_yellow);

            // Dismissal hides the banner and sets mAlertClosed, so later calls skip the error and
            // fall through to the aux check.
            mAuxModeBannerView.getBannerView().setOnRightIconClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAuxModeBannerView.setVisibility(View.GONE);
                    mAlertClosed = true;
                }
            });

            mAuxModeBannerView.setDismissable(true);
            mAuxModeBannerView.setVisibility(View.VISIBLE);
        } else if (!mAuxModeBannerViewClosedByUser && auxActive && getThermostat().hasConnection(getContext())) {
            // The aux notice needs aux_active, a live connection and no earlier dismissal. It uses
            // a red icon where the error uses yellow.
            mAuxModeBannerView.clearHelp();

            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(getResources().getString(R.string.auxiliary_mode_banner_message));
            mAuxModeBannerView.addHelp(help);
            mAuxModeBannerView.getBannerView().setTitle(getResources().getString(R.string.auxiliary_mode_on));
            mAuxModeBannerView.getBannerView().setBackgroundColor(getResources().getColor(R.color.white));
            mAuxModeBannerView.getBannerView().setRightIconRes(R.drawable.ic_cancel, R.color.black);

            mAuxModeBannerView.getBannerView().setOnRightIconClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAuxModeBannerView.setVisibility(View.GONE);
                    mAuxModeBannerViewClosedByUser = true;
                }
            });
            mAuxModeBannerView.getBannerView().setTitleColorRes(R.color.wink_dark_slate_80);
            mAuxModeBannerView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_red);
            mAuxModeBannerView.setDismissable(true);
            mAuxModeBannerView.setVisibility(View.VISIBLE);
        } else {
            // Also reached once both banners have been dismissed.
            mAuxModeBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fits mMainBackground to the area the background drawable fills when scaled to fit the view
     * with its ratio kept. Example: a 1000×500 view (ratio 2) and an 800×200 drawable (ratio 4)
     * give a drawn height of 250, so the top and bottom margins are 125 each. A 400×400 drawable
     * (ratio 1) instead narrows the width to 500.
     */
    public final void configureControlContainerSize() {
        final Drawable drawable = mBackgroundImage.getDrawable();

        final int imageViewWidth = mBackgroundImage.getMeasuredWidth();
        final int imageViewHeight = mBackgroundImage.getMeasuredHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        if (imageViewWidth != 0 && imageViewHeight != 0 && drawableWidth != 0 && drawableHeight != 0) {
            final float viewRatio = imageViewWidth / (float) imageViewHeight;
            final float drawableRatio = drawableWidth / (float) drawableHeight;
            final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mMainBackground.getLayoutParams();
            params.topMargin = 0;//reset the topMargin, topMargin is set on this dynamically below
            params.bottomMargin = 0;//reset the bottomMargin, bottomMargin is set on this dynamically below
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            if (drawableRatio > viewRatio) {
                // drawable is wider than the view: center it vertically
                params.bottomMargin = params.topMargin = (imageViewHeight - (int) (imageViewWidth / drawableRatio)) / 2;
            } else if (drawableRatio < viewRatio) {
                // A narrower drawable only shrinks the width to the drawn width, with zero
                // margins. Equal ratios keep full width and zero margins.
                params.width = (int) (imageViewHeight * drawableRatio);
            }

            mMainBackground.setLayoutParams(params);
        }
    }

    /**
     * Layout resource for this view. init looks up its children by id, so every id used there must
     * exist in it.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.thermostat_view;
    }

    /**
     * Binds the child views and attaches their listeners. configure and setMode use these fields
     * without null checks, so they depend on this having run first.
     */
    @Override
    public void init() {
        super.init();
        mInsideTemp = (TextView) findViewById(R.id.inside_temp);
        mOutsideTemp = (TextView) findViewById(R.id.outside_temp);
        mInsideHumidity = (TextView) findViewById(R.id.inside_humidity);
        mMixedStatesTextView = (TextView) findViewById(R.id.mixed_states_text);

        mInsideIcon = (ColorableImageView) findViewById(R.id.inside_icon);

        mInsideDisplay = findViewById(R.id.inside_display);

        // Tapping the inside readout swaps to the outside one, but only when powered and an
        // outside temperature exists. The listener reads mOutsideDisplay at tap time, after it is
        // assigned below.
        mInsideDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPowered && getThermostat().getDisplayDoubleValueAllowNull("external_temperature") != null) {
                    mInsideDisplay.setVisibility(INVISIBLE);
                    mOutsideDisplay.setVisibility(VISIBLE);
                }
            }
        });

        mOutsideDisplay = findViewById(R.id.outside_display);
        mOutsideDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The swap back to the inside readout also needs the device to be powered.
                if (!mPowered) {
                    return;
                }

                mOutsideDisplay.setVisibility(INVISIBLE);
                mInsideDisplay.setVisibility(VISIBLE);
            }
        });

        mCoolControlView = (TempControlView) findViewById(R.id.cool_temp_control);
        // Removing profile from the desired state makes a manual set point replace any pending
        // profile choice.
        mCoolControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double newTemp) {
                getThermostat().getDesiredState().remove("profile");

                getThermostat().setTemperatureState("max_set_point", newTemp);

                // the min must stay at least the deadband below the max, so lower the min along with the max
                Double deadBand = getThermostat().getDisplayDoubleValueAllowNull("deadband");
                Double minSetPoint = getThermostat().getDisplayDoubleValueAllowNull("min_set_point");
                Double maxSetPoint = getThermostat().getDisplayDoubleValueAllowNull("max_set_point");

                // Example: deadband 2, min 20, new max 21. Since 21 - 2 = 19 is below 20, min
                // becomes 19 and the heat target follows. The comparison uses the raw display
                // doubles, and the new target is read back with getDisplayTemperatureValue.
                if (deadBand != null && minSetPoint != null && maxSetPoint != null && maxSetPoint - deadBand < minSetPoint) {
                    getThermostat().setState("min_set_point", maxSetPoint - deadBand);
                    Double newMinTemp = getThermostat().getDisplayTemperatureValue("min_set_point");
                    mHeatControlView.setTarget(newMinTemp);
                }
                // Reported once, after both set points are written.
                getStateListener().onStateChanged(getThermostat());
            }
        });

        mHeatControlView = (TempControlView) findViewById(R.id.heat_temp_control);
        mHeatControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double newTemp) {
                getThermostat().getDesiredState().remove("profile");

                getThermostat().setTemperatureState("min_set_point", newTemp);

                // the max must stay at least the deadband above the min, so raise the max along with the min
                Double deadBand = getThermostat().getDisplayDoubleValue("deadband");
                Double minSetPoint = getThermostat().getDisplayDoubleValueAllowNull("min_set_point");
                Double maxSetPoint = getThermostat().getDisplayDoubleValueAllowNull("max_set_point");

                // Example: deadband 2, max 24, new min 23. Since 23 + 2 = 25 exceeds 24, max
                // becomes 25 and the cool target moves with it.
                if (minSetPoint != null && maxSetPoint != null && minSetPoint + deadBand > maxSetPoint) {
                    getThermostat().setState("max_set_point", minSetPoint + deadBand);
                    Double newMaxTemp = getThermostat().getDisplayTemperatureValue("max_set_point");
                    mCoolControlView.setTarget(newMaxTemp);
                }
                getStateListener().onStateChanged(getThermostat());
            }
        });

        mCoolModeButton = (ColorableImageView) findViewById(R.id.cool_mode_button);
        mHeatModeButton = (ColorableImageView) findViewById(R.id.heat_mode_button);

        mSliderView = (SliderView) findViewById(R.id.slider_view);
        // Mode taps arrive in onOptionClick on this view.
        mSliderView.setOptionClickListener(this);

        mFanSliderView = (SliderView) findViewById(R.id.fan_slider_view);
        mFanSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int newOption) {
                // Picking a fan mode turns the device on if it was off.
                if (!mPowered) {
                    getThermostat().setState("powered", true);
                }

                getThermostat().getDesiredState().remove("profile");
                String fanState = null;
                // Only indexes 0 and 1 map to a fan mode; any other index leaves fanState null,
                // and that null is written.
                switch (newOption) {
                    case 0:
                        mFanSliderView.selectOption(0);
                        fanState = "auto";
                        break;
                    case 1:
                        mFanSliderView.selectOption(1);
                        fanState = "on";
                        break;
                    default:
                        break;
                }


                getThermostat().setState("fan_mode", fanState);
                getStateListener().onStateChanged(getThermostat());
            }
        });

        mAuxModeBannerView = (SlidingBannerView) findViewById(R.id.aux_mode_view);

        mLogo = (ImageView) findViewById(R.id.logo);
        mMainBackground = (RelativeLayout) findViewById(R.id.rounded_corner_layout);

        mControlContainer = (RelativeLayout) findViewById(R.id.control_container);
        mSliderContainer = (LinearLayout) findViewById(R.id.slider_container);
        mProfileContainer = (RelativeLayout) findViewById(R.id.profile_container);
        mProfileLabel = (TextView) findViewById(R.id.profile_title);
        mProfilesView = (LinearLayout) findViewById(R.id.profile_view);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);

    }

    /**
     * Loads the image into mLogo with Glide at the fixed logo dimensions. A null URL leaves the
     * current image in place.
     */
    public final void loadManufacturerLogo(final String url) {
        if (url != null) {
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .override(getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height))
                    )
                    .into(mLogo);
        }
    }

    /**
     * Handles a mode tap. powered is re-read from the device rather than taken from the field, and
     * mixed mode is cleared because one mode has now been chosen.
     */
    @Override
    public void onOptionClick(final int optionIndex) {
        final String mode = mModeOptions.get(optionIndex);
        mPowered = getThermostat().getDisplayBooleanValue("powered");
        mMixedMode = false;

        getThermostat().getDesiredState().remove("profile");

        // Turning off only writes powered false; the mode field on the device is left as it is,
        // while the view shows off.
        if (mPowered && "off".equals(mode)) {
            setMode(mode);
            getThermostat().setState("powered", false);

            getStateListener().onStateChanged(getThermostat());
        } else if ("aux".equals(mode)) {
            // Aux needs confirmation first; nothing is written until OK is pressed.
            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setTitle(R.string.auxiliary_mode).setMessage(R.string.auxiliary_mode_message)
                    .setPositiveButton(android.R.string.ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            setMode(mode);
                            getThermostat().setState("powered", true);
                            getThermostat().setState("mode", "aux");

                            getStateListener().onStateChanged(getThermostat());
                        }
                    }).setNegativeButton(android.R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    // Cancel re-applies the stored mode so the view returns to what it showed
                    // before the tap.
                    setMode(mMode);
                    dialog.dismiss();
                }
            }).create().show();

        } else {
            // Every other case powers the device and writes the chosen mode.
            setMode(mode);
            getThermostat().setState("powered", true);
            getThermostat().setState("mode", mode);

            getStateListener().onStateChanged(getThermostat());
        }
    }


    /**
     * Enables or disables all four interactive controls together. A size of 1 means off is the
     * only option, because configure always adds it, so both mode buttons are hidden.
     */
    @Override
    public void setControlsEnabled(boolean buttonsEnabled) {
        mCoolControlView.setEnabled(buttonsEnabled);
        mHeatControlView.setEnabled(buttonsEnabled);
        mSliderView.setEnabled(buttonsEnabled);
        mFanSliderView.setEnabled(buttonsEnabled);

        if (mModeOptions.size() == 1) {
            mHeatModeButton.setVisibility(View.GONE);
            mCoolModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when at least one member is offline. For example, 1 of 3 offline keeps the
     * controls enabled, while 3 of 3 disables them. With none offline, the enabled state is left
     * unchanged.
     */
    public void setGroupHasConnectionControls() {
        if (getThermostat() != null) {
            Group groupDevice = (Group) getThermostat();
            final int numberMembersOffline = groupDevice.getNumberMembersOffline();
            if (numberMembersOffline > 0) {
                // enable buttons if there is at least one member is still online
                if (numberMembersOffline < groupDevice.members.length) {
                    setControlsEnabled(true);
                } else {
                    setControlsEnabled(false);
                }
            }
        }
    }


    /**
     * In mixed mode, the temperature controls are replaced by a status message: the all-offline
     * text when every member is offline, otherwise the mixed-states text. The mode slider's first
     * selector is also hidden.
     */
    public final void setGroupUI() {
        if (mMixedMode) {
            mMixedStatesTextView.setVisibility(View.VISIBLE);

            Group groupDevice = ((Group) getThermostat());
            if (groupDevice.getNumberMembersOffline() == groupDevice.members.length) {
                mMixedStatesTextView.setText(R.string.thermostat_group_offline_mode_all);
            } else {
                mMixedStatesTextView.setText(R.string.thermostat_group_mixed_states);
            }

            mControlContainer.setVisibility(View.GONE);
            mSliderView.hideFirstSelector();
        } else {
            mMixedStatesTextView.setVisibility(View.GONE);
            mControlContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates the buttons and controls from the previous mode's ModePosition to the new one over
     * 500 ms. It then updates the slider and colors, control limits, fan selection, banner and
     * group UI. mMode is stored last because the slider call and the start position both need the
     * old value.
     */
    @Override
    public void setMode(String mode) {
        // For a mixed group, a null mode is drawn as off.
        if (mMixedMode && mode == null) {
            mode = "off";
        }

        ModePosition startState;
        ModePosition endState = new ModePosition(mode);
        int animationTime = 500;

        // On the first call there is no previous position, so start equals end and the zero
        // duration makes the change instant.
        if (this.mMode == null) {
            startState = new ModePosition(mode);
            animationTime = 0;
        } else {
            startState = new ModePosition(mMode);
        }

        // make sure to show buttons before animating
        if (endState.coolButtonAlpha == 1f) {
            mCoolModeButton.setVisibility(View.VISIBLE);
        }
        if (endState.heatButtonAlpha == 1f) {
            mHeatModeButton.setVisibility(View.VISIBLE);
        }

        // Buttons fading to alpha 0 keep their VISIBLE state; only the alpha hides them.
        ObjectAnimator.ofFloat(mCoolModeButton,
                "alpha", startState.coolButtonAlpha, endState.coolButtonAlpha).setDuration(animationTime).start();
        ObjectAnimator.ofFloat(mHeatModeButton,
                "alpha", startState.heatButtonAlpha, endState.heatButtonAlpha).setDuration(animationTime).start();

        ObjectAnimator.ofFloat(mCoolControlView, "translationX", startState.coolControlX, endState.coolControlX).setDuration(animationTime).start();
        ObjectAnimator.ofFloat(mHeatControlView, "translationX", startState.heatControlX, endState.heatControlX).setDuration(animationTime).start();

        if (mPowered) {
            // Passes the old and the new slider index. On the first call the old index is -1,
            // because mMode is still null.
            mSliderView.selectOption(mModeOptions.indexOf(this.mMode), mModeOptions.indexOf(mode));
            mCoolModeButton.setColor(getResources().getColor(endState.coolButtonColor));
            mHeatModeButton.setColor(getResources().getColor(endState.heatButtonColor));
        } else {
            // An unpowered device always shows slider index 0, which is off, with grey buttons.
            mSliderView.selectOption(0);
            mCoolModeButton.setColor(getResources().getColor(R.color.wink_light_slate));
            mHeatModeButton.setColor(getResources().getColor(R.color.wink_light_slate));
        }

        // These are the heat control's upper limit and the cool control's lower limit, each
        // falling back to the Celsius defaults.
        Double maxTemp = getThermostat().getDisplayDoubleValueAllowNull("max_min_set_point");
        if (maxTemp == null) {
            maxTemp = MIN_MAX_C[1];
        }

        Double minTemp = getThermostat().getDisplayDoubleValueAllowNull("min_max_set_point");
        if (minTemp == null) {
            minTemp = MIN_MAX_C[0];
        }

        // in auto mode the heat and cool limits must stay apart by the deadband
        if ("auto".equals(mode)) {
            Double minTempBoundary = getThermostat().getDisplayDoubleValueAllowNull("min_min_set_point");
            if (minTempBoundary == null) {
                minTempBoundary = MIN_MAX_C[0];
            }
            Double maxTempBoundary = getThermostat().getDisplayDoubleValueAllowNull("max_max_set_point");
            if (maxTempBoundary == null) {
                maxTempBoundary = MIN_MAX_C[1];
            }

            //check deadband
            Double deadBand = getThermostat().getDisplayDoubleValue("deadband");
            // Example: max_min 32, deadband 2, max_max 32. Since 34 exceeds 32, the heat control
            // may go no higher than 30. When a check fails, the limit set by an earlier call
            // stays.
            if (maxTemp + deadBand > maxTempBoundary) {
                mHeatControlView.setMaxTemp(maxTempBoundary - deadBand);
            }
            if (minTemp - deadBand < minTempBoundary) {
                mCoolControlView.setMinTemp(minTempBoundary + deadBand);
            }
        } else {
            // Outside auto, the limits are applied without the deadband adjustment.
            mHeatControlView.setMaxTemp(maxTemp);
            mCoolControlView.setMinTemp(minTemp);
        }

        //fan
        if (mHasFan) {
            // A group with no shared fan mode selects auto and then hides that selector. Any
            // non-auto value, including null for a single device, selects on.
            String fanModeState = getThermostat().getDisplayStringValue("fan_mode");
            if (mIsGroup) {
                if (fanModeState == null) {
                    mFanSliderView.selectOption(0);
                    mFanSliderView.hideFirstSelector();
                } else {
                    if ("auto".equals(fanModeState)) {
                        mFanSliderView.selectOption(0);
                    } else {
                        mFanSliderView.selectOption(1);
                    }
                }
            } else {
                if ("auto".equals(fanModeState)) {
                    mFanSliderView.selectOption(0);
                } else {
                    mFanSliderView.selectOption(1);
                }
            }
        }

        // Aux mode
        configureBanner();

        if (mIsGroup) {
            setGroupUI();
        }

        mMode = mode;
    }

    /**
     * Holds the target look for one mode: each button's alpha and color and each control's
     * horizontal offset, both offsets taken from Utils.scale of 68 and 400. cool_only moves the
     * heat control right by the larger offset and colors the cool button. heat_only and aux move
     * the cool control left by it and color the heat button. auto shifts cool left and heat right
     * by the smaller offset and fades both buttons. Any other value, including off and null, moves
     * the heat control right by the larger offset.
     */
    public class ModePosition {
        public float coolButtonAlpha = 1;
        public float heatButtonAlpha = 1;

        public float coolControlX = 0;
        public float heatControlX = 0;

        public boolean coolButtonEnabled = false;
        public boolean heatButtonEnabled = false;

        public int coolButtonColor = R.color.wink_light_slate;
        public int heatButtonColor = R.color.wink_light_slate;

        public ModePosition(String mode) {
            int offset = Utils.scale(getContext(), 68);

            int fullOffset = Utils.scale(getContext(), 400);

            if ("cool_only".equals(mode)) {
                coolButtonColor = R.color.wink_blue;
                heatControlX = fullOffset;
                heatButtonEnabled = true;
            } else if ("heat_only".equals(mode) || "aux".equals(mode)) {
                heatButtonColor = R.color.wink_red;
                coolControlX = -fullOffset;
                coolButtonEnabled = true;
            } else if ("auto".equals(mode)) {
                coolControlX = -offset;
                heatControlX = offset;
                coolButtonAlpha = 0f;
                heatButtonAlpha = 0f;
            } else {
                coolButtonEnabled = true;
                heatButtonEnabled = true;
                heatControlX = fullOffset;
            }
        }
    }

    /**
     * Recolors each profile button by comparing its label to the displayed profile, ignoring case.
     * Every child of mProfilesView is cast to Button.
     */
    public void setProfile() {
        for (int i = 0; i < mProfilesView.getChildCount(); i++) {
            Button profileView = (Button) mProfilesView.getChildAt(i);

            profileView.setTextColor(getResources().getColor(
                    profileView.getText().toString().equalsIgnoreCase(getThermostat().getDisplayStringValue("profile")) ?
                            R.color.wink_blue :
                            R.color.wink_light_slate));
        }
    }
}
