/*
 * Pager fragment for propane tanks. It gives the base pager the "propane_tank" object type,
 * creates one PropaneView page per element, and binds each page to its PropaneTank along with the
 * kiosk-mode flag. Once the activity is created, it has the pager adapter reload all elements and
 * refresh.
 */
package com.ralrevik.android.wink.core.devices.propane;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.propane.ui.PropaneView;

public class PropaneDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configureView();
    }

    /**
     * Does nothing until mPagerAdapter is set. Elements are reloaded before the adapter is
     * notified, so the refresh sees the new data.
     */
    public final void configureView() {
        if (mPagerAdapter != null) {
            mPagerAdapter.loadAllElements();
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement cacheableApiElement) {
        super.configureView(view, cacheableApiElement);
        // Relies on each page coming from createDeviceView and each element being a PropaneTank;
        // any other type throws ClassCastException.
        PropaneView propaneView = (PropaneView) view;
        propaneView.setPropaneTank((PropaneTank) cacheableApiElement, isKioskMode());
    }

    @Override
    public String getObjectType() {
        return "propane_tank";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        PropaneView view = new PropaneView(getActivity());
        return view;
    }
}
