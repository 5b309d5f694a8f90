/*
 * Renders one siren device. setSiren copies the connection, power, chime and transition flags from
 * the Siren into fields, then drives the power button, the test buttons, the device image and the
 * manufacturer logo from those flags. A power-button click flips the desired "powered" state,
 * reports the siren to the state listener and re-runs setSiren so the view shows the change. The
 * test buttons open a wrapper activity that hosts a sound-test fragment for this siren. setSiren
 * must run before any click, and setStateListener before the power button is pressed, because the
 * click handlers dereference mSiren and mStateListener.
 */
package com.ralrevik.android.wink.core.devices.siren.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.siren.settings.sound_testing.TestChimeSoundFragment;
import com.ralrevik.android.wink.core.devices.siren.settings.sound_testing.TestSirenSoundFragment;
import com.ralrevik.android.wink.core.ui.buttons.StartStopButton;
import com.ralrevik.android.wink.core.util.Utils;

public class SirenView extends RelativeLayout {

    public ImageView mSirenImageView;
    public ImageView mManufacturerLogo;
    public boolean mIsDisabled;
    public boolean mIsPoweredOn;
    public boolean mChimeActive;
    public boolean mChangingSound;
    public boolean mChangingSirenState;
    public View mTestSirenContainer;
    public Button mTestSirenButton;
    public Button mTestChimeButton;
    public Siren mSiren;
    public StartStopButton mSirenButton;
    public CacheableApiElement.UpdateStateListener mStateListener;
    /**
     * Manufacturer logo URL, fetched once per view and reused by later setSiren calls.
     */
    public String mCachedIconUrl;

    public SirenView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this, so the child views and button listeners exist before setSiren
     * touches them.
     */
    public final void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.siren_view, this, true);
        mSirenImageView = (ImageView) findViewById(R.id.siren_main_ui);
        mManufacturerLogo = (ImageView) findViewById(R.id.manufacturer_logo);
        mSirenButton = (StartStopButton) findViewById(R.id.start_siren_button);
        // One format string serves both labels, with the localized "on" or "off" substituted.
        mSirenButton.setStartText(getResources().getString(R.string.turn_siren_x, getResources().getString(R.string.on)));
        mSirenButton.setStopText(getResources().getString(R.string.turn_siren_x, getResources().getString(R.string.off)));
        mSirenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle power unless the siren is disconnected or a change is still pending
                if (!mIsDisabled && !sirenIsBusy()) {
                    // The requested state is the inverse of the cached mIsPoweredOn, so a siren
                    // shown as on is asked to turn off.
                    mSiren.setState("powered", !mIsPoweredOn);
                    mSiren.setUserChangedState(true);
                    mStateListener.onStateChanged(mSiren);
                    // Re-applying the same siren recomputes every flag and widget from its updated
                    // state.
                    setSiren(mSiren);
                }

            }
        });

        mTestSirenContainer = findViewById(R.id.test_siren_layout);
        mTestSirenButton = (Button) findViewById(R.id.test_siren_button);

        mTestSirenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The fragment receives the siren's key under "object_key" and its name as the
                // subtitle.
                bundle.putString("object_key", mSiren.getKey());
                bundle.putString("extra_subtitle", mSiren.getName());
                GenericFragmentWrapperActivity.startWithFragment(getContext(), TestSirenSoundFragment.class, bundle, getResources().getString(R.string.test_siren));
            }
        });

        mTestChimeButton = (Button) findViewById(R.id.test_chime_button);
        mTestChimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("object_key", mSiren.getKey());
                bundle.putString("extra_subtitle", mSiren.getName());
                GenericFragmentWrapperActivity.startWithFragment(getContext(), TestChimeSoundFragment.class, bundle, getResources().getString(R.string.test_chime));
            }
        });
    }

    public SirenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SirenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSiren(Siren siren) {
        mSiren = siren;

        // True is passed as the fallback argument, so the siren is disabled only when its
        // connection value reads false.
        mIsDisabled = !siren.getDisplayBooleanValue("connection", true);

        mSirenButton.setEnabled(!mIsDisabled);
        mIsPoweredOn = mSiren.getLastReading().getBooleanValue("powered");
        mChangingSound = mSiren.getIsInTransitionaryState("siren_sound");
        mChangingSirenState = mSiren.getIsInTransitionaryState("powered");
        String activeChimeValue = mSiren.getLastReading().getStringValue("activate_chime");
        // The chime counts as active while its change is pending, or when the last reading holds
        // any value other than "inactive". A null reading counts as inactive; "active" counts as
        // active.
        mChimeActive = mSiren.getIsInTransitionaryState("activate_chime") || (activeChimeValue != null && !"inactive".equals(activeChimeValue));
        mSirenButton.setStartState(!mIsPoweredOn);
        // The in-progress look appears whenever sirenIsBusy holds, which is the same check that
        // makes the click handler ignore presses.
        mSirenButton.setInProgress(sirenIsBusy());

        // The test area appears only for sirens with the "siren_sound" capability. The chime
        // button also needs "activate_chime".
        if (mSiren.getCapabilities().hasField("siren_sound")) {
            // Chime testing needs a connected siren that is off and has no pending power change.
            // Siren testing needs a connected siren with no chime active.
            mTestChimeButton.setEnabled(!mIsDisabled && !mIsPoweredOn && !mChangingSirenState);
            mTestSirenButton.setEnabled(!mIsDisabled && !mChimeActive);
            mTestSirenContainer.setVisibility(View.VISIBLE);

            if (mSiren.getCapabilities().hasField("activate_chime")) {
                mTestChimeButton.setVisibility(View.VISIBLE);
            } else {
                mTestChimeButton.setVisibility(View.GONE);
            }

        } else {
            mTestSirenContainer.setVisibility(View.GONE);
        }

        // The image family is picked by model, then the on or off variant by mIsPoweredOn.
        if(siren.isDome()) {
            mSirenImageView.setImageResource(mIsPoweredOn ? R.drawable.ic_device_dome_siren_main_on : R.drawable.ic_device_dome_siren_main_off);
        } else if(siren.isWink()) {
            mSirenImageView.setImageResource(mIsPoweredOn ? R.drawable.ic_device_wink_siren_on : R.drawable.ic_device_wink_siren_off);
        } else {
            mSirenImageView.setImageResource(mIsPoweredOn ? R.drawable.siren_mainui_on : R.drawable.siren_mainui_off);
        }
        // Until the first callback stores a URL, each setSiren call starts another fetch.
        if(mCachedIconUrl == null) {
            mSiren.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String iconUrl) {
                    // The callback can arrive after the hosting context is gone, so the result is
                    // then dropped and nothing is cached.
                    if (!Utils.isContextValid(getContext())) return;
                    mCachedIconUrl = iconUrl;
                    loadManufacturerLogo(mCachedIconUrl);
                }
            });
        } else {
            loadManufacturerLogo(mCachedIconUrl);
        }

    }

    /**
     * A null URL leaves the logo as it is. Otherwise Glide loads the image resized to the
     * logo_mono width and height dimensions.
     */
    public final void loadManufacturerLogo(String url) {
        if(url != null) {
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().override(getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_width),
                            getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height)))
                    .into(mManufacturerLogo);
        }
    }

    public final boolean sirenIsBusy() {
        return mChangingSirenState || mChimeActive || mChangingSound;
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
        mStateListener = stateListener;
    }
}
