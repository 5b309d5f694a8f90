/*
 * Pager fragment for thermostat devices that picks a Nest or a generic view for each device, wires
 * it back to this fragment, and titles each page. It gives the base class the object type
 * "thermostat" and a cooldown of 6000.
 */
package com.ralrevik.android.wink.core.devices.thermostat;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.thermostat.view.AbsThermostatView;
import com.ralrevik.android.wink.core.devices.thermostat.view.NestThermostatView;
import com.ralrevik.android.wink.core.devices.thermostat.view.ThermostatView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;

public class ThermostatDevicePagerFragment extends BaseDevicePagerFragment {
    @Override
    public void configureView(ViewGroup deviceView, CacheableApiElement element) {
        // The base setup runs first. Then deviceView, which must be an AbsThermostatView for these
        // casts, gets the device and kiosk flag and this fragment as both pager and state
        // listener.
        super.configureView(deviceView, element);
        ((AbsThermostatView)deviceView).configure((WinkDevice) element, isKioskMode());
        ((AbsThermostatView) deviceView).setPagerFragment(this);
        ((AbsThermostatView) deviceView).setStateListener(this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        ViewGroup thermostatView;
        WinkDevice device = (WinkDevice) element;
        String deviceManufacturer = device.getDeviceManufacturer();
        // Only a manufacturer of exactly "nest", case-sensitive, gets the Nest view. Any other
        // value, null included, gets the generic view.
        boolean nestOverride = (deviceManufacturer != null && "nest".equals(deviceManufacturer));
        if(nestOverride){
            thermostatView = new NestThermostatView(getActivity());
        } else {
            thermostatView = new ThermostatView(getActivity());
        }
        return thermostatView;
    }

    @Override
    public String getTitle(int position) {
        WinkDevice device = (WinkDevice)getElement(position);
        // The title uses ThermostatUtil.isNest, a separate test from the manufacturer check in
        // createDeviceView. Every other device gets the string for the "thermostat" type.
        if(ThermostatUtil.isNest(device)){
            return getString(R.string.nest_thermostat);
        }
        int idRes = ObjectUtil.getStringRes(getObjectType());
        return getString(idRes);
    }

    @Override
    public long getCooldown() {
        return 6000;
    }

    @Override
    public String getObjectType() {
        return "thermostat";
    }
}
