/*
 * Custom view that shows a blind's position through a BlindView, along with the manufacturer logo.
 * configure copies the device into the view: it fetches and caches the logo address, chooses a
 * direction from the configured orientation, and turns the stored position fraction into a
 * percentage. Position changes that BlindView reports go the other way: they become a fraction,
 * snap to open or closed for devices or groups that say they can't control position, are written
 * into the device's state and are passed to the registered listener.
 */
package com.ralrevik.android.wink.core.devices.blind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Configuration;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.blind.Blind;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class BlindLayout extends RelativeLayout implements BlindView.OnPositionChangedListener {
    public BlindView mBlindView;
    public ImageView mManufacturerLogo;
    public WinkDevice mBlind;
    /**
     * Logo address from the first lookup that completes; once it is set, later configure calls
     * reuse it instead of asking the device again.
     */
    public String mCachedIconUrl;
    public CacheableApiElement.UpdateStateListener mUpdateStateListener;

    public BlindLayout(Context context) {
        this(context, null);
    }

    public BlindLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlindLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view and registers for position changes; every constructor
     * ends here, so the child views exist before configure is called.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.blinds_layout, this);
        mBlindView = (BlindView) findViewById(R.id.blind_view);
        mManufacturerLogo = (ImageView) findViewById(R.id.manufacturer_logo);
        mBlindView.setOnPositionChangedListener(this);
    }

    public void configure(WinkDevice blind) {
        // A null device leaves the view and the previous mBlind unchanged.
        if (blind == null) {
            return;
        }

        mBlind = blind;
        if(mCachedIconUrl == null) {
            blind.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String result) {
                    // The lookup result may arrive after the context is no longer valid; in that
                    // case it is dropped and not cached.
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

        BlindView.Direction direction;

        // Groups always use the NORMAL direction. Single devices use TOP_DOWN only when their
        // configuration says TOP_BOTTOM, and NORMAL otherwise, including when capabilities or
        // configuration are missing.
        if(blind instanceof Group) {
            mBlindView.setIsGroup(true);
            direction = BlindView.Direction.NORMAL;
            mBlindView.setDirection(direction);
        } else {
            mBlindView.setIsGroup(false);
            direction = BlindView.Direction.NORMAL;
            if (blind.getCapabilities() != null && blind.getCapabilities().getConfiguration() != null) {
                Configuration.Orientation orientation = blind.getCapabilities().getConfiguration().getOrientation();
                if (Configuration.Orientation.TOP_BOTTOM.equals(orientation)) {
                    direction = BlindView.Direction.TOP_DOWN;
                }
            }
            mBlindView.setDirection(direction);
        }

        // Turns the stored fraction into a percent, the reverse of onPositionChanged; the cast
        // truncates, so 0.255 gives 25.
        int position = (int) (blind.getDisplayDoubleValue("position") * 100);

        mBlindView.setPosition(position, true);
    }

    /**
     * Loads the logo scaled to the mono logo dimensions; a null address leaves the image view as
     * it is.
     */
    public final void loadManufacturerLogo(String logoUrl) {
        if(logoUrl != null) {
            Glide.with(getContext()).load(logoUrl).apply(new RequestOptions().override(
                    getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_width),
                    getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height))).into(mManufacturerLogo);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (mBlind != null) {
            // Converts percent to fraction, so 37 becomes 0.37.
            double state = (double) position / 100;

            // Snapping happens only for a Blind or a Group that reports it can't control position;
            // other devices keep the exact fraction.
            if (!(mBlind instanceof Blind) || (((Blind) mBlind).canControlPosition())) {
                if (mBlind instanceof Group && !((Group) mBlind).canControlPosition()) {
                    // Values of 0.5 and above snap to 1 and the rest to 0; for example, 62 gives 1
                    // and moves the view to 100, while 49 gives 0.
                    state = state >= 0.5 ? 1 : 0;
                    mBlindView.setPosition((int) (state * 100), false);
                }
            } else {
                // Position can't be controlled: snap to fully open or closed
                state = state >= 0.5 ? 1 : 0;
                mBlindView.setPosition((int) (state * 100), false);
            }

            // The device's local state changes first, so the listener receives the already updated
            // device.
            mBlind.setState("position", state);

            if (mUpdateStateListener != null) {
                mUpdateStateListener.onStateChanged(mBlind);
            }
        }
    }

    public void setDaytime(boolean daytime) {
        mBlindView.setIsDaytime(daytime);
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener mainActivity) {
        mUpdateStateListener = mainActivity;
    }
}
