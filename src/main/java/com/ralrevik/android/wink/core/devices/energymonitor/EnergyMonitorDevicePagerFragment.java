/*
 * Feeds the device pager with energy gateways. filterElement admits only Gang objects flagged as
 * energy gateways that also pass the inherited filter. createDeviceView builds an
 * EnergyMonitorView for each page, and configureView fills it from the Gang after the base setup.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

public class EnergyMonitorDevicePagerFragment extends BaseDevicePagerFragment {
    @Override
    public String getNavigationType() {
        return "energy_monitor";
    }

    @Override
    public String getObjectType() {
        return "gang";
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        // The instanceof test runs first, so the cast is only reached for Gang objects; the base
        // filter is consulted last.
        return element instanceof Gang &&
                ((Gang)element).isEnergyGateway() &&
                super.filterElement(element);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement object) {
        return new EnergyMonitorView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement object) {
        super.configureView(view, object);
        // A null object leaves the view as the base configuration left it.
        if (object != null) {
            EnergyMonitorView v = (EnergyMonitorView) view;
            v.configure((Gang) object, isKioskMode());
        }
    }
}
