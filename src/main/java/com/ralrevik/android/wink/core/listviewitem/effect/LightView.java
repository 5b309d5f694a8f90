/*
 * Draws one light or light group as a list row: a circle, an icon, a title, badges and an overlay
 * for the offline and syncing states. configure(WinkDevice) is the entry point. It stores the
 * device, asks the signed-in user whether the offline UI applies, updates the syncing and offline
 * flags, then calls configure() to draw everything from those fields. The flags persist across
 * calls, so the offline cloud appears once per state. When the hub is connected, a Handler clears
 * the cloud after one second and redraws, and updates that arrive during that window are ignored.
 * Both configure methods use the child views bound in createView.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.engine.view.BaseIconView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a light circle and state, as well as a title and subtitle.
 */
public class LightView extends BaseIconView {

    public static final Logger log = LoggerFactory.getLogger(LightView.class);

    public TextView mTitle;
    public TextView mSubtitle;
    public ImageView mLightIcon;
    /**
     * Last icon URL handed to Glide, or null while a bundled drawable is shown, so that a later
     * URL always triggers a fresh load.
     */
    public String mIconUrl = null;
    public FrameLayout mIconContainer;
    public LightCircleView mLightCircleView;
    public ImageView mOfflineIcon;
    public ImageView mOfflineMiniIcon;
    public TextView mNewBadge;

    // When this is true, show the cloud.
    public boolean mShowOfflineState = false;
    // Whether the offline state has already been shown for the current state.
    public boolean mHasShownOfflineState = false;
    // Show the spinner when desired state is present.
    public boolean mSyncingState = false;

    public WinkDevice mWinkDevice;
    /**
     * Set to true only by setPlaceHolder; nothing in this class reads it.
     */
    public boolean mIsWinkBright;
    /**
     * Set through setIsNew; when true, configure() styles the title as a badge that opens the
     * device's settings when tapped.
     */
    public boolean mIsNew;

    /**
     * Recomputed on every configure(WinkDevice) from the signed-in user and false when nobody is
     * signed in; while false, the syncing and offline flags are not recomputed.
     */
    public boolean mShouldShowOfflineLightsUI = false;

    public LightView(Context context) {
        super(context);
    }

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Order matters here: the flags are updated before configure() reads them, and
     * mHasShownOfflineState is set only after drawing, so the first draw of a new state can still
     * show the cloud.
     */
    public void configure(WinkDevice winkDevice) {
        mWinkDevice = winkDevice;

        // Determine if this view should display the offline UI.
        mShouldShowOfflineLightsUI = false;
        User authUser = User.retrieveAuthUser();
        if(authUser != null) {
             mShouldShowOfflineLightsUI = authUser.shouldDisplayOfflineLights();
        }
        // A null device still refreshes mShouldShowOfflineLightsUI but draws nothing.
        if (mWinkDevice == null) {
            return;
        }

        // While the offline state is shown, ignore updates that arrive with a hub connection.
        if (mShowOfflineState && mWinkDevice.getHubConnection(getContext())) {
            return;
        }

        this.mWinkDevice = winkDevice;
        if(mShouldShowOfflineLightsUI) {
            // Reset the shown flag once syncing has finished, then recompute the syncing
            // and offline states.
            if (mHasShownOfflineState && mSyncingState && mWinkDevice.getDesiredState().isEmpty()) {
                mHasShownOfflineState = false;
            }
            // A non-empty desired state means a change is still pending; that shows the spinner
            // and rules out the cloud.
            mSyncingState = !mWinkDevice.getDesiredState().isEmpty();
            // Example: the hub is connected, the device has no cloud connection and nothing is
            // pending. On the first call the shown flag is false, so the cloud shows, and one
            // second later the runnable sets the flag to true. On the next call (false || false)
            // gives no cloud. If the hub drops, !getHubConnection makes the first clause true
            // again whatever the flag holds.
            mShowOfflineState = ((!mHasShownOfflineState || !mWinkDevice.getHubConnection(getContext()))
                    && !mSyncingState
                    && !mWinkDevice.hasConnection(getContext()));
        }
        // Draws with the flags just computed.
        configure();

        if(mShouldShowOfflineLightsUI) {
            if (mShowOfflineState && mWinkDevice.getHubConnection(getContext())) {
                // Leave the offline state after a short delay once the hub is connected.
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so the runnable runs on that
                // thread; mWinkDevice is checked because configure() dereferences it.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mShowOfflineState = false;
                        mHasShownOfflineState = true;
                        if (mWinkDevice != null) {
                            configure();
                        }
                    }
                };
                handler.postDelayed(runnable, 1000);
            } else {
                // Marks the current state as shown, so a hub-connected device isn't sent back to
                // the cloud on the next update; this also stops configure() from touching the mini
                // offline icon until the flag is reset.
                mHasShownOfflineState = true;
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.light_view;
    }

