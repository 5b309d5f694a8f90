/*
 * Shows one eggtray inside the device pager. It creates an EggMinderView for the page, lets the
 * base class configure it, then binds the item as an Eggtray.
 */
package com.ralrevik.android.wink.core.devices.eggminder;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.eggminder.ui.EggMinderView;

public class EggMinderDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public ViewGroup createDeviceView(CacheableApiElement item) {
        return new EggMinderView(getActivity());
    }

    @Override
    public void configureView(ViewGroup deviceView, CacheableApiElement item) {
        // The base configuration runs first. The casts assume the page view came from
        // createDeviceView and the item is an Eggtray.
        super.configureView(deviceView, item);
        ((EggMinderView) deviceView).setEggtray((Eggtray) item);
    }

    @Override
    public String getObjectType() {
        return "eggtray";
    }
}
