/*
 * Lists hubs in a device pager. It keeps only hub elements of three supported models and builds a
 * link-hub or standard hub layout for each one. Each layout gets the hub plus the full device
 * list. That list arrives on the main thread through ListUpdateEvent after onResume posts a
 * request for it, and each arrival refreshes the pages. After provisioning it may also show a hub
 * survey.
 */
package com.ralrevik.android.wink.core.devices.hub;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.hub.ui.BaseHubLayout;
import com.ralrevik.android.wink.core.devices.hub.ui.LinkHubLayout;
import com.ralrevik.android.wink.core.devices.hub.ui.WinkHubLayout;
import com.ralrevik.android.wink.core.surveys.SurveyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HubDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Latest full device list from the event bus, shared with every hub layout in configureView;
     * it starts empty until the first matching update arrives.
     */
    public List<WinkDevice> mDevices = new ArrayList<>();

    @Override
    public String getObjectType() {
        return "hub";
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        // The instanceof test runs first, so the cast cannot fail; the model must be one of these
        // three, and the base filter must also accept the element.
        List<String> hubUpcs =  Arrays.asList("wink_hub", "quirky_ge_gateway", "wink_hub2");
        return element instanceof Hub &&
                (hubUpcs.contains(((Hub)element).manufacturer_device_model) && super.filterElement(element));
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // The base class handles the event first; this override only also captures lists of device
        // types.
        super.onEventMainThread(event);
        if (event.isTypes(WinkDevice.DEVICE_TYPES)) {
            // Replaces the list rather than merging it, then rebuilds the pages so every layout
            // gets the new list.
            mDevices = (List<WinkDevice>) event.getElements();
            onNotifyDataSetChanged();
        }
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement device) {
        if(((Hub) device).isLinkHub()) {
            return new LinkHubLayout(getActivity());
        } else {
            return new WinkHubLayout(getActivity());
        }
    }

    @Override
    public void configureView(ViewGroup deviceView, CacheableApiElement element) {
        super.configureView(deviceView, element);
        ((BaseHubLayout) deviceView).setDevice((Hub) element, mDevices, this, isKioskMode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a fresh device list each time the screen returns; the answer comes back through
        // onEventMainThread above.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
    }

    @Override
    public void showOnboardingIfNeeded() {
        super.showOnboardingIfNeeded();
        // Only the first provisioned key is checked, and a non-hub device there skips the survey.
        if (mProvisionedDeviceKeys != null && mProvisionedDeviceKeys.size() > 0) {
            WinkDevice device = WinkDevice.retrieve(mProvisionedDeviceKeys.get(0));
            if (device instanceof Hub) {
                Hub hub = (Hub) device;
                SurveyManager.INSTANCE.showHubProvisioningSurveyIfNeeded(getContext(), hub);
            }
        }
    }
}
