/*
 * Plugs the water heater into the shared device pager. createDeviceView builds an empty
 * WaterHeaterView, and configureView, after the base setup, fills that view with the element and
 * makes this fragment its state listener.
 */
package com.ralrevik.android.wink.core.devices.waterheater;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.waterheater.view.WaterHeaterView;

public class WaterHeaterDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public void configureView(ViewGroup deviceView, CacheableApiElement waterHeater){
        super.configureView(deviceView, waterHeater);

        WaterHeaterView waterHeaterView = (WaterHeaterView)deviceView;
        // setWaterHeater inflates the layout and loads the content at once, so this cast fails
        // unless the pager passes a WaterHeater.
        waterHeaterView.setWaterHeater((WaterHeater)waterHeater);
        waterHeaterView.setStateListener(this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement object) {
        WaterHeaterView waterHeaterView = new WaterHeaterView(getActivity());
        return waterHeaterView;
    }

    @Override
    public String getObjectType() {
        return "water_heater";
    }
}
