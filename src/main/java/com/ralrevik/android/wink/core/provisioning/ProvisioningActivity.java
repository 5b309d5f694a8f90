/*
 * Runs a product's provisioning flow as a row of slide views in a pager whose swiping is turned
 * off, so only the SlideListener calls from the slides move it. Before each pairing, BlinkUp,
 * linked-service or bridge attempt, rememberExistingDevices records the keys of cached devices of
 * the watched types. mPairingPoll then asks for list updates every five seconds for up to two
 * minutes, and the ListUpdateEvent handler collects any unseen device into mNewDevices and jumps
 * to the success slide. Philips bridge state flows from PhilipsManager into mPairingState and on
 * to the PairingSlideView. When the flow ends, getStarted opens the new devices or simply
 * finishes.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarevel.blinkup.BlinkupController;
import com.loopj.android.http.AsyncHttpClient;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ProvisioningFlow;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.blinkup.BlinkUpErrorFragment;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.provisioning.slideview.KiddeSwitchSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.PairingSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.fan.FanLightSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationCheckSignalSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOffSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOnSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationTestSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptLightListSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptSetupSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptStandardSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptWhatTurnedSlideView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.WinkViewPager;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The slide-show provisioning flow: one slide per FlowSlide of the product's flow, paged by the
 * slides themselves through SlideListener. Pairing puts the hub in pairing mode and polls the
 * device lists until a device of the product's type appears that was not there before.
 */