    @Override
    public void createView() {
        super.createView();
        // The ids come from R.layout.light_view, which getLayoutRes returns; the circle bound here
        // is also the clickable view returned by getClickableView.
        mLightCircleView = (LightCircleView) findViewById(R.id.light_image_view);
        mIconContainer = (FrameLayout) findViewById(R.id.icon_container);
        mLightIcon = (ImageView) findViewById(R.id.icon);
        mOfflineIcon = (ImageView) findViewById(R.id.offline_icon);
        mOfflineMiniIcon = (ImageView) findViewById(R.id.mini_offline_icon);
        mNewBadge = (TextView) findViewById(R.id.new_badge);

        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        configureClickable(true);
        configureFocusable(false);
    }

    @Override
    public View getClickableView() {
        return mLightCircleView;
    }

    public WinkDevice getWinkDevice() {
        return mWinkDevice;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    /**
     * Shows a loading row with no device: the default light drawable, the rotating spinner and a
     * circle configured with a null device. The rotation starts only if no animation is attached,
     * so repeated calls don't restart it.
     */
    public void setPlaceHolder() {
        int defaultImageResource = R.drawable.light_default;
        mLightIcon.setImageDrawable(getResources().getDrawable(defaultImageResource));
        mLightCircleView.setVisibility(View.VISIBLE);
        mLightIcon.setVisibility(View.VISIBLE);
        mOfflineIcon.setImageResource(R.drawable.lights_spinner);

        if (mOfflineIcon.getAnimation() == null) {
            mOfflineIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow));
        }
        mOfflineIcon.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setPadding(0, 0, 0, 0);
        mSubtitle.setVisibility(View.VISIBLE);
        mLightCircleView.configure(null, true);
        mIsWinkBright = true;
    }

    /**
     * Draws the row from mWinkDevice and the flags set by configure(WinkDevice); mWinkDevice must
     * be non-null.
     */
    public void configure() {
        String title = mWinkDevice.getDisplayName(getContext());
        boolean isPowered = mWinkDevice.getDisplayBooleanValue("powered");

        // Create Contextual Content Description
        String contentDescTitle = getContext().getString(isPowered ? R.string.on : R.string.off);
        // Example: a powered light at brightness 0.756 gives (int) 75.6 = 75, so the description
        // holds the name, the on and "and" strings, then brightness 75 percent; a light that is
        // off or has no brightness field gets just the name and the on/off string.
        String brightnessNotUnsupportedStr = isPowered && mWinkDevice.supportsField("brightness")
                ? new StringBuilder(contentDescTitle).append(getContext().getString(R.string.and)).append(" ")
                .append(getContext().getString(R.string.brightness)).append(" ")
                .append((int) (100.0 * mWinkDevice.getDisplayDoubleValue("brightness")))
                .append(" ").append(getContext().getString(R.string.percent)).toString()
                : contentDescTitle;
        contentDescTitle = title + " " + brightnessNotUnsupportedStr;
        setContentDescription(contentDescTitle);

        String desc;
        // The syncing text replaces the name only while the offline UI applies.
        if(mSyncingState && mShouldShowOfflineLightsUI) {
            desc = getContext().getString(R.string.syncing);
        } else {
            desc = title;
        }
        setTitle(desc);
        if (mIsNew) {
            setTitleBackground(R.drawable.mini_blue_rounded_rect);
            setTitleColorRes(R.color.white);
            setTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires the view's context to be a BaseActivity; the settings fragment is
                    // chosen by device type and receives the device key and type.
                    WinkCoreApplication application = (WinkCoreApplication) ((BaseActivity) getContext()).getApplication();
                    Class fragmentClass = application.getSettingsFragment(mWinkDevice.getType());
                    Bundle args = new Bundle();
                    args.putString("object_key", mWinkDevice.getKey());
                    args.putString("object_type", mWinkDevice.getType());
                    GenericFragmentWrapperActivity.startWithFragment(getContext(), fragmentClass, args);
                }
            });
            mNewBadge.setVisibility(View.VISIBLE);
        } else {
            setTitleBackground(R.color.clear_color);
            setTitleColorRes(R.color.wink_dark_slate);
            setTitleOnClickListener(null);
            mNewBadge.setVisibility(View.GONE);
        }

        // Fades the icon to 0.2 alpha while syncing or offline and back to 1.0 otherwise; this
        // reads the flags even when the offline UI is disabled.
        ObjectAnimator animation = ObjectAnimator.ofFloat(
                mIconContainer,
                "alpha",
                (!mSyncingState && !mShowOfflineState) ? 1.0f : 0.2f
        );
        animation.start();

        int defaultImageResource = R.drawable.light_default;
        String icon = mWinkDevice.getIconId();

        String iconUrl = Icon.getIconUrl(getContext(), icon);
        // Groups fall back to the group drawable rather than the single-light one.
        if (mWinkDevice.getType().equals("group")) {
            defaultImageResource = R.drawable.light_group;
        }

        if (TextUtils.isEmpty(iconUrl) || !Icon.getCustomIconsEnabled(getContext())) {
            // Use the default icons - this is the default behavior.
            if (defaultImageResource != 0) {
                mLightIcon.setImageDrawable(getResources().getDrawable(defaultImageResource));
            }
            // Clearing the URL makes the next custom icon load even if it matches one loaded
            // earlier.
            mIconUrl = null;
        } else if (!iconUrl.equals(mIconUrl)) {
            mIconUrl = iconUrl;
            RequestOptions requestOptions = new RequestOptions().error(defaultImageResource);
            Glide.with(getContext()).load(iconUrl).apply(requestOptions).into(mLightIcon);
        }

        // The circle is told to draw its overlay state only when the offline UI applies.
        mLightCircleView.configure(mWinkDevice, (mShowOfflineState || mSyncingState) && mShouldShowOfflineLightsUI);

        if ((mSyncingState || mShowOfflineState) && mShouldShowOfflineLightsUI) {
            // The cloud is static, so any spinner rotation is cleared; the spinner's rotation
            // starts only if none is attached, so redraws don't restart it.
            if (mShowOfflineState) {
                mOfflineIcon.setImageResource(R.drawable.lights_offline_cloud);
                mOfflineIcon.clearAnimation();
            } else {
                mOfflineIcon.setImageResource(R.drawable.lights_spinner);
                if (mOfflineIcon.getAnimation() == null) {
                    mOfflineIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow));
                }
            }
            mOfflineIcon.setVisibility(View.VISIBLE);
        } else {
            mOfflineIcon.clearAnimation();
            mOfflineIcon.setVisibility(View.GONE);
        }

        if (!mHasShownOfflineState) {
            // Show the mini offline icon when the device can't be reached.
            mOfflineMiniIcon.setVisibility((mWinkDevice.hasConnection(getContext())
                            || (mWinkDevice.hasLocalControl(getContext()) && mWinkDevice.getDisplayBooleanValue("connection", true)))
                            ? View.GONE : View.VISIBLE
            );
        }

        // Runs only when no overlay is visible, so debug mode never replaces a cloud or a spinner.
        if (ApiUtils.isDebugMode(getContext()) && mOfflineIcon.getVisibility() == View.GONE) {
            // Debug mode shows the power icon for devices with local control
            boolean hasLocalControl = mWinkDevice.hasLocalControl(getContext());
            mOfflineIcon.setVisibility(hasLocalControl ?
                    View.VISIBLE : View.GONE);
            mOfflineIcon.setImageResource(R.drawable.icn_power);
        }
        setFocusable(false);
        setFocusableInTouchMode(false);
        this.setLongClickable(true);
    }

    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
    }

    public void setUpdateStateListener(CacheableApiElement.UpdateStateListener updateStateListener) {
        // The circle holds the listener; this view only forwards it.
        mLightCircleView.setUpdateStateListener(updateStateListener);
    }
}
