/*
 * Shows a fan's controls beside a tappable fixture image for the fan's light. The constructors run
 * init, which inflates the layout and wires the tap handler. configure must follow before any tap
 * or refresh, since loadMainUI and setOfflineMode read mFan. A tap flips the light's powered state
 * locally, redraws through loadContent and reports the light to mStateListener, which
 * setStateListener also passes to the control view.
 */
package com.ralrevik.android.wink.core.devices.fan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.FanControlView;

public class FanView extends RelativeLayout {

    public Context mContext;

    public Fan mFan;
    public LightBulb mLight;

    public FanControlView mFanControl;

    public ImageView mFanDevice;
    public ImageView mLogo;

    public CacheableApiElement.UpdateStateListener mStateListener;

    public FanView(Context context) {
        super(context);
        init(context);
    }

    public FanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void configure(Fan fan) {
        mFan = fan;
        mLight = mFan.getLight();
        mFanControl.configure(mFan);
        loadContent();
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.fan_layout, this, true);

        mFanControl = (FanControlView) findViewById(R.id.fan_controls);

        mFanDevice = (ImageView) findViewById(R.id.fan_device);
        mFanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without a visible light. The new value is the opposite of the
                // currently displayed powered value.
                if (mLight != null && mLight.getHiddenAt() == null) {
                    mLight.setState("powered", !mLight.getDisplayBooleanValue("powered"));
                    loadContent();
                    mStateListener.onStateChanged(mLight);
                }
            }
        });

        mLogo = (ImageView) findViewById(R.id.logo);
    }

    public final void loadContent() {
        loadMainUI();
        setOfflineMode();
    }

    public final void loadMainUI() {
        // The lit image needs a light that exists, is not hidden and displays powered; every other
        // case, including a fan with no light, shows the unlit image.
        if (mLight != null && mLight.getHiddenAt() == null && mLight.getDisplayBooleanValue("powered")) {
            mFanDevice.setImageResource(R.drawable.fan_light_on);
        } else {
            mFanDevice.setImageResource(R.drawable.fan_light_off);
        }
        // The logo drawable is picked by whether the fan reports a direction field.
        if (mFan.supportsField("direction")) {
            mLogo.setImageResource(R.drawable.homedecorators_mono);
        } else {
            mLogo.setImageResource(R.drawable.hamptonbay_mono);
        }
    }

    public final void setOfflineMode() {
        // A missing connection field defaults to true, so the controls stay fully opaque; only an
        // explicit false dims them to 30%.
        if (mFan.getDisplayBooleanValue("connection", true)) {
            mFanControl.setAlpha(1.0f);
        } else {
            mFanControl.setAlpha(0.3f);
        }
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
        this.mStateListener = stateListener;
        mFanControl.setStateListener(mStateListener);
    }
}