public class ProvisioningActivity extends BaseProvisioningActivity implements ProvisioningSlideView.SlideListener,
        PhilipsManager.PhilipsConnectionListener {

    /**
     * Readiness of the bridge being paired, shown by PairingSlideView.
     */
    public enum PairingState {
        /**
         * SEARCHING while the bridge is being looked for, NOT_READY when it needs a button press
         * or pairing timed out, and READY once it can be or has been linked.
         */
        SEARCHING, NOT_READY, READY
    }

    /**
     * Wi-Fi credentials posted as JSON to a hub on its setup network.
     */
    public static class ProvisionPacket {
        /**
         * Serialised by Gson as the JSON body; shareWifi sets ssid and pass.
         */
        public String ssid;
        public String pass;
        public String token;
    }

    /**
     * Delay between list-update requests while waiting for a new device.
     */
    public static final long PAIRING_POLL_MS = 5000;
    /**
     * Two minutes from mPairingStarted; the first poll after that ends the wait.
     */
    public static final long PAIRING_TIMEOUT_MS = 120000;

    /**
     * Position in this list, pager position and index in the flow's slide list are the same
     * number.
     */
    public List<ProvisioningSlideView> mSlides = new ArrayList<>();
    public WinkViewPager mViewPager;
    public SlideAdapter mAdapter;
    public TextView mPageIndicator;
    public View mProgressLayout;

    /**
     * Null until the first rememberExistingDevices. Each newly seen key is added here too, so a
     * device is counted only once across list updates.
     */
    public Set<String> mExistingDeviceKeys;
    public List<WinkDevice> mNewDevices = new ArrayList<>();
    /**
     * The unboxing flag from getStarted, passed on to openDevices.
     */
    public boolean mSkippedLutronRemote;
    /**
     * Gate for both mPairingPoll and the ListUpdateEvent handler; clearing it stops the poll at
     * its next run.
     */
    public boolean mWaitingForDevice;
    public long mPairingStarted;
    public String mGEPassword;
    public PairingState mPairingState = PairingState.SEARCHING;
    /**
     * Created with the activity, so poll runnables run on its thread; onDestroy clears every
     * callback on it.
     */
    public Handler mHandler = new Handler();

    /**
     * Stops silently once waiting ended or the activity is gone. Otherwise it checks the timeout,
     * requests updates and reschedules itself. From enterPairingMode the polls land at 5000, 10000
     * … 120000 ms; 120000 is not over the limit, so the timeout fires on the poll at 125000.
     */
    public final Runnable mPairingPoll = new Runnable() {
        @Override
        public void run() {
            if (!mWaitingForDevice || !isPresent()) {
                return;
            }
            if (System.currentTimeMillis() - mPairingStarted > PAIRING_TIMEOUT_MS) {
                onPairingTimeout();
                return;
            }
            EventBus.getDefault().post(new RequestListUpdateEvent(getWatchedTypes()));
            mHandler.postDelayed(this, PAIRING_POLL_MS);
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.provisioning_pager_layout);
        configureActionBar();
        mProgressLayout = findViewById(R.id.progress_layout);
        mPageIndicator = (TextView) findViewById(R.id.page_indicator_label);
        mViewPager = (WinkViewPager) findViewById(R.id.view_pager);
        // Slides move only through the SlideListener calls.
        mViewPager.setAllowedSwipeDirection(WinkViewPager.SwipeDirection.NONE);
        mAdapter = new SlideAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSlideSelected(position);
            }
        });
        super.init();
        if (mLoadProvisioningFlow != null) {
            setProvisioningFlow(mLoadProvisioningFlow);
        }
    }

    @Override
    public void onPause() {
        // Every slide is paused, not only the one shown.
        super.onPause();
        for (ProvisioningSlideView slide : mSlides) {
            slide.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Waiting ends and all pending handler work, including the poll, is dropped so nothing
        // runs against a destroyed activity.
        mWaitingForDevice = false;
        mHandler.removeCallbacksAndMessages(null);
        BlinkupController.getInstance().cancel();
        for (ProvisioningSlideView slide : mSlides) {
            slide.onDestroy();
        }
        // The screen opened next (the linked bridge's lights) may already follow the bridge.
        if (PhilipsManager.getManager(this).mListener == this) {
            PhilipsManager.getManager(this).stop();
        }
        super.onDestroy();
    }

    @Override
    public void setProvisioningFlow(ProvisioningFlow flow) {
        super.setProvisioningFlow(flow);
        mSlides.clear();
        List<FlowSlide> flowSlides = flow.getProvisioningSlides();
        for (int i = 0; i < flowSlides.size(); i++) {
            ProvisioningSlideView slide = ProvisioningSlideView.getSlideView(this, flow, flowSlides.get(i));
            slide.setIndex(i);
            mSlides.add(slide);
        }
        mAdapter.notifyDataSetChanged();
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
        if (!mSlides.isEmpty()) {
            mViewPager.setCurrentItem(0, false);
            // setCurrentItem(0) does not fire onPageSelected for the page already shown.
            onSlideSelected(0);
        }
    }

    public final ProvisioningSlideView getCurrentSlide() {
        // Null when the pager is missing or the list is empty, so callers need no range check.
        int index = mViewPager != null ? mViewPager.getCurrentItem() : -1;
        return index >= 0 && index < mSlides.size() ? mSlides.get(index) : null;
    }

    /**
     * Only the selected slide gets onShow and all others get onHide. The indicator reads e.g.
     * "3/7" for position 2 of seven, and the action bar title is the flow's title for that slide.
     * Every newly selected slide also receives the current configuration device.
     */
    public final void onSlideSelected(int position) {
        for (int i = 0; i < mSlides.size(); i++) {
            if (i == position) {
                mSlides.get(i).onShow();
            } else {
                mSlides.get(i).onHide();
            }
        }
        if (mPageIndicator != null) {
            mPageIndicator.setText((position + 1) + "/" + mSlides.size());
        }
        if (mProvisioningFlow != null && mProduct != null) {
            mActionBar.setTitle(mProduct.processText(mProvisioningFlow.getProvisioningSlideTitle(position)));
        }
        ProvisioningSlideView slide = mSlides.get(position);
        if (slide instanceof PairingSlideView) {
            // Bridge pairing: the slide follows the Philips connection state.
            mPairingState = PairingState.SEARCHING;
            updatePairingSlide((PairingSlideView) slide, false);
            PhilipsManager.getManager(this).start(this, true);
        } else if (slide instanceof KiddeSwitchSlideView) {
            ((KiddeSwitchSlideView) slide).setHub(getRootHub());
        }
        if (mConfigurationDevice != null) {
            passConfigurationDevice(slide, mConfigurationDevice);
        }
    }

    public final void updatePairingSlide(PairingSlideView slide, boolean startOver) {
        // The second argument is true only while the state is SEARCHING.
        slide.setHub(getHub(), PairingState.SEARCHING.equals(mPairingState), startOver, mPairingState);
    }

    /**
     * Hands the configuration device to the slides that show its live state.
     */
    public final void passConfigurationDevice(ProvisioningSlideView slide, WinkDevice device) {
        // GarageDoor is tested first, so a garage door never reaches FanLightSlideView. Any other
        // device goes to a fan light slide, and a Gang goes to the three Tapt slides; other pairs
        // get nothing.
        if (device instanceof GarageDoor) {
            GarageDoor door = (GarageDoor) device;
            if (slide instanceof CalibrationCheckSignalSlideView) {
                ((CalibrationCheckSignalSlideView) slide).setGarageDoor(door);
            } else if (slide instanceof CalibrationLaserOnSlideView) {
                ((CalibrationLaserOnSlideView) slide).setGarageDoor(door);
            } else if (slide instanceof CalibrationLaserOffSlideView) {
                ((CalibrationLaserOffSlideView) slide).setGarageDoor(door);
            } else if (slide instanceof CalibrationTestSlideView) {
                ((CalibrationTestSlideView) slide).setGarageDoor(door);
            }
        } else if (slide instanceof FanLightSlideView) {
            ((FanLightSlideView) slide).setDevice(device);
        } else if (device instanceof Gang) {
            if (slide instanceof TaptSetupSlideView) {
                ((TaptSetupSlideView) slide).setTapt((Gang) device);
            } else if (slide instanceof TaptWhatTurnedSlideView) {
                ((TaptWhatTurnedSlideView) slide).setTapt((Gang) device);
            } else if (slide instanceof TaptLightListSlideView) {
                ((TaptLightListSlideView) slide).setTapt((Gang) device);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        CacheableApiElement element = event.getElement();
        if (mConfigurationDevice != null && element != null && mConfigurationDevice.getKey().equals(element.getKey())) {
            mConfigurationDevice = (WinkDevice) element;
            ProvisioningSlideView slide = getCurrentSlide();
            if (slide != null) {
                passConfigurationDevice(slide, mConfigurationDevice);
            }
        } else if (element instanceof Hub && mHubs.containsKey(element.getKey())) {
            mHubs.put(element.getKey(), (Hub) element);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Updates matter only during a wait that started from a snapshot of existing devices.
        if (!mWaitingForDevice || mExistingDeviceKeys == null) {
            return;
        }
        // Only elements of the watched types are looked at, and keys already in the snapshot are
        // skipped. For example, a snapshot of {a, b} and a list {a, b, c} adds c alone.
        for (CacheableApiElement element : event.getFilteredElements(getWatchedTypes())) {
            if (element instanceof WinkDevice && !mExistingDeviceKeys.contains(element.getKey())) {
                mExistingDeviceKeys.add(element.getKey());
                mNewDevices.add((WinkDevice) element);
            }
        }
        // One new device is enough: waiting and polling stop and the flow jumps ahead to the
        // success slide.
        if (!mNewDevices.isEmpty()) {
            mWaitingForDevice = false;
            mHandler.removeCallbacks(mPairingPoll);
            showNextSlideByType("provisioning_slide_type_success");
        }
    }

    public final List<String> getWatchedTypes() {
        // The product's own list of types to watch, else its single object type, else an empty
        // list when there is no product or type.
        List<String> types = mProduct != null ? mProduct.getObjectTypesToWatch() : null;
        if (types == null || types.isEmpty()) {
            types = new ArrayList<>();
            if (mProduct != null && mProduct.getObjectType() != null) {
                types.add(mProduct.getObjectType());
            }
        }
        return types;
    }

    /**
     * On a pairing slide the timeout only shows NOT_READY there. Anywhere else a dialog offers
     * tryAgain, and cancel just closes it.
     */
    public final void onPairingTimeout() {
        mWaitingForDevice = false;
        ProvisioningSlideView slide = getCurrentSlide();
        if (slide instanceof PairingSlideView) {
            mPairingState = PairingState.NOT_READY;
            updatePairingSlide((PairingSlideView) slide, false);
            return;
        }
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.failure_general);
        builder.setPositiveButton(R.string.try_again, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                tryAgain();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    // SlideNavigationListener

    @Override
    public void showNextSlide() {
        int next = mViewPager.getCurrentItem() + 1;
        // Moving past the last slide ends the flow through getStarted(false) instead of paging.
        if (next >= mSlides.size()) {
            getStarted(false);
        } else {
            mViewPager.setCurrentItem(next, true);
        }
    }

    @Override
    public void jumpToSlide(int index) {
        // Indexes outside the slide list are ignored without any message.
        if (index >= 0 && index < mSlides.size()) {
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void showNextSlideByType(String slideType) {
        List<FlowSlide> flowSlides = mProvisioningFlow != null ? mProvisioningFlow.getProvisioningSlides() : new ArrayList<FlowSlide>();
        // Searches only after the current slide; e.g. from slide 2 with the success type at 5 it
        // jumps to 5, and with none ahead it moves to 3.
        for (int i = mViewPager.getCurrentItem() + 1; i < flowSlides.size(); i++) {
            if (slideType.equals(flowSlides.get(i).slide_type)) {
                jumpToSlide(i);
                return;
            }
        }
        showNextSlide();
    }

    @Override
    public void startOver() {
        // The snapshot is kept; the next pairing call takes a new one.
        mNewDevices.clear();
        mWaitingForDevice = false;
        jumpToSlide(0);
    }

    /**
     * Goes back to the last pairing or connect slide at or before the current one and pairs
     * again.
     */
    @Override
    public void tryAgain() {
        List<FlowSlide> flowSlides = mProvisioningFlow != null ? mProvisioningFlow.getProvisioningSlides() : new ArrayList<FlowSlide>();
        // Math.min keeps the backward search inside the flow's list. When no pairing or
        // connect-only slide is found, the pager stays where it is.
        for (int i = Math.min(mViewPager.getCurrentItem(), flowSlides.size() - 1); i >= 0; i--) {
            FlowSlide slide = flowSlides.get(i);
            if (slide.isPairingSlide() || "provisioning_slide_type_connect_only".equals(slide.slide_type)) {
                jumpToSlide(i);
                break;
            }
        }
        // setCurrentItem has already updated the current item, so this is the slide just jumped
        // to.
        ProvisioningSlideView current = getCurrentSlide();
        if (current instanceof PairingSlideView) {
            mPairingState = PairingState.SEARCHING;
            updatePairingSlide((PairingSlideView) current, false);
            PhilipsManager.getManager(this).start(this, true);
        } else {
            enterPairingMode();
        }
    }

    // SlideListener

    @Override
    public void setSelectedHub(Hub hub) {
        // A null hub is ignored; otherwise it is stored and becomes the hub in use.
        if (hub != null) {
            mHubs.put(hub.getKey(), hub);
            mHubKey = hub.getKey();
        }
    }

    /**
     * Posts the Wi-Fi credentials entered on the wifi slide to the hub, which is the gateway of
     * the setup network the phone has joined.
     */
    @Override
    public void shareWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone's DHCP gateway on the setup network, formatted as a dotted IPv4 address for
        // the URL.
        String host = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
        ProvisionPacket packet = new ProvisionPacket();
        packet.ssid = WinkCoreApplication.getSSID();
        packet.pass = WinkCoreApplication.getPassword();
        try {
            StringEntity entity = new StringEntity(GsonSingle.getInstance().toJson(packet), "UTF-8");
            entity.setContentType("application/json");
            // Success moves on to hub pairing mode and failure goes to the timeout handling.
            // Either result is dropped once the activity is gone.
            new AsyncHttpClient().post(this, "http://" + host + "/", null, entity, "application/json", new BaseResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    if (isPresent()) {
                        enterPairingMode();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (isPresent()) {
                        onPairingTimeout();
                    }
                }
            });
        } catch (Exception e) {
            log.warn("shareWifi", e);
            onPairingTimeout();
        }
    }

    @Override
    public void enterPairingMode() {
        // The snapshot is taken before the hub enters pairing mode, so only devices that appear
        // afterwards count as new.
        rememberExistingDevices();
        mPairingAttempts++;
        enterPairingModeHelper(new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                if (!isPresent()) {
                    return;
                }
                mWaitingForDevice = true;
                mPairingStarted = System.currentTimeMillis();
                // Removing first keeps a single poll chain when pairing is restarted; the first
                // poll comes after PAIRING_POLL_MS.
                mHandler.removeCallbacks(mPairingPoll);
                mHandler.postDelayed(mPairingPoll, PAIRING_POLL_MS);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                if (isPresent()) {
                    onPairingTimeout();
                }
            }
        });
    }

    /**
     * The devices of the watched types already in the cache: the ones that appear beside them
     * later are the new ones.
     */
    public final void rememberExistingDevices() {
        // Built from the app's cache for each watched type, skipping types with no cached list.
        // Clearing mNewDevices drops devices found in an earlier attempt.
        mExistingDeviceKeys = new HashSet<>();
        for (String type : getWatchedTypes()) {
            List<? extends CacheableApiElement> existing = CacheableApiElement.retrieveList(type);
            if (existing != null) {
                for (CacheableApiElement element : existing) {
                    mExistingDeviceKeys.add(element.getKey());
                }
            }
        }
        mNewDevices.clear();
    }

    @Override
    public void exitPairingModeAndShowNextSlide() {
        // Waiting stops before the hub leaves pairing mode, so a late list update no longer counts
        // devices. The update's result is ignored.
        mWaitingForDevice = false;
        Hub hub = getHub();
        if (hub != null) {
            hub.setPairingMode(null);
            hub.update(getApplicationContext(), new WinkDevice.ResponseHandler());
        }
        showNextSlide();
    }

    @Override
    public void getStarted(boolean unboxing) {
        // With no new device the screen just closes; otherwise the new devices are opened.
        mSkippedLutronRemote = unboxing;
        if (mNewDevices.isEmpty()) {
            finish();
        } else {
            openDevices(mNewDevices, mSkippedLutronRemote);
        }
    }

    @Override
    public void showProductSelection() {
        finish();
    }

    /**
     * Flashes the network entered on the wifi slide to the device, with a setup token of the
     * BlinkUp cloud (whose base URL, API key and plan id are the blinkup.url, blinkup.key and
     * blinkup.plan settings). Once the device has claimed the token it is added to the user's
     * devices, and the flow waits for it in the device list as pairing does.
     */
    @Override
    public void startBlinkup() {
        // The snapshot comes first so the flashed device shows up as new once it is listed.
        rememberExistingDevices();
        BlinkupController.getInstance().startBlinkup(this, System.getProperty("blinkup.url"), System.getProperty("blinkup.key"),
                System.getProperty("blinkup.plan"), WinkCoreApplication.getSSID(), WinkCoreApplication.getPassword(),
                new BlinkupController.Listener() {
                    @Override
                    public void onClaimed(String impeeId, String agentUrl) {
                        if (!isPresent()) {
                            return;
                        }
                        WinkDevice.addDevice(getApplicationContext(), agentUrl, impeeId, new WinkDevice.ResponseHandler() {
                            @Override
                            public void onSuccess(WinkDevice device) {
                                // The user's new device goes in the app's cache, where the list update finds it.
                                device.persist(getApplicationContext());
                                if (isPresent()) {
                                    mWaitingForDevice = true;
                                    mPairingStarted = System.currentTimeMillis();
                                    mHandler.removeCallbacks(mPairingPoll);
                                    // Posted at once rather than delayed, since the device is
                                    // already in the cache when polling starts.
                                    mHandler.post(mPairingPoll);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String message) {
                                if (isPresent()) {
                                    showBlinkupError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        if (isPresent()) {
                            showBlinkupError();
                        }
                    }
                });
    }

    /**
     * Try again flashes once more, check settings goes back to the wifi slide, get help opens the
     * product's help.
     */
    public final void showBlinkupError() {
        BlinkUpErrorFragment error = new BlinkUpErrorFragment();
        error.setTryAgainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBlinkup();
            }
        });
        error.setCheckSettingsButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches back from the current slide to the nearest wifi slide; with none, the
                // pager stays where it is.
                List<FlowSlide> flowSlides = mProvisioningFlow.getProvisioningSlides();
                for (int i = Math.min(mViewPager.getCurrentItem(), flowSlides.size() - 1); i >= 0; i--) {
                    if ("provisioning_slide_type_wifi".equals(flowSlides.get(i).slide_type)) {
                        jumpToSlide(i);
                        break;
                    }
                }
            }
        });
        error.setGetHelpButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    launchHelpFragment();
                }
            }
        });
        error.show(getSupportFragmentManager(), "blinkup_error");
    }

    @Override
    public void onThirdPartyAuthFailure() {
        onBackPressed();
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.failure_general);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void onThirdPartyAuthSuccess() {
        onBackPressed();
        // The linked service's devices arrive through the list updates.
        mWaitingForDevice = true;
        // Waiting is set before the snapshot, and both happen on the main thread, so no list
        // update falls between them.
        rememberExistingDevices();
        mPairingStarted = System.currentTimeMillis();
        // The linked services list is refreshed once, then polling for the watched types starts
        // right away.
        EventBus.getDefault().post(new RequestListUpdateEvent("linked_service"));
        mHandler.post(mPairingPoll);
    }

    @Override
    public void setGEPassword(String value) {
        mGEPassword = value;
        // The password is only stored here before the flow moves on.
        showNextSlide();
    }

    @Override
    public void setConfigurationDevice(WinkDevice device) {
        mConfigurationDevice = device;
    }

    @Override
    public WinkDevice getConfigurationDevice() {
        return mConfigurationDevice;
    }

    @Override
    public void startPhilipsPushlinkAuthentication() {
        PhilipsManager.getManager(this).startPushlinkAuthentication();
    }

    @Override
    public void garageStartCalibration() {
        // Sent as a desired-state change; only a failure is acted on, by showing the calibration
        // error dialog.
        updateConfigurationDevice("calibration_enabled", true);
    }

    @Override
    public void garageLaserOn(boolean success) {
        updateConfigurationDevice("laser", success);
    }

    @Override
    public void garageTest(boolean success) {
        // The door is moved to the opposite of where it is: closed opens, open closes.
        if (mConfigurationDevice instanceof GarageDoor) {
            GarageDoor door = (GarageDoor) mConfigurationDevice;
            door.setPosition(success ? 1.0 : 0.0);
            door.update(getApplicationContext(), new WinkDevice.ResponseHandler());
        }
    }

    @Override
    public void garageCalibrationFailure() {
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.failure_general);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Does nothing without a configuration device. Success is not handled, and the new state
     * arrives later as an ObjectUpdateEvent.
     */
    public final void updateConfigurationDevice(String field, Object value) {
        if (mConfigurationDevice != null) {
            mConfigurationDevice.updateDesiredState(getApplicationContext(), field, value, new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable error, String message) {
                    if (isPresent()) {
                        garageCalibrationFailure();
                    }
                }
            });
        }
    }

    @Override
    public void updateKiddeRadioCode(int radioCode) {
        // The code goes to the root hub, and the flow moves on without waiting for the update's
        // result.
        Hub hub = getRootHub();
        if (hub != null) {
            hub.setKiddeRadioCode(radioCode);
            hub.update(getApplicationContext(), new WinkDevice.ResponseHandler());
        }
        showNextSlide();
    }

    @Override
    public void setTaptValues(List<Button> buttons, List<BinarySwitch> binarySwitches) {
        // Every Tapt standard slide gets the same lists, whether or not it is shown.
        for (ProvisioningSlideView slide : mSlides) {
            if (slide instanceof TaptStandardSlideView) {
                ((TaptStandardSlideView) slide).setButtons(buttons);
                ((TaptStandardSlideView) slide).setSwitches(binarySwitches);
            }
        }
    }

    @Override
    public void showNotCalibratedDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.failure_general);
        builder.setPositiveButton(R.string.try_again, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Starts the flow again from its first slide.
                startOver();
            }
        });
        builder.show();
    }

    @Override
    public void setText(String text) {
        mActionBar.setSubTitle(text);
    }

    // PhilipsConnectionListener

    @Override
    public void onConnectionStateChanged(PhilipsManager.ConnectionState connectionState) {
        // Button-press states map to NOT_READY or READY, CONNECTED to READY, and every other state
        // back to SEARCHING.
        switch (connectionState) {
            case NEEDS_BUTTON_PRESS:
                mPairingState = PairingState.NOT_READY;
                break;
            case READY_FOR_BUTTON_PRESS:
                mPairingState = PairingState.READY;
                break;
            case CONNECTED:
                // The bridge is linked: it and its lights are added to the user's devices, where
                // the list updates find them.
                mPairingState = PairingState.READY;
                // Only the first CONNECTED starts a wait; a repeat while waiting, or after devices
                // were found, neither restarts the poll nor adds the bridge again.
                if (!mWaitingForDevice && mNewDevices.isEmpty()) {
                    rememberExistingDevices();
                    mWaitingForDevice = true;
                    mPairingStarted = System.currentTimeMillis();
                    mHandler.removeCallbacks(mPairingPoll);
                    mHandler.post(mPairingPoll);
                    PhilipsManager.getManager(this).upsertHubAndLights();
                }
                break;
            default:
                mPairingState = PairingState.SEARCHING;
                break;
        }
        ProvisioningSlideView slide = getCurrentSlide();
        if (slide instanceof PairingSlideView) {
            // The slide shown is refreshed with the new state, with startOver true for every state
            // except NOT_CONNECTED.
            updatePairingSlide((PairingSlideView) slide, !PhilipsManager.ConnectionState.NOT_CONNECTED.equals(connectionState));
        }
    }

    @Override
    public void onPhilipsDataSetChanged() {
    }

    @Override
    public BaseActivity getActivityContext() {
        return this;
    }

    /**
     * Pager adapter backed by the list of slides.
     */
    public class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSlides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the slide views themselves, so a page matches its object by identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSlides.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed on notify, so a rebuilt slide list replaces the
            // views already in the pager.
            return POSITION_NONE;
        }
    }
}
