/*
 * Keeps one process-wide connection to a Hue bridge through the Hue SDK and reports connection
 * state and data changes to a single registered listener on the main thread. start() either
 * searches for bridges or reconnects to the last saved IP address, and the SDK callbacks then move
 * mConnectionState forward through setState. In a provisioning flow, when
 * LightBulb.isHueRemoteEnabled is false, reaching CONNECTED or a lights-cache update starts an
 * asynchronous chain: upsertHub, fetchUpcIfNeeded, upsertPhilipsBulbs, createPhilipsBulbs. That
 * chain registers the bridge as a hub and its bulbs as devices with the API, and the
 * mUpsertInProgress and mUpsertQueued flags guard it. Data-change notifications are rate-limited
 * per id by postBuffered, and most work is skipped while isPresent() is false.
 */
package com.ralrevik.android.wink.core.external.philips;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHMessageType;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHSoftwareUpdateStatus;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Upc;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.PhilipsLocalHub;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhilipsManager implements PHSDKListener{
    public static final Logger log= LoggerFactory.getLogger(PhilipsManager.class);

    /**
     * Created lazily by getManager and then reused; the Context handed in is not kept, since the
     * constructor ignores it.
     */
    public static PhilipsManager sManager;
    public PHHueSDK mPHHueSDK;
    /**
     * Listener callbacks, dialogs and the upsert chain's first step are posted here so they run on
     * the UI thread, whatever thread the SDK calls back on.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Software-update state last seen in onCacheUpdated; a change from it triggers a data-set
     * notification.
     */
    public PHSoftwareUpdateStatus.PHStateType mSoftwareUpdateState;

    /**
     * getActivityContext supplies the activity used for preferences, API calls and dialogs, and
     * that activity's isPresent() gates most work in this class.
     */
    public interface PhilipsConnectionListener{
        void onConnectionStateChanged(ConnectionState connectionState);
        void onPhilipsDataSetChanged();
        BaseActivity getActivityContext();
    }

    public PhilipsConnectionListener mListener;
    /**
     * Registers this object with the SDK notification manager, so every PHSDKListener callback
     * below reaches this instance.
     */
    public PhilipsManager(Context context){
        mPHHueSDK = PHHueSDK.create();
        mPHHueSDK.setDeviceName("Wink");
        mPHHueSDK.getNotificationManager().registerSDKListener(this);


    }

    public static PhilipsManager getManager(Context context){
        if (sManager == null){
            sManager = new PhilipsManager(context);
        }
        return sManager;
    }

    public ConnectionState mConnectionState = ConnectionState.NOT_CONNECTED;
    /**
     * A typical provisioning path runs NOT_CONNECTED, SEARCHING, CHOOSING_ACCESS_POINT when
     * several bridges answer, CONNECTING, NEEDS_BUTTON_PRESS, READY_FOR_BUTTON_PRESS, then
     * CONNECTED.
     */
    public enum ConnectionState{
        NOT_CONNECTED,
        SEARCHING,
        CHOOSING_ACCESS_POINT,
        CONNECTING,
        NEEDS_BUTTON_PRESS,
        READY_FOR_BUTTON_PRESS,
        CONNECTED;
    }

    /**
     * Decides whether found bridges are offered to the user or matched against saved hubs, and
     * whether the upsert chain may start.
     */
    public boolean mIsProvisioningFlow;

    /**
     * Only NOT_CONNECTED starts a search or reconnect; in any other state the call just swaps in
     * the new listener and reposts the current state so it catches up.
     */
    public synchronized void start(PhilipsConnectionListener listener, boolean isProvisioningFlow){
        mIsProvisioningFlow = isProvisioningFlow;
        mListener = listener;
        switch (mConnectionState){
            case NOT_CONNECTED:
                // A provisioning flow always searches; otherwise a saved, non-empty IP lets it
                // skip discovery and connect directly.
                if (isProvisioningFlow || StringUtil.isNullOrEmpty(PhilipsSharedPreferences.getLastConnectedIPAddress(
                        listener.getActivityContext()))) {
                    searchForBridges();
                } else {
                    connectToLastKnownAccessPoint();
                }
                break;
        }
        postConnectionState();
    }

    public final boolean isPresent(){
        return mListener != null && mListener.getActivityContext() != null && mListener.getActivityContext().isPresent();
    }

    /**
     * Relies on mAccessPointAuthenticationRequired having been set by onAuthenticationRequired, so
     * it belongs after that callback.
     */
    public void startPushlinkAuthentication() {
        setState(ConnectionState.READY_FOR_BUTTON_PRESS);
        mPHHueSDK.startPushlinkAuthentication(mAccessPointAuthenticationRequired);
    }

    /**
     * Hub id and UPC are cleared so the next upsert chain looks them up again; heartbeat is
     * disabled before disconnecting so the SDK stops polling this bridge.
     */
    public void stop(){
        mPhilipHubId = null;
        mPhilipsUpc = null;
        PHBridge bridge = mPHHueSDK.getSelectedBridge();

        if (bridge != null){
            setState(ConnectionState.NOT_CONNECTED);
            if (mPHHueSDK.isHeartbeatEnabled(bridge)) {
                mPHHueSDK.disableHeartbeat(bridge);
            }
            mPHHueSDK.disconnect(bridge);
        } else {
            setState(ConnectionState.NOT_CONNECTED);
        }
        mListener = null;
    }

    /**
     * At most one upsert chain runs at a time; a request arriving during one sets mUpsertQueued,
     * and onFinishedUpsertingHubAndLights then starts one more run.
     */
    public boolean mUpsertQueued;
    public boolean mUpsertInProgress;

    public PHAccessPoint mAccessPointAuthenticationRequired;

    @Override
    public void onCacheUpdated(List<Integer>cacheNotification, PHBridge bridge) {
        if (cacheNotification.contains(PHMessageType.LIGHTS_CACHE_UPDATED)){
            if (isPresent() && !LightBulb.isHueRemoteEnabled(mListener.getActivityContext()) && mIsProvisioningFlow) {
                // Lights have come in. At this point we want to fetch the hub so that we can add it if necessary.
                upsertHubAndLights();
            } else {
                onPhilipsDataSetChanged();
            }
        }

        PHSoftwareUpdateStatus.PHStateType softwareStatus = bridge.getResourceCache().getBridgeConfiguration().getSoftwareStatus().getState();
        if (mSoftwareUpdateState == null || mSoftwareUpdateState != softwareStatus) {
            onPhilipsDataSetChanged();
        }

        mSoftwareUpdateState = softwareStatus;
        mPHHueSDK.setSelectedBridge(bridge);
    }

    /**
     * Every branch of the upsert chain, success or failure, ends here; it releases the in-progress
     * flag before starting any queued run so that run is not itself queued.
     */
    public final void onFinishedUpsertingHubAndLights(){
        mUpsertInProgress = false;
        onPhilipsDataSetChanged();
        if (mUpsertQueued){
            mUpsertQueued = false;
            upsertHubAndLights();
        }
    }

    /**
     * Fetched once by fetchUpcIfNeeded and reused by later chains until stop clears it.
     */
    public Upc mPhilipsUpc;

    /**
     * Replaces entries of the given list in place, so the caller's list is changed and returned:
     * each LightBulb whose manufacturer id matches a bridge light becomes that light merged with
     * it. When not connected, getLights is empty and the list comes back unchanged.
     */
    public List<CacheableApiElement> getMergedLights(List<CacheableApiElement> apiElements){
        List<PhilipsLightBulb> philipsLightBulbs = getLights();
        for (int i = 0; i < apiElements.size(); i++){
            CacheableApiElement apiElement = apiElements.get(i);
            if (apiElement instanceof LightBulb){
                LightBulb lightBulb = (LightBulb)apiElement;
                for (PhilipsLightBulb philipsLightBulb : philipsLightBulbs){
                    if (philipsLightBulb.getManufacturerId().equals(lightBulb.getManufacturerId())){
                        apiElements.set(i, philipsLightBulb.mergeBulb(lightBulb));
                    }
                }
            }
        }

        return apiElements;
    }

    /**
     * The reverse direction: starts from a fresh list of bridge lights and swaps each for its
     * merge with a matching API bulb, leaving unmatched lights as they are; the cast throws if
     * mergeBulb returns anything other than a PhilipsLightBulb.
     */
    public List<PhilipsLightBulb> getMergedPhilipsLights(Collection<? extends CacheableApiElement> apiElements){
        List<PhilipsLightBulb> philipsLightBulbs = getLights();
        for (int i = 0; i < philipsLightBulbs.size(); i++){
            PhilipsLightBulb philipsLightBulb = philipsLightBulbs.get(i);
            for (CacheableApiElement apiElement : apiElements){
                if (apiElement instanceof LightBulb){
                    LightBulb lightBulb = (LightBulb)apiElement;
                    if (philipsLightBulb.getManufacturerId().equals(lightBulb.getManufacturerId())){
                        philipsLightBulbs.set(i, (PhilipsLightBulb)philipsLightBulb.mergeBulb(lightBulb));
                    }
                }
            }
        }

        return philipsLightBulbs;
    }

    public PHBridge getBridge() {
        return mPHHueSDK.getSelectedBridge();
    }

    public ConnectionState getConnectionState(){
        return mConnectionState;
    }

    /**
     * Both maps are keyed by the postBuffered id: the time of the last immediate post, and the one
     * runnable waiting for its delayed retry.
     */
    public HashMap<String, Long> mLastRunAt = new HashMap<>();
    public HashMap<String, Runnable> mQueuedRunnables = new HashMap<>();

    /**
     * Post a runnable with an id. If a runnable with the same id was posted in the last 1000 ms, delay this runnable.
     */
    public final void postBuffered(final String id, final Runnable runnable){
        // Example: last run at 10,000 ms and now 10,400: oneSecondAgo is 9,400, so the runnable is
        // delayed 10,000 − 9,400 = 600 ms, to 11,000. The retry then finds lastRunAt ≤
        // oneSecondAgo and posts it. Further calls while one is waiting are dropped, and the first
        // queued runnable is the one that runs.
        final long now = (new Date()).getTime();
        final long oneSecondAgo = now - 1000;
        final Long lastRunAt = mLastRunAt.get(id);
        if (lastRunAt == null || lastRunAt <= oneSecondAgo) {
            mLastRunAt.put(id, now);
            mQueuedRunnables.remove(id);
            mMainHandler.post(runnable);
        } else {
            if (mQueuedRunnables.get(id) == null){
                mQueuedRunnables.put(id, runnable);
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postBuffered(id, runnable);
                    }
                }, lastRunAt - oneSecondAgo);
            }
        }
    }

    /**
     * The runnable reads mConnectionState when it runs, not when it was posted, so quick
     * successive setState calls may each report the latest state.
     */
    public final void postConnectionState(){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConnectionStateChanged(mConnectionState);
                    if (mConnectionState == ConnectionState.CONNECTED){
                        onPhilipsDataSetChanged();
                    }
                }
            }
        });
    }

    public final void onPhilipsDataSetChanged(){
        postBuffered("onPhilipsDataSetChanged", new Runnable() {
            @Override
            public void run() {
                if (mListener != null){
                    mListener.onPhilipsDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBridgeConnected(PHBridge bridge, String username) {
        if (isPresent()) {
            setState(ConnectionState.CONNECTED);
            final String macAddress = bridge.getResourceCache().getBridgeConfiguration().getMacAddress();
            APIService.getAPIService().putLocalHub(new PhilipsLocalHub(macAddress));


            mPHHueSDK.setSelectedBridge(bridge);
            mPHHueSDK.enableHeartbeat(bridge, 10000L);
            mPHHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
            PhilipsSharedPreferences.setLastConnectedIPAddress(mListener.getActivityContext(), bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
            PhilipsSharedPreferences.setUsername(mListener.getActivityContext(), username);
        }
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        mAccessPointAuthenticationRequired = accessPoint;
        setState(ConnectionState.NEEDS_BUTTON_PRESS);
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
        if (mConnectionState == ConnectionState.SEARCHING && accessPoints.size() > 0){
            if (mIsProvisioningFlow) {
                if (accessPoints.size() == 1) {
                    connectToAccessPoint(accessPoints.get(0));
                } else if (mConnectionState != ConnectionState.CHOOSING_ACCESS_POINT) {
                    promptToChooseAccessPoint(accessPoints);
                }
            } else {
                if (isPresent()) {
                    List<Hub> hubs = Hub.retrieveHubsByModels(Collections.singletonList("philips_hub"));
                    if (hubs != null){
                        for (Hub hub : hubs){
                            for (PHAccessPoint accessPoint : accessPoints){
                                if (accessPoint.getMacAddress().equalsIgnoreCase(hub.getManufacturerId())){
                                    connectToAccessPoint(accessPoint);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int code, final String message) {
        if (code == 46) {
            setState(ConnectionState.NOT_CONNECTED);
            searchForBridges();
        } else if (code == 1157) {
            stop();
        } else if (code == 1158) {
            setState(ConnectionState.NEEDS_BUTTON_PRESS);
        }
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {

    }

    @Override
    public void onConnectionLost(PHAccessPoint accessPoint) {
        setState(ConnectionState.NOT_CONNECTED);

        String macAddress = accessPoint.getMacAddress();
        APIService.getAPIService().removeLocalHub(macAddress);

        onPhilipsDataSetChanged();
        if (!mPHHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
            mPHHueSDK.getDisconnectedAccessPoint().add(accessPoint);
        }
    }

    @Override
    public void onConnectionResumed(PHBridge bridge) {
        setState(ConnectionState.CONNECTED);
        mPHHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());

        for (int i = 0; i < mPHHueSDK.getDisconnectedAccessPoint().size(); i++) {
            if (mPHHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                mPHHueSDK.getDisconnectedAccessPoint().remove(i);
            }
        }
    }

    /**
     * The access point carries only the saved IP; connectToAccessPoint adds the saved username.
     */
    public final void connectToLastKnownAccessPoint(){
        if (isPresent()){
            PHAccessPoint accessPoint = new PHAccessPoint();
            accessPoint.setIpAddress(PhilipsSharedPreferences.getLastConnectedIPAddress(mListener.getActivityContext()));
            connectToAccessPoint(accessPoint);
        }
    }

    /**
     * Sets CONNECTING before connecting; the outcome arrives later through onBridgeConnected or
     * onAuthenticationRequired, and only a synchronous PHHueException falls back to NOT_CONNECTED.
     */
    public final void connectToAccessPoint(PHAccessPoint accessPoint){

        if (isPresent()){
            setState(ConnectionState.CONNECTING);

            if (mListener != null){
                // The username is null when none has been saved.
                accessPoint.setUsername(PhilipsSharedPreferences.getUsername(mListener.getActivityContext()));
            }

            PHBridge bridge = mPHHueSDK.getSelectedBridge();
            if (bridge != null){
                if (bridge.getResourceCache().getBridgeConfiguration(). getIpAddress() !=null){

                    //There is a previous connection
                    // it needs to be disabled
                    mPHHueSDK.disableHeartbeat(bridge);
                    mPHHueSDK.disconnect(bridge);
                }
            }

            try {
                mPHHueSDK.connect(accessPoint);
            } catch (PHHueException e) {
                setState(ConnectionState.NOT_CONNECTED);
            }

        }
    }

    /**
     * Each row shows the IP and MAC on two lines, with empty text for a missing part; the tapped
     * row index picks the access point to connect to. Cancelling does nothing, so the state stays
     * CHOOSING_ACCESS_POINT.
     */
    public final void promptToChooseAccessPoint(final List<PHAccessPoint> accessPoints){
        setState(ConnectionState.CHOOSING_ACCESS_POINT);
        if (isPresent()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayAdapter<String> hubAdapter = new ArrayAdapter<String>(mListener.getActivityContext(), android.R.layout.simple_list_item_1) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            return super.getView(position, convertView, parent);
                        }
                    };

                    for (PHAccessPoint accessPoint : accessPoints) {
                        if (accessPoint != null) {
                            String ipAddress = accessPoint.getIpAddress() == null ? "" : accessPoint.getIpAddress();
                            String macAddress = accessPoint.getMacAddress() == null ? "" : accessPoint.getMacAddress();
                            hubAdapter.add(ipAddress + "\n" + macAddress);
                        }
                    }

                    WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(mListener.getActivityContext());
                    dialogBuilder.setMessage(0);
                    dialogBuilder.setTitle("Choose a bridge below");

                    dialogBuilder.setAdapter(hubAdapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            connectToAccessPoint(accessPoints.get(i));
                            materialDialog.dismiss();
                        }
                    });

                    dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });

                    // Checked again because the activity may have gone away between posting and
                    // running.
                    if (isPresent()) {
                        dialogBuilder.show();
                    }
                }
            });
        }
    }

    public final void searchForBridges(){
        // SEARCHING must be set before the search starts, because onAccessPointsFound ignores
        // results in any other state.
        setState(ConnectionState.SEARCHING);
        PHBridgeSearchManager sm = (PHBridgeSearchManager)mPHHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
        sm.search(true, true);
    }

    /**
     * The comparison reads the old mConnectionState, so it must run before the assignment; the
     * chain starts only on a change into CONNECTED, not on a repeated CONNECTED.
     */
    public final void setState(ConnectionState state){
        if (isPresent() && !LightBulb.isHueRemoteEnabled(mListener.getActivityContext()) && mIsProvisioningFlow) {
            if (state != mConnectionState){
                if (state == ConnectionState.CONNECTED){
                    upsertHubAndLights();
                }
            }
        }
        mConnectionState = state;
        postConnectionState();
    }

    /**
     * Server id of the hub, attached to each created bulb as hub_id and passed into every
     * PhilipsLightBulb that getLights builds.
     */
    public String mPhilipHubId;

    /**
     * Known only after onAuthenticationRequired has stored an access point; null before that.
     */
    public String getMacAddress() {
        if (mAccessPointAuthenticationRequired != null) {
            return mAccessPointAuthenticationRequired.getMacAddress();
        }
        return null;
    }


    /**
     * Builds a new list on each call, empty unless CONNECTED with a selected bridge; each cached
     * light is wrapped with the bridge and the current hub id.
     */
    public List<PhilipsLightBulb> getLights(){
        List<PhilipsLightBulb> philipsLightBulbs = new ArrayList<>();
        if (mPHHueSDK != null && mConnectionState == ConnectionState.CONNECTED){
            PHBridge bridge = mPHHueSDK.getSelectedBridge();
            if (bridge != null) {
                List<PHLight> lights = bridge.getResourceCache().getAllLights();
                if (lights != null) {
                    for (PHLight light : lights) {
                        philipsLightBulbs.add(new PhilipsLightBulb(light, bridge, mPhilipHubId));
                    }
                }
            }
        }
        return philipsLightBulbs;
    }

    /**
     * The bridge MAC serves as the hub's manufacturer id, the same key upsertHub uses to find an
     * existing hub. On success the chain continues to fetchUpcIfNeeded; on failure, or when no
     * activity is present, it ends.
     */
    public final void createHub() {
        final Hub hub = new Hub();
        hub.setManufacturerId(getBridge().getResourceCache().getBridgeConfiguration().getMacAddress());
        hub.setDeviceManufacturer("philips");
        hub.setModel("philips_hub");


        if (PhilipsManager.this.isPresent()){
            hub.add(mListener.getActivityContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    if (PhilipsManager.this.isPresent()) {
                        device.persist(mListener.getActivityContext());
                        mPhilipHubId = device.getId();
                        fetchUpcIfNeeded();
                    } else {
                        onFinishedUpsertingHubAndLights();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorMessage) {
                    onFinishedUpsertingHubAndLights();
                }
            });
        }

    }

    /**
     * First step of the chain. A known hub id skips straight to the UPC; otherwise an existing
     * local hub with this MAC is reused, or a new one is created. A missing bridge or resource
     * cache ends the chain.
     */
    public final void upsertHub(){
        if (mPhilipHubId == null && isPresent()) {
            if (getBridge() != null){
                if (getBridge().getResourceCache() != null){

                    CacheableApiElement localHub = Hub.retrieveByManufacturerId("philips" , getBridge().getResourceCache().getBridgeConfiguration().getMacAddress());
                    if (localHub == null) {
                        createHub();
                    } else {
                        mPhilipHubId = localHub.getId();
                        fetchUpcIfNeeded();
                    }


                } else {
                    onFinishedUpsertingHubAndLights();
                }
            } else {
                onFinishedUpsertingHubAndLights();
            }
        } else {
            fetchUpcIfNeeded();
        }
    }

    /**
     * The chain continues from onFinish rather than onSuccess; when the fetch brings no UPC,
     * mPhilipsUpc stays null and bulbs are sent without upc_id.
     */
    public final void fetchUpcIfNeeded(){
        if (mPhilipsUpc == null && isPresent()) {
            Upc.fetchByCode(mListener.getActivityContext(), Product.PHILIPS_UPCS[0], new CacheableApiElement.ResponseHandler(){
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (PhilipsManager.this.isPresent()) {
                        upsertPhilipsBulbs();
                    } else {
                        onFinishedUpsertingHubAndLights();
                    }
                }
                @Override
                public void onSuccess(CacheableApiElement response) {
                    mPhilipsUpc = (Upc) response;
                }
            });
        } else {
            upsertPhilipsBulbs();
        }
    }

    /**
     * Only bridge lights that are unknown or hidden on the server are sent. Example: bridge lights
     * A, B and C, with A stored and visible and B stored but hidden: B (merged with its stored
     * data and unhidden) and C are created, and A is left alone. When several stored bulbs share a
     * manufacturer id, the last one wins in lightMap.
     */
    public final void upsertPhilipsBulbs(){
        if (isPresent()){
            List<LightBulb> existingDbLights = LightBulb.retrieveDevices();

            final HashMap<String, LightBulb> lightMap = new HashMap<>();
            for (LightBulb l: existingDbLights){
                lightMap.put(l.getManufacturerId(), l);
            }
            ArrayList<LightBulb>philipsBulbsNeedPutting = new ArrayList<>();

            for (PhilipsLightBulb philipsLightBulb : getLights()){
                LightBulb existingBulb = lightMap.get(philipsLightBulb.getManufacturerId());
                if (existingBulb == null || existingBulb.getHiddenAt() != null) {
                    if (existingBulb != null) {
                        philipsLightBulb.mergeBulb(existingBulb);
                    }
                    philipsLightBulb.setHiddenAt(null);
                    philipsLightBulb.hub_id = mPhilipHubId;
                    if (mPhilipsUpc != null){
                        philipsLightBulb.upc_id = mPhilipsUpc.getId();
                    }
                    philipsBulbsNeedPutting.add(philipsLightBulb);
                }
            }

            if (philipsBulbsNeedPutting.size() > 0){
                createPhilipsBulbs(philipsBulbsNeedPutting);
            } else {
                onFinishedUpsertingHubAndLights();
            }

        } else {
            onFinishedUpsertingHubAndLights();
        }

    }

    /**
     * Entry point of the chain; posting the first step puts the chain's start on the UI thread.
     */
    public final void upsertHubAndLights(){
        if (!mUpsertInProgress) {
            mUpsertInProgress = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PhilipsManager.this.isPresent()) {
                        upsertHub();
                    } else {
                        onFinishedUpsertingHubAndLights();
                    }
                }
            });
        } else {
            mUpsertQueued = true;
        }
    }

    /**
     * One shared handler counts requests: onStart adds one, each reply subtracts one. Example with
     * two started requests: the count goes 2, 1, 0, and the chain finishes on the second success.
     * A failure finishes at once and sets mFailed, so a later success reaching zero does not
     * finish a second time.
     */
    public final void createPhilipsBulbs(List<LightBulb> bulbs) {
        WinkDevice.ResponseHandler responseHandler = new WinkDevice.ResponseHandler() {
            int mNumRequests = 0;
            boolean mFailed = false;

            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                log.error("add light onFailure");
                mNumRequests--;
                mFailed = true;
                onFinishedUpsertingHubAndLights();
            }

            @Override
            public void onSuccess(WinkDevice device) {
                mNumRequests--;
                if (PhilipsManager.this.isPresent()){
                    LightBulb lightBulb = (LightBulb)device;
                    lightBulb.persist(mListener.getActivityContext());
                    if (mNumRequests == 0 && !mFailed){
                        mUpsertInProgress = false;
                        onFinishedUpsertingHubAndLights();
                    }
                } else {
                    onFinishedUpsertingHubAndLights();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mNumRequests++;
            }
        };

        if (PhilipsManager.this.isPresent()){
            for (LightBulb bulb : bulbs){
                bulb.add(mListener.getActivityContext(), responseHandler);
            }
        }
    }

}
