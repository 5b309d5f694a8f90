/*
 * Shows one pager page per power strip. createDeviceView builds a PivotPowerView, and
 * configureView, after the base setup, passes it the page's PowerStrip and the kiosk flag.
 */
package com.ralrevik.android.wink.core.devices.pivotpower;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.pivotpower.PowerStrip;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.pivotpower.ui.PivotPowerView;

public class PivotPowerDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        // The casts rely on createDeviceView's view type and on every element of this pager being
        // a PowerStrip.
        super.configureView(view, element);
        ((PivotPowerView) view).setPowerStrip(
                (PowerStrip) element,
                isKioskMode()
        );
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new PivotPowerView(getActivity());
    }

    @Override
    public String getObjectType() {
        return "powerstrip";
    }
}
