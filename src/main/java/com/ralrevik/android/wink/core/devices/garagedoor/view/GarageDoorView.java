/*
 * Draws a garage door device and lets the user open or close it with a tap. After the layout is
 * inflated, setGarageDoor turns the device's reported values into several things: the door
 * position, a status line, a loading overlay, an enabled flag, at most one error banner chosen by
 * a priority chain, a tamper alert and the maker's logo. A tap on the interior or the door reaches
 * toggleGarageDoor. That method flips the position locally, redraws through setGarageDoor and
 * passes the changed device to the listener given to setGarageDoorListener. So setGarageDoor must
 * run before any tap, and the listener must be set by then.
 */
package com.ralrevik.android.wink.core.devices.garagedoor.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.garagedoor.GarageDoorImageView;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Date;

public class GarageDoorView extends RelativeLayout {

    public ImageView mGarageInterior;
    public GarageDoorImageView mDoorView;
    public TextView mStatus;
    public RelativeLayout mLoadingLayout;
    public ImageView mLoadingIndicator;
    public ImageView mLogo;
    public SlidingBannerView mErrorView;
    public ColorableImageView mErrorIcon;
    /**
     * Set on every setGarageDoor call; when true, the calibration banner hides its button that
     * opens provisioning.
     */
    public boolean mIsKiosk;

    /**
     * Null until the first logo lookup returns; after that, redraws reuse this URL instead of
     * asking the device again.
     */
    public String mCachedIconUrl;
    public GarageDoor mGarageDoor;
    public Context mContext;
    public CacheableApiElement.UpdateStateListener mGarageDoorListener;
    /**
     * Gate for both tap listeners; setGarageDoor recomputes it on each call, and the door view's
     * enabled state is set from it at the end.
     */
    public boolean mEnabled;
    /**
     * Once the user closes the banner with its right icon, this stays true, and every later redraw
     * hides the banner and error icon whatever the device state.
     */
    public boolean mErrorBannerViewClosedByUser;
    public MaterialDialog mTamperDialog;
    /**
     * Preference key under which the last tamper timestamp already shown to the user is stored, so
     * the alert is not shown again for the same event.
     */
    public String GDC_LAST_TAMPER_DETECTED_TRUE_PREF_KEY = "GDCTamperDetectedTrue";

    public GarageDoorView(Context context) {
        super(context);
        init(context);
    }

