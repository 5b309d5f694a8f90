/*
 * Shows a banner above a lights list: a modal syncing banner while loading, then an offline banner
 * holding one help card per distinct reason that lights cannot be controlled. Progress events and
 * data changes call configureBannerViewForLoading. Once loading has finished, that method calls
 * configureOfflineBanner, which resets the per-pass lists and help cards and then calls
 * configureBannerViewForOffline for each key in mDevicesOffline. That method classifies the device
 * and collapses repeats through offlineTypeOfDevice. processElement and processOfflineElements
 * keep mDevicesOffline current, and Philips connection changes toggle mRequiresHueAuth before
 * rebuilding the banner.
 */
package com.ralrevik.android.wink.core.devices.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;


import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.help.HubOfflineFragment;
import com.ralrevik.android.wink.core.ui.help.ResetReconnectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Layers the syncing and offline banner logic on top of the lights list fragment it extends.
 */
public class OfflineLightsDeviceFragment extends LightsDeviceFragment {

    public static final Logger log = LoggerFactory.getLogger(OfflineLightsDeviceFragment.class);
    /**
     * Set only by configureBannerViewForLoading; while false, configureOfflineBanner does nothing
     * and progress events keep driving the loading banner.
     */
    public boolean mDidFinishLoading = false;
    /**
     * True only after a configureOfflineBanner pass has added at least one help card and made the
     * banner visible.
     */
    public boolean mOfflineBannerShowing = false;

    /**
     * Offline types already classified during the current banner build. It is replaced with an
     * empty list at the start of each configureOfflineBanner pass, so duplicate suppression
     * applies within one pass only.
     */
    public ArrayList<OfflineType> mOfflineTypesDisplaying = new ArrayList<OfflineType>();

    /**
     * NO_OP and SYNCING never produce a help card; the other values each select a different
     * explanation and action button.
     */
    public enum OfflineType {
        HUB_OFFLINE, RADIO_OFFLINE, TCP_OFFLINE, HUE_BRIDGE_OFFLINE, HUE_BRIDGE_DISCONNECTED,
        HUE_NEEDS_LOGIN, HUE_LIGHT_OFFLINE, SYNCING, NO_OP
    }


    // This is the state on progress changed.  Don't show banner if we are loading.
    public final void configureBannerViewForLoading(boolean finished) {
        // A repeat "finished" call after loading already finished skips the syncing banner and
        // rebuilds the offline banner without the colour flash.
        if ((mDidFinishLoading && finished)) {
            configureOfflineBanner(false);
            return;
        }
        // Must be stored before configureOfflineBanner runs below, because that method returns
        // early while this flag is false.
        mDidFinishLoading = finished;
        mBannerView.clearHelp();

        mBannerView.getBannerView().setTitle(getString(R.string.syncing_light_states));
        mBannerView.getBannerView().setIconRes(R.drawable.ic_update, R.color.wink_dark_slate);
        // The banner is modal only while loading is still in progress.
        mBannerView.displayModal(!finished);
        mBannerView.setDismissable(false);
        // hide the banner view if is finished otherwise show
        mBannerView.setVisibility(finished ? View.GONE : View.VISIBLE);
        // The offline rebuild runs after the syncing banner is hidden, so it can make the banner
        // visible again if anything is offline.
        if (finished)
            configureOfflineBanner(true);
    }

