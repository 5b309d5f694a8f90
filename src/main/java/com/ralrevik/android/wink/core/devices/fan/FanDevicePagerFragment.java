/*
 * Shows fan devices as pages, giving each element a FanView that is configured from the Fan and
 * reports user changes back to this fragment as its state listener. Changes to the fan itself go
 * through the base pager handling. Changes to the fan's light are saved locally and pushed to the
 * server here. On the first element load, a fan without direction support opens a provisioning
 * screen to configure its light, and remote light bulb updates refresh the pages.
 */
package com.ralrevik.android.wink.core.devices.fan;

import android.content.Intent;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.fan.view.FanView;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanDevicePagerFragment extends BaseDevicePagerFragment {
    public static final Logger log = LoggerFactory.getLogger(FanDevicePagerFragment.class);

    /**
     * Set to true once setElements has launched the light configuration screen.
     */
    public boolean mIsShowingConfigSetup = false;

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new FanView(getActivity());
    }

    @Override
    public String getObjectType() {
        return "fan";
    }

    @Override
    public void configureView(ViewGroup v, CacheableApiElement element) {
        super.configureView(v, element);
        FanView view = (FanView)v;
        view.configure((Fan) element);
        view.setStateListener(this);
    }

    @Override
    public void onStateChanged(CacheableApiElement element) {
        // Only the Fan itself uses the base handling. Any other element here is the fan's light,
        // cast to WinkDevice, marked as user-changed, saved locally and sent to the server, with
        // the server's reply saved when it arrives. The pages are refreshed right away without
        // waiting for that reply.
        if (element instanceof Fan) {
            super.onStateChanged(element);
        } else {
            // for fan's light
            element.setUserChangedState(true);
            element.persist(getActivity());

            ((WinkDevice)element).updateState(getActivity(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice response) {
                    if (response != null) {
                        response.persist(getActivity());
                    }
                }
            });

            onNotifyDataSetChanged();
        }
    }

    @Override
    public void setElements(List<? extends CacheableApiElement> elements) {
        super.setElements(elements);

        if (mIsFirstRun) {
            String key = WinkCoreApplication.retrieveNavigationKey(getActivity());

            // A freshly provisioned device takes priority over the stored navigation key. Only the
            // first provisioned key is used; the rest are just logged.
            if (mProvisionedDeviceKeys != null && mProvisionedDeviceKeys.size() > 0) {
                key = mProvisionedDeviceKeys.get(0);
                for (String deviceKey : mProvisionedDeviceKeys) {
                    log.debug(deviceKey);
                }
            }

            Fan fan = (Fan)mElements.get(key);
            // A fan without direction support gets the light setup flow, launched with the first
            // Hampton Bay UPC and the key of the fan's light. mIsFirstRun is cleared only in this
            // branch.
            if (isPresent() && fan != null && !fan.supportsField("direction")) {
                // show configure fan light bulb
                mIsShowingConfigSetup = true;
                Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
                intent.putExtra("upc", Product.HAMPTON_BAY_FAN_UPCS[0] );
                intent.putExtra("configuration_device_key", fan.getLight().getKey());
                startActivity(intent);
                mIsFirstRun = false;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // Updates whose source is LOCAL_PUBNUB are skipped. For other sources, the check tests
        // whether the literal "light_bulb" contains the event type, so a "light_bulb" event
        // passes.
        if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource())) {
            if ("light_bulb".contains(event.getType())) {
                //something we care about was updated. Let's update ui
                onNotifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