    public GarageDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GarageDoorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so the child view fields are set however the view is
     * created. The close icon wired here sets the sticky closed-by-user flag.
     */
    public final void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.garage_door_view, this, true);
        mGarageInterior = findViewById(R.id.garage_interior);
        mDoorView = findViewById(R.id.garage_door);
        mStatus = findViewById(R.id.status);
        mLoadingLayout = findViewById(R.id.loading_overlay);
        mLoadingIndicator = findViewById(R.id.loading_spinner);
        mLogo = findViewById(R.id.logo);
        mErrorView = findViewById(R.id.error_view);
        mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.white));
        mErrorView.getBannerView().setRightIconRes(R.drawable.ic_cancel, R.color.black);
        mErrorView.getBannerView().setOnRightIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorView.setVisibility(GONE);
                mErrorBannerViewClosedByUser = true;
            }
        });
        mErrorView.getBannerView().setTitleColorRes(R.color.wink_dark_slate_80);
        mErrorIcon = findViewById(R.id.error_icon);
    }

    /**
     * A null URL loads nothing, so the logo view keeps whatever it showed before. Otherwise Glide
     * resizes the image to the mono logo dimensions before showing it.
     */
    public final void loadManufacturerLogo(String url) {
        if (url != null) {
            Glide.with(getContext()).load(url)
                    .apply(new RequestOptions().override(getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height))).into(mLogo);
        }
    }

    public void setGarageDoor(final GarageDoor garageDoor, boolean isKiosk) {
        mIsKiosk = isKiosk;

        mGarageDoor = garageDoor;
        // The Opened/Closed label is taken from the raw position before the moving override below,
        // so it reflects where the door last reported itself. Any value above 0, such as 0.1,
        // reads as Opened.
        float position = (float)garageDoor.getDisplayDoubleValue("position");
        String statusText = getContext().getString(position > 0 ? R.string.opened : R.string.closed);

        //While opening or closing, show the door at its target position.
        if(garageDoor.isOpening()) {
            position = 1.0f;
        } else if(garageDoor.isClosing()) {
            position = 0.0f;
        }

        // The door is drawn at its target while it moves. For example, a door reporting 0.0 but
        // opening is drawn fully open at 1.0.
        mDoorView.setOpen(position);

        // Listeners are replaced on every call rather than stacked. A tap does nothing while
        // mEnabled is false.
        mGarageInterior.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mEnabled) {
                    toggleGarageDoor();
                }
            }
        });
        mDoorView.setOnToggleListener(new GarageDoorImageView.OnToggleListener() {
            @Override
            public void onToggle() {
                if(mEnabled) {
                    toggleGarageDoor();
                }
            }
        });

        // While the door moves, a spinner covers it and taps are ignored until a later call shows
        // it at rest.
        if(garageDoor.isClosing() || garageDoor.isOpening()) {
            mLoadingLayout.setVisibility(VISIBLE);
            mLoadingIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow));
            mEnabled = false;

            mStatus.setVisibility(VISIBLE);
            mStatus.setText(garageDoor.isClosing() ? R.string.closing : R.string.opening);
        } else {
            mLoadingLayout.setVisibility(GONE);
            mLoadingIndicator.clearAnimation();
            mEnabled = true;

            // The timestamp is in seconds and Date needs milliseconds; for example, 60 becomes
            // 60000. A value of 0 or less means no known change time.
            final long positionUpdated = garageDoor.getDisplayLongValue("position_changed_at");
            if(positionUpdated > 0) {
                final Date lastUpdated = new Date(positionUpdated * 1000);
                String timestamp = BaseUtils.getRelativeDateString(mContext, lastUpdated, false);
                mStatus.setVisibility(VISIBLE);
                String format = getContext().getString(R.string.verb_ago_format);
                mStatus.setText(String.format(format, statusText, timestamp));
            } else {
                // INVISIBLE rather than GONE keeps the status line's space, so the layout does not
                // shift.
                mStatus.setVisibility(INVISIBLE);
            }
        }

        // Alpha and error views are reset here because this view is redrawn in place, and an
        // earlier call may have dimmed it or shown a banner.
        mGarageInterior.setAlpha(1.0f);

        //Hide all error views by default, then show relevant ones.
        mErrorView.setVisibility(GONE);
        mErrorIcon.setVisibility(GONE);

        String lastError = garageDoor.getDisplayStringValue("last_error");
        String controllerError = garageDoor.getDisplayStringValue("controller_error");
        String tiltSensorBatteryState = garageDoor.getDisplayStringValue("tilt_sensor_error");
        // Runs on every redraw, separate from the banner chain below, so a tamper alert can appear
        // alongside any banner.
        showTamperDialogIfNeeded();

        //Show device offline or resolve an error if one exists
        if(!garageDoor.hasConnection(getContext())) {
            mEnabled = false;
            mGarageInterior.setAlpha(.3f);
        }
        //Show monitor-only banner when control is disabled
        else if(garageDoor.getDisplayBooleanValueAllowNull("control_enabled") != null && !garageDoor.getDisplayBooleanValue("control_enabled")) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.monitor_only));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_warning);
            mErrorView.setVisibility(VISIBLE);
            mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_yellow));
            mEnabled = false;
            mGarageInterior.setAlpha(.3f);
        } else if(garageDoor.isAscend() && !garageDoor.getDisplayBooleanValue("calibrated", false)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.ascend_not_calibrated_banner_title));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_garage_3);
            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(mContext.getString(R.string.ascend_not_calibrated_explanation));
            help.setPositiveActionButtonText(R.string.ascend_begin_calibration);
            help.setPositiveActionButtonVisibility(mIsKiosk ? GONE : VISIBLE);
            help.setPositiveActionButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends provisioning the device key so that calibration targets this exact
                    // door.
                    Intent intent = new Intent(mContext, ProvisioningActivity.class);
                    intent.putExtra("upc", "ascend");
                    intent.putExtra("configuration_device_key", mGarageDoor.getKey());
                    mContext.startActivity(intent);
                }
            });
            mErrorView.addHelp(help);
            mErrorView.setVisibility(VISIBLE);
            mGarageInterior.setAlpha(.3f);
            mEnabled = false;
            mErrorView.setDismissable(true);
            mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_yellow));
        } else if ("safety_feature_failure".equals(controllerError)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.safety_feature_failure_title));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_red);
            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(mContext.getString(R.string.safety_feature_failure_message));
            mErrorView.addHelp(help);
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setDismissable(true);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_red));
            mErrorIcon.setVisibility(VISIBLE);
        } else if("controller_disabled".equals(controllerError)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.door_disabled_title));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_red);
            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(mContext.getString(R.string.door_disabled_message));
            mErrorView.addHelp(help);
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setDismissable(true);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_red));
            mErrorIcon.setVisibility(VISIBLE);
        } else if("failed_to_operate".equals(controllerError)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.failed_to_operate_title));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_yellow);
            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(mContext.getString(R.string.failed_to_operate_message));
            mErrorView.addHelp(help);
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setDismissable(true);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_yellow));
            mErrorIcon.setVisibility(VISIBLE);
        } else if ("not_detected".equals(tiltSensorBatteryState)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.tilt_sensor_error_not_detected_title));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_red);

            BannerHelp help = new BannerHelp(getContext());
            help.setExplanationText(mContext.getString(R.string.tilt_sensor_error_not_detected_message));
            mErrorView.addHelp(help);

            mErrorView.setVisibility(VISIBLE);
            mErrorIcon.setVisibility(VISIBLE);
            mErrorView.setDismissable(true);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_red));
            mErrorIcon.setVisibility(VISIBLE);
        } else if ("low_battery".equals(tiltSensorBatteryState)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(mContext.getString(R.string.tilt_sensor_error_low_battery));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_yellow);
            mErrorView.setVisibility(VISIBLE);
            mErrorIcon.setVisibility(VISIBLE);
            mErrorView.setDismissable(true);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_yellow));
            mErrorIcon.setVisibility(VISIBLE);
        }
        else if (lastError != null) {
            if ("door_failure".equals(lastError)) {
                mErrorView.clearHelp();
                mErrorView.getBannerView().setTitle(getResources().getString(R.string.garage_door_failure));
                mErrorView.getBannerView().setIconRes(R.drawable.ic_danger);
                mErrorView.setDismissable(false);
                mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_red));
                mErrorView.setVisibility(VISIBLE);
            } else if ("gdo_unplugged".equals(lastError)) {
                mErrorView.clearHelp();
                mErrorView.getBannerView().setTitle(getResources().getString(R.string.garage_door_gdo_unplugged));
                mErrorView.getBannerView().setIconRes(R.drawable.ic_danger);
                mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_red));
                mErrorView.setDismissable(false);
                mErrorView.setVisibility(VISIBLE);
            } else  {
                //This is an unknown error, so just display it in a banner
                mErrorView.clearHelp();
                mErrorView.getBannerView().setTitle(getResources().getString(R.string.unknown));
                mErrorView.getBannerView().setIconRes(R.drawable.ic_warning);
                mErrorView.setDismissable(true);
                mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_yellow));
                mErrorView.setVisibility(VISIBLE);
            }
        }
        else if (garageDoor.getDisplayBooleanValue("fault")) {
            String message = mContext.getString(R.string.check_door);
            mEnabled = false;
            mGarageInterior.setAlpha(.3f);

            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(message);
            mErrorView.getBannerView().setIconRes(R.drawable.ic_warning);
            mErrorView.setDismissable(false);
            mErrorView.setVisibility(VISIBLE);
        }

        //Show still-open banner when the door has been open for more than 20 minutes
        else if(!garageDoor.isOpening() && (garageDoor.getDisplayDoubleValue("position") > .5) && (garageDoor.getDisplayLongValue("position_changed_at") > 0) && (garageDoor.getDisplayLongValue("position_changed_at") < (new Date().getTime()/1000) - 1200L)) {
            mErrorView.clearHelp();
            mErrorView.getBannerView().setTitle(String.format(getContext().getString(R.string.still_open_format), garageDoor.getName()));
            mErrorView.getBannerView().setIconRes(R.drawable.ic_danger, R.color.wink_yellow);
            mErrorView.getBannerView().setRightIconRes(R.drawable.ic_banner_close, R.color.wink_dark_slate);
            // This replaces the close listener set in init with one that only hides the banner, so
            // closing it here does not set the sticky closed-by-user flag.
            mErrorView.getBannerView().setOnRightIconClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mErrorView.setVisibility(View.GONE);
                }
            });
            mErrorView.setDismissable(false);
            mErrorView.getBannerView().setBackgroundColor(getResources().getColor(R.color.white));
            mErrorView.setVisibility(VISIBLE);
            mErrorIcon.setColor(getResources().getColor(R.color.wink_yellow));
            mErrorIcon.setVisibility(VISIBLE);
        }

        // Applied after the chain, so the user's choice overrides whichever banner was just
        // picked.
        if (mErrorBannerViewClosedByUser) {
            mErrorView.setVisibility(GONE);
            mErrorIcon.setVisibility(GONE);
        }

        mDoorView.setEnabled(mEnabled);

        // The logo is fetched from the device only while no URL is cached. The callback checks
        // that the context is still usable before touching views.
        if(mCachedIconUrl == null) {
            garageDoor.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String iconUrl) {
                    // The callback returns later, so it first checks that the context is still
                    // valid before changing the cache or views.
                    if (!Utils.isContextValid(mContext)) return;
                    mCachedIconUrl = iconUrl;
                    loadManufacturerLogo(mCachedIconUrl);
                }
            });
        }
        else {
            loadManufacturerLogo(mCachedIconUrl);
        }

    }

    public void setGarageDoorListener(CacheableApiElement.UpdateStateListener listener) {
        mGarageDoorListener = listener;
    }

    /**
     * Hides any tamper dialog already showing before creating a new one, so two do not stack. The
     * dismiss button has no listener and only closes the dialog.
     */
    public final void showTamperDialog() {
        if (mTamperDialog != null && mTamperDialog.isShowing()) {
            mTamperDialog.hide();
        }
        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setTitle(R.string.tamper_alert);
        builder.setMessage(getResources().getString(R.string.tamper_alert_message));
        builder.setNegativeButton(R.string.dismiss, null);
        mTamperDialog = builder.create();
        mTamperDialog.show();
    }

    /**
     * Compares the device's last tamper time with the last one stored on this phone, and alerts
     * only for a newer event. For example, stored 100 and reported 250 shows the alert and stores
     * 250; the next redraw finds them equal and stays quiet. With nothing stored (0), the alert
     * shows only if tamper_detected is currently true.
     */
    public final void showTamperDialogIfNeeded() {
        long lastTamperDetectedTrue = mGarageDoor.getDisplayLongValue("tamper_detected_true_changed_at");
        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getContext());
        // If no user preferences are available, the check is skipped and no alert is shown.
        if (prefs != null) {
            long localLastTamperDetectedTrue = prefs.getLong(GDC_LAST_TAMPER_DETECTED_TRUE_PREF_KEY, 0);
            if ((localLastTamperDetectedTrue > 0 && localLastTamperDetectedTrue < lastTamperDetectedTrue) || (localLastTamperDetectedTrue == 0 && mGarageDoor.getDisplayBooleanValue("tamper_detected"))) {
                // The timestamp is saved before the dialog opens, so a redraw during the dialog
                // does not trigger it again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(GDC_LAST_TAMPER_DETECTED_TRUE_PREF_KEY, lastTamperDetectedTrue);
                editor.apply();
                showTamperDialog();
            }
        }
    }

    /**
     * Any position below 0.5 becomes fully open (1) and anything else fully closed (0); for
     * example, 0.3 becomes 1. Relies on setGarageDoor having set mGarageDoor and on a listener
     * having been set.
     */
    public final void toggleGarageDoor() {
        double newPosition = mGarageDoor.getDisplayDoubleValue("position") < 0.5 ? 1 : 0;
        // The user-changed flag is raised during the redraw and the listener call, then lowered
        // again. The local change comes first, then the redraw, then the notification.
        mGarageDoor.setUserChangedState(true);
        mGarageDoor.setPosition(newPosition);
        setGarageDoor(mGarageDoor, mIsKiosk);
        mGarageDoorListener.onStateChanged(mGarageDoor);
        mGarageDoor.setUserChangedState(false);
    }
}
