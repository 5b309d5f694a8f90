/*
 * Abstract base for thermostat views: configure stores the device, init looks up the container
 * view, and setHasConnection dims that container to 0.3 alpha and calls the subclass's
 * setControlsEnabled when the device has no connection. The pager fragment and state listener are
 * only held here for subclasses to read through their fields or getters.
 */
package com.ralrevik.android.wink.core.devices.thermostat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.BaseDeviceView;

public abstract class AbsThermostatView extends BaseDeviceView {

    public BaseDevicePagerFragment mPagerFragment;
    public WinkDevice mThermostat;
    public View mThermostatContainer;
    public CacheableApiElement.UpdateStateListener mStateListener;

    public AbsThermostatView(Context context) {
        super(context);
    }
    public AbsThermostatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsThermostatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only records the device, so subclasses that override this call it first to make
     * getThermostat() return the new device before they read any values from it.
     */
    public void configure(WinkDevice device, boolean isDashboard){
        mThermostat = device;
    }

    @Override
    public void init() {
        super.init();
        // The container is looked up after super.init(), and setHasConnection uses it without a
        // null check, so init must run before setHasConnection is called with a device set.
        mThermostatContainer = findViewById(R.id.container);
    }

    /**
     * Set the mode in the UI
     *
     * @param mode (String) The thermostat's mode.
     */
    public abstract void setMode(String mode);

    /**
     * Sets the on/off state of enable the views
     */
    public abstract void setControlsEnabled(boolean enable);


    public CacheableApiElement.UpdateStateListener getStateListener() {
        return mStateListener;
    }

    public WinkDevice getThermostat() {
        return mThermostat;
    }

    public void setHasConnection(boolean hasConnection) {
        // Before configure has set a device this method does nothing, so a connection change that
        // arrives early leaves both alpha and controls as they are.
        if (getThermostat() != null) {
            mThermostatContainer.setAlpha(hasConnection ? 1.0F : 0.3F);
            setControlsEnabled(hasConnection);
        }
    }

    public void setPagerFragment(BaseDevicePagerFragment fragment) {
        mPagerFragment = fragment;
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
        mStateListener = stateListener;
    }
}