    // Returns shouldShow
    public final boolean configureBannerViewForOffline(final WinkDevice offlineDevice) {
        if (offlineDevice == null) {
            return false;
        }

        boolean shouldShow = true;
        BannerHelp helpView = new BannerHelp(getActivity());
        helpView.setExplanationText(getString(R.string.unable_to_control_troubleshoot));
        // The model name is preferred; the device name is used only when the model name is null.
        helpView.setTitleText(offlineDevice.getModelName() != null ? offlineDevice.getModelName() : offlineDevice.getName());

        // The call has side effects: it records the type for this pass and returns NO_OP for a
        // repeated singleton type, which reaches the no-card branch below.
        OfflineType type = offlineTypeOfDevice(offlineDevice);
        switch (type) {
            case TCP_OFFLINE:
                log.debug(new StringBuilder("tcp offline ").append(offlineDevice.getKey()).toString());
                helpView.setExplanationText(getString(R.string.tcp_light_offline));

                helpView.setPositiveActionButtonText(R.string.reconnect_account);
                helpView.setPositiveActionButtonVisibility(View.VISIBLE);
                helpView.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
                        // Starts provisioning with the first TCP product UPC so the account can be
                        // linked again.
                        intent.putExtra("upc", Product.TCP_UPCS[0]);
                        getActivity().startActivity(intent);
                    }
                });
                break;
            case HUE_BRIDGE_OFFLINE:
                log.debug(new StringBuilder("bridge offline ").append(offlineDevice.getKey()).toString());
                helpView.setExplanationText(getString(R.string.hue_bridge_offline));
                helpView.setPositiveActionButtonVisibility(View.GONE);
                break;
            case HUE_BRIDGE_DISCONNECTED:
                log.debug(new StringBuilder("light offline connect to  bridge ").append(offlineDevice.getKey()).toString());
                // The overridden connectHueBridge also records HUE_BRIDGE_DISCONNECTED, so later
                // Philips lights in this pass collapse into this card.
                connectHueBridge(helpView);
                break;
            case HUE_NEEDS_LOGIN:
                log.debug(new StringBuilder("light offline no bridge ").append(offlineDevice.getKey()).toString());
                helpView.setExplanationText(getString(R.string.hue_bridge_login));
                helpView.setPositiveActionButtonText(R.string.login_to_hue);
                helpView.setPositiveActionButtonVisibility(View.VISIBLE);
                helpView.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the Hue login for this light's manufacturer id.
                        WebviewAuthFragment.showWithLinkedServiceType(getActivity(), "hue", offlineDevice.getManufacturerId());
                    }
                });
                break;
            case HUE_LIGHT_OFFLINE:
                log.debug("hue offline");
                helpView.setExplanationText(getString(R.string.hue_bulb_offline));
                helpView.setPositiveActionButtonVisibility(View.GONE);
                break;
            case HUB_OFFLINE:
                log.debug(new StringBuilder("hub offline ").append(offlineDevice.getKey()).toString());
                Hub hub = Hub.retrieve(offlineDevice.getHubId());
                // Gives one card per hub in each pass. A second light on the same hub finds the
                // hub id already in mOfflineHubs and adds nothing, and a missing hub also
                // suppresses the card.
                if (hub == null || mOfflineHubs.contains(hub.getHubId())) {
                    shouldShow = false;
                    break;
                } else {
                    // Unlike the other cases, this one changes the banner title itself, and the
                    // title varies between relay and hub.
                    mBannerView.getBannerView().setTitle(getString(hub.isRelay() ? R.string.relay_offline_lights : R.string.hub_offline_lights));
                    if (hub.isRelay()) {
                        helpView.setExplanationText(getString(R.string.relay_offline_lights_troubleshoot));
                    } else if (hub.isLinkHub()) {
                        helpView.setExplanationText(getString(R.string.link_hub_offline_lights_troubleshoot));
                    } else {
                        helpView.setExplanationText(getString(R.string.hub_offline_lights_troubleshoot));
                    }
                    helpView.setTitleText(hub.getModelName());

                    helpView.setPositiveActionButtonText(R.string.get_help);
                    helpView.setPositiveActionButtonVisibility(View.VISIBLE);
                    helpView.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hubs other than Wink hubs open product help for either the relay or
                            // the gateway UPC. Wink hubs open the offline help screen for that
                            // hub's id and key.
                            if (!hub.isWinkHub()) {
                                String upc = hub.isRelay() ? Product.RELAY_UPCS[0] : Product.QUIRKY_GATEWAY_UPCS[0];
                                Bundle args = new Bundle();
                                args.putString("upc_extra", upc);
                                args.putString("object_type_extra", "Hub");
                                args.putBoolean("show_action_bar", true);
                                Fragment fragment = new ProductHelpFragment();
                                fragment.setArguments(args);
                                displayFragment(fragment, false, false, true, "actionFragment");
                            } else {
                                Bundle args = new Bundle();
                                args.putBoolean("show_back", false);
                                args.putString("object_id", hub.getId());
                                args.putString("object_key", hub.getKey());
                                args.putSerializable("configuration", HubOfflineFragment.OfflineHelpConfiguration.WHAT_IS_IT_DOING);
                                Fragment frag = new HubOfflineFragment();
                                frag.setArguments(args);
                                displayFragment(frag, false, false, true, "actionFragment");
                            }
                        }
                    });
                    // Recorded only after the card has been built, so the first light on each hub
                    // is the one that produces the card.
                    mOfflineHubs.add(hub.getHubId());
                }
                break;
            case RADIO_OFFLINE:
                log.debug(offlineDevice.radio_type + " offline " + offlineDevice.getKey());
                helpView.setExplanationText(getString(R.string.unable_to_control_troubleshoot) +
                        "\n\n" + getString(R.string.reset_reconnect_troubleshoot));
                helpView.setPositiveActionButtonText(R.string.reset_reconnect);
                // The reset/reconnect action is hidden in kiosk mode, but its explanation text is
                // still shown.
                helpView.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
                helpView.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("object_key", offlineDevice.getKey());
                        Fragment frag = new ResetReconnectFragment();
                        frag.setArguments(args);
                        displayFragment(frag, false, false, true, "actionFragment");
                    }
                });
                break;
            // NO_OP covers both devices with no detected cause and repeats of a singleton type
            // already shown.
            case NO_OP:
            case SYNCING:
                shouldShow = false;
                break;
        }
        if(shouldShow) {
            mBannerView.addHelp(helpView);
        }
        return shouldShow;
    }

    @Override
    public void configureOfflineBanner(boolean animate) {
        if (!mDidFinishLoading) {
            return;
        }

        // While an explanation is showing and there is still something to report, the banner is
        // left as it is rather than rebuilt under the user.
        if (mBannerView.isExplanationShowing() && (mDevicesOffline.size() > 0 || mRequiresHueAuth)) {
            return;
        }

        // Fresh lists are needed so that the singleton and per-hub duplicate checks start empty
        // for this pass.
        mOfflineTypesDisplaying = new ArrayList<OfflineType>();
        mOfflineHubs = new ArrayList<String>();
        mBannerView.clearHelp();

        mOfflineBannerShowing = false;
        // Precedence groups this as any offline key, or (Hue auth required and no login card
        // recorded).
        if (mDevicesOffline.size() > 0 || mRequiresHueAuth && !mOfflineTypesDisplaying.contains(OfflineType.HUE_NEEDS_LOGIN)) {
            final BannerView bannerView = mBannerView.getBannerView();
            bannerView.setTitle(getString(R.string.unable_to_control_light));
            bannerView.setSubtitle(0);
            bannerView.setIconRes(R.drawable.ic_offline_cloud, animate ? R.color.white : R.color.wink_dark_slate);
            bannerView.setBackgroundColor(getResources().getColor(animate ? R.color.wink_med_slate : R.color.white));
            bannerView.setTitleColorRes(animate ? R.color.white : R.color.wink_dark_slate);
            mBannerView.displayModal(false);
            // The flags are ORed, so a single device that yields a card is enough to show the
            // banner.
            boolean shouldShow = false;
            for (String key : mDevicesOffline) {
                WinkDevice device = (WinkDevice) mElements.get(key);
                boolean devShouldShow = configureBannerViewForOffline(device);
                shouldShow = shouldShow || devShouldShow;
                // If any offline light still has local control, the banner notes that some lights
                // remain controllable.
                if(device != null && device.hasLocalControl(getActivity())) {
                    bannerView.setSubtitle(R.string.some_lights_controllable);
                    bannerView.setSubtitleColorRes(R.color.wink_light_slate);
                }
            }
            // Adds a bridge-connect card for the Hue auth state unless the loop above recorded a
            // Hue login card.
            if (mRequiresHueAuth && !mOfflineTypesDisplaying.contains(OfflineType.HUE_NEEDS_LOGIN)) {
                shouldShow = true;
                BannerHelp helpView = new BannerHelp(getActivity());
                connectHueBridge(helpView);
                mBannerView.addHelp(helpView);
            }
            if (shouldShow) {
                if (animate) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs one second later, when the fragment may no longer
                            // be present, so it bails out in that case.
                            if (!isPresent()) return;
                            mBannerView.getBannerView().setBackgroundColor(getResources().getColor(R.color.white));
                            mBannerView.getBannerView().setTitleColorRes(R.color.wink_dark_slate);
                            mBannerView.getBannerView().setIconColorRes(R.color.wink_dark_slate);
                        }
                    }, 1000);
                }

                // Only a banner that has at least one card can be dismissed.
                mBannerView.setDismissable(true);
                mBannerView.setVisibility(View.VISIBLE);
                log.debug(new StringBuilder("Show banner for ").append(mDevicesOffline.size()).toString());
                mOfflineBannerShowing = true;
            }
        }

        log.debug(new StringBuilder("Offline banner showing? ").append(mOfflineBannerShowing).toString());
        // This also hides the banner when the early conditions failed or every device was
        // suppressed.
        if (!mOfflineBannerShowing) {
            mBannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void connectHueBridge(BannerHelp helpView) {
        super.connectHueBridge(helpView);
        // HUE_BRIDGE_DISCONNECTED is a singleton type, so recording it here stops further Philips
        // lights from adding a second bridge card.
        mOfflineTypesDisplaying.add(OfflineType.HUE_BRIDGE_DISCONNECTED);
    }

    /**
     * Singleton types get at most one card per banner pass, since all bridge-level problems share
     * one card. Other types are reported per device, apart from HUB_OFFLINE, which is deduplicated
     * by hub id instead.
     */
    public final boolean isSingletonOfflineType(final OfflineType type) {
        return Arrays.asList(OfflineType.HUE_BRIDGE_OFFLINE, OfflineType.HUE_BRIDGE_DISCONNECTED,
                OfflineType.HUE_LIGHT_OFFLINE).contains(type);
    }

    /**
     * Assigns the cause by precedence: a pending desired state gives SYNCING, but any later match
     * overrides it. Philips devices are checked first, then lost hub connection, then a radio
     * type, then the TCP manufacturer. The device and its desired state must be non-null. For
     * example, a Zigbee bulb with its hub connected and a pending state ends as RADIO_OFFLINE, not
     * SYNCING.
     */
    public final OfflineType offlineTypeOfDevice(final WinkDevice device) {
        OfflineType type = OfflineType.NO_OP;

        if (!device.getDesiredState().isEmpty()) {
            type = OfflineType.SYNCING;
        }

        if ("philips".equals(device.getDeviceManufacturer())) {
            if (mRequiresHueAuth) {
                type = OfflineType.HUE_BRIDGE_DISCONNECTED;
            } else if (device.getClass().getName().equals(LightBulb.class.getName()) &&
                    device.getLinkedServiceId() == null) {
                type = OfflineType.HUE_NEEDS_LOGIN;
            } else if (!device.getHubConnection(getActivity())) {
                type = OfflineType.HUE_BRIDGE_OFFLINE;
            } else {
                type = OfflineType.HUE_LIGHT_OFFLINE;
            }
        } else if (!device.getHubConnection(getActivity())) {
            type = OfflineType.HUB_OFFLINE;
        } else if (device.radio_type != null) {
            type = OfflineType.RADIO_OFFLINE;
        } else if ("tcp".equals(device.getDeviceManufacturer())) {
            type = OfflineType.TCP_OFFLINE;
        }

        // For example, the first bulb behind an unreachable bridge returns HUE_BRIDGE_OFFLINE and
        // records it, and the second returns NO_OP. Two radio-offline bulbs both return
        // RADIO_OFFLINE.
        boolean displaying = isSingletonOfflineType(type) && mOfflineTypesDisplaying.contains(type);
        if (!mOfflineTypesDisplaying.contains(type)) {
            mOfflineTypesDisplaying.add(type);
        }

        return displaying ? OfflineType.NO_OP : type;
    }

    @Override
    public void onConnectionStateChanged(PhilipsManager.ConnectionState connectionState) {
        switch (connectionState) {
            case NEEDS_BUTTON_PRESS:
                for (CacheableApiElement elem : mElements.values()) {
                    // Every cached element is cast to WinkDevice, so this fragment's elements must
                    // all be devices.
                    WinkDevice device = (WinkDevice)elem;
                    if ("philips".equals(device.getDeviceManufacturer()) &&
                            device.hub_id != null) {
                        WinkDevice hub = Hub.retrieve(device.hub_id);
                        String macAddress = PhilipsManager.getManager(getActivity()).getMacAddress();
                        if (hub != null && macAddress != null &&
                                macAddress.equalsIgnoreCase(hub.getManufacturerId())) {
                            mRequiresHueAuth = true;
                            configureOfflineBanner(false);
                            break;
                        }
                    }
                }
                break;
            case CONNECTED:
                mRequiresHueAuth = false;
                configureOfflineBanner(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both callbacks are intentionally empty here.
        mBannerView.setClickInterface(new SlidingBannerView.SlidingBannerClickInterface() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });
        return view;
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InProgressMonitor.ProgressEvent event) {
        if (!mDidFinishLoading) {
            configureBannerViewForLoading(WinkCoreApplication.mainUIReady());
        }
        super.onEventMainThread(event);
    }


    @Override
    public void onNotifyDataSetChanged() {
        super.onNotifyDataSetChanged();
        // Once loading has finished, each data change takes the repeat-finished path and rebuilds
        // the offline banner without animation.
        configureBannerViewForLoading(WinkCoreApplication.mainUIReady());
    }

    @Override
    public void processElement(CacheableApiElement element) {
        WinkDevice device = (WinkDevice) element;
        log.debug(new StringBuilder("Process light ").append(device.getKey()).toString());
        if (!device.hasConnection(getActivity())) {

            if (device.getDesiredState() != null && !device.getDesiredState().isEmpty()) {
                if (!mDevicesOffline.contains(device.getKey())) {
                    mDevicesOffline.add(device.getKey());
                }
            } else {
                // Holds whether this device's key is already listed, which prevents adding it
                // twice.
                boolean parentOffline = mDevicesOffline.contains(device.getKey());
                boolean hubOffline = !device.getHubConnection(getActivity());
                if (hubOffline && !parentOffline) {
                    mDevicesOffline.add(device.getKey());
                }

                if (mDevicesOffline.contains(device.getKey())) {
                    configureOfflineBanner(true);
                }
            }
        } else if (mDevicesOffline.contains(device.getKey())) {
            mDevicesOffline.remove(device.getKey());
            configureOfflineBanner(true);
        }
    }

    @Override
    public void processOfflineElements(List<? extends CacheableApiElement> list) {
        // Rebuilds the list from scratch, keeping only devices whose hub connection is down and
        // skipping duplicate keys. The banner is not rebuilt here; that happens on the next
        // loading or offline configuration call.
        mDevicesOffline.clear();
        for (CacheableApiElement element : list) {
            WinkDevice device = (WinkDevice) element;
            if (!device.getHubConnection(getActivity()) && !mDevicesOffline.contains(device.getKey())) {
                mDevicesOffline.add(device.getKey());
            }
        }
    }
}
