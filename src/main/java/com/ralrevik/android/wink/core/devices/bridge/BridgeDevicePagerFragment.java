/*
 * Shows one page per bridge, each built as a TranslatorLayout and then handed the bridge, the
 * current device list, this fragment and the kiosk flag. On resume it posts a request for a device
 * list update. The reply arrives as a ListUpdateEvent, which replaces the cached list and redraws
 * the pages.
 */
package com.ralrevik.android.wink.core.devices.bridge;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.bridge.Bridge;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.bridge.view.TranslatorLayout;
import com.ralrevik.android.wink.core.devices.hub.ui.BaseHubLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BridgeDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Latest device list from the event bus. It starts empty, so pages configured before the first
     * matching event get an empty list.
     */
    public List<WinkDevice> mDevices = new ArrayList<WinkDevice>();

    @Override
    public String getObjectType() {
        return "bridge";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement device) {
        return new TranslatorLayout(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement device) {
        super.configureView(view, device);
        ((BaseHubLayout)view).setDevice((Bridge) device, mDevices, this, isKioskMode()) ;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        // Only events carrying the device types replace the list; other list updates are left to
        // the base class alone.
        if (event.isTypes(WinkDevice.DEVICE_TYPES)) {
            mDevices = (List<WinkDevice>) event.getElements();
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
    }
}
