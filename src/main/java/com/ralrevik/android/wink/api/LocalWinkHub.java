/*
 * Represents one hub reachable on the local network and controls its devices directly rather than
 * through the cloud service. resolve builds or reuses an instance from a discovered gateway, using
 * a hub-scoped token from getLocalToken. subscribe then chains fetchProperties, fetchDevices and
 * listenForUpdates; the last of these reads an event stream on its own HandlerThread and merges
 * each device reading into the shared APIService cache. updateState and activateGroup send
 * commands by PUT, and callers check first with hasLocalControl and isValidState, which read the
 * LocalHubData loaded by fetchProperties. The static provision, checkProvisionStatus and
 * getHubStatus methods handle first-time setup; they share sCheckForStatus under mLock and report
 * results through the default EventBus.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.collection.SimpleArrayMap;

import wink.http.AcceptAllHostnameVerifier;

import com.google.common.base.Splitter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.HubFoundEvent;
import com.ralrevik.android.wink.api.events.HubNeedsInternet;
import com.ralrevik.android.wink.api.local.LocalGateway;
import com.ralrevik.android.wink.api.local.LocalHub;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A group of attached devices combined with an API for controlling them.
 */
public class LocalWinkHub extends CacheableApiElement implements LocalHub {

    /**
     * events about the status of local control provisioning
     */
    public static enum LocalProvEvent { SUCCESS, TIMEOUT }

    /**
     * posted when the connectivity with the hub over local control changes
     */
    public static class LocalControlConnectionEvent {
        public LocalWinkHub mHub;
        public boolean mIsConnected;

        public LocalControlConnectionEvent(LocalWinkHub hub, boolean isConnected) {
            mHub = hub;
            mIsConnected = isConnected;
        }
    }

    /**
     * Notified when a local hub has been resolved
     */
    public static interface ResolutionListener {
        void resolvedHub(LocalWinkHub hub);
    }

    /**
     * One logger serves every instance and the static setup helpers.
     */
    public static final Logger log = LoggerFactory.getLogger(LocalWinkHub.class);

    /**
     * Stays null until fetchProperties succeeds or receives a 404. While it is null,
     * hasLocalControl and isValidState both return false.
     */
    private LocalHubData mHubData;

    /**
     * Base URL with no trailing slash, so that paths such as "/devices" can be appended directly.
     * resolve may replace it when a cached hub is found at a new gateway URL.
     */
    private String mUrl;
    private String mVersion;
    /**
     * getAuthHeader and listenForUpdates read the access token when each request is made, so a
     * token stored by setOAuth applies to later requests only.
     */
    private OAuth mOAuth;
    /**
     * Cloud hub id taken from hub.getId() and used with Hub.retrieve. It differs from object_id,
     * which holds the local id passed to the constructor.
     */
    private String mId;
    private String mKeyHash;

    public transient HandlerThread mWorker;
    /**
     * Volatile because the worker thread compares it with the handler it captured, to learn
     * whether a newer listenForUpdates call has replaced it.
     */
    public transient volatile Handler mWorkerHandler;
    /**
     * Created lazily by getClient, with a 10-second timeout.
     */
    public transient AsyncHttpClient mClient;
    /**
     * Counts token refreshes triggered by 401 or 403 responses in fetchDevices. Once it exceeds 2,
     * a successful refresh no longer calls the fetch listener.
     */
    public transient int mRefreshTokenCount = 0;
    public transient String mHubName;

    /**
     * whether the provisioning status is still being polled
     */
    public static volatile boolean sCheckForStatus = true;

    /**
     * guards mIsConnected and updates of sCheckForStatus
     */
    public static final Object mLock = new Object();
    /**
     * In this class it is read and written only through isConnected and setConnected, under mLock.
     * mLock is static, so every hub instance shares it.
     */
    public transient boolean mIsConnected;

    public LocalWinkHub(String serviceUrl, String objectId, OAuth oauth, Hub hub) {
        if (serviceUrl.endsWith("/")) {
            this.mUrl = serviceUrl.substring(0, serviceUrl.length()-1);
        } else {
            this.mUrl = serviceUrl;
        }
        this.mId = hub.getId();
        this.object_id = objectId;
        this.mOAuth = oauth;

        // Read from the hub's display property and exposed through getKeyHash.
        mKeyHash = hub.getDisplayStringValue("local_control_public_key_hash");
        mHubName = hub.getName();
        log.debug("LocalWinkHub: {}, {} ({})", hub.getName(), mUrl, mId);
    }

    /**
     * Sends a GET with no auth header. Only a failure with status 401 has any effect: it clears
     * sCheckForStatus, which stops the polling loop in provision and keeps its timer from posting
     * TIMEOUT, and then posts SUCCESS. Every other response is only logged.
     */
    public static void checkProvisionStatus(final String url) {

        RestManager.get(WinkAPI.getContext(), url, null, new BaseResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);

                log.debug("checkProvisionStatus onFailure " + statusCode);
                if (statusCode == 401) {
                    // a 401 from the hub is taken as the sign that the provisioning succeeded
                    synchronized (mLock) {
                        sCheckForStatus = false;
                    }
                    // Posted after the lock is released, so event subscribers run without holding
                    // mLock.
                    EventBus.getDefault().post(LocalProvEvent.SUCCESS);
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                log.debug("checkProvisionStatus response " + response);
            }
        });
    }

    /**
     * Resolves the hub by id and then the device in its attached-device map. Returns null when the
     * hub is unknown or the map has no entry for deviceId.
     */
    public static WinkObjectReference getAPIReference(String hubId, String deviceId) {
        Hub hub = Hub.retrieve(hubId);
        if (hub != null) {
            Map<String, WinkObjectReference> iwoMap = hub.retrieveAttachedDevices();
            WinkObjectReference ref = iwoMap.get(deviceId);
            return ref;
        }
        return null;
    }

    /**
     * Sends one PUT to /hub_group carrying the local ids of the group and a single desired state.
     * Devices with no master local id are dropped from the id list. Each lifecycle callback is
     * forwarded to responseHandler when it is not null, and on success the original group list is
     * passed back.
     */
    @Override
    public void activateGroup(Context context, List<WinkDevice> group, ObjectState desiredState, String nonce, final LocalHub.LocalGroupResponseHandler responseHandler) {
        LocalActivation localActivation = new LocalActivation();
        localActivation.local_id_array = getLocalIds(group);
        localActivation.desired_state = desiredState;

        String url = getUrl() + "/hub_group";
        log.debug("Group has local control, send to hub + " + url);

        // The only per-request header is the bearer auth header; the shared headers are set on the
        // client by getClient.
        Header[] headers = new Header[1];
        headers[0] = getAuthHeader();
        RestManager.put(getClient(), context, url, headers, localActivation, nonce, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(group);
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (responseHandler != null) {
                    responseHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (responseHandler != null) {
                    responseHandler.onFailure(error, content);
                }
            }
        });
    }

    /**
     * The flag is cleared only when currently connected, so the debug event is not posted twice.
     * Clearing it also makes the listenForUpdates loop exit at its next check, which can wait
     * until the next line arrives or the 10-second read timeout passes. The hub is removed from
     * APIService in either case.
     */
    @Override
    public void disconnect() {
        if (isConnected()) {
            log.debug("disconnect: url:{}", mUrl);
            setConnected(false);
        }

        // remove this hub from the API service's local hubs
        APIService.getAPIService().removeLocalHub(this);
    }

    /**
     * asynchronously get attached device states and the current desired state
     */
    public final void fetchDevices(final Callback<Boolean> listener) {
        // Makes a GET to /devices with the per-hub client. A 401 or 403 is treated as a rejected
        // token: a fresh local token is requested and stored, and the listener receives true so
        // the caller can retry. Any other failure gives false.
        String url = getUrl() + "/devices";
        Header[] headers = new Header[1];
        headers[0] = getAuthHeader();
        BaseResponseHandler handler = new ListResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);

                // Before refreshing, a HubNeedsInternet event is posted if the cloud reports the
                // hub has no connection, so the user learns why the token was rejected.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN) {

                    // tell the user when the hub itself is offline
                    Hub hub = Hub.retrieve(mId);
                    if (hub != null && !hub.hasConnection(WinkAPI.getContext())) {
                        log.debug("fetchDevices: onFailure: OFFLINE: statusCode:{}, hub:{}", statusCode, hub.getName());
                        EventBus.getDefault().post(new HubNeedsInternet(hub));
                    }

                    mRefreshTokenCount++;
                    LocalWinkHub.getLocalToken(LocalWinkHub.this.getId(), new OAuth.ResponseHandler() {
                        @Override
                        public void onSuccess(OAuth value) {
                            log.debug("fetchDevices: onFailure: TOKEN REFRESH: {}", value.getAccess_token());
                            LocalWinkHub.this.setOAuth(value);
                            // The counter starts at 0, so the first and second refreshes report
                            // true. On the third refresh the count is 3 and the listener is not
                            // called at all, which ends the retry chain.
                            if (mRefreshTokenCount > 2) {
                            // stop retrying after repeated token refreshes
                            } else {
                                listener.update(true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String reason) {
                            log.debug("fetchDevices: onFailure: TOKEN REFRESH FAILED");
                            listener.update(false);
                        }
                    });

                } else {
                    log.debug("fetchDevices: onFailure: statusCode:{}", statusCode);
                    listener.update(false);
                }
            }

            @Override
            public void onSuccess(CacheableApiElement[] items) {
                if (log.isTraceEnabled()) {
                    log.trace("fetchDevices: onSuccess: {}", GsonSingle.getInstance().toJson(items));
                }

                // If the hub is no longer known, this returns without calling the listener, so
                // anything chained on the callback does not run.
                Hub hub = Hub.retrieve(mId);
                if (hub == null) {
                    return;
                }
                Map<String, WinkObjectReference> iwoMap = hub.retrieveAttachedDevices();
                for (CacheableApiElement item : items) {
                    if (item == null) {
                        continue;
                    }
                    // Returned items are matched to cached devices by id through the hub's
                    // attached-device map. Items with no reference or no cached object are skipped
                    // silently.
                    WinkObjectReference ref = iwoMap.get(item.getId());
                    if (ref != null) {
                        Object obj = APIService.getAPIService().retrieve(ref);
                        if (obj != null) {
                            // The casts require the cached object to be an ObjectWithState and the
                            // returned item to be a WinkDevice. The desired state is copied before
                            // the reading is merged, and then the update is published with source
                            // HUBNUB.
                            ObjectWithState updatedDevice = (ObjectWithState)obj;
                            updatedDevice.setDesiredState(((WinkDevice) item).getDesiredState());
                            updatedDevice.mergeReading((ObjectWithState) item);
                            APIService.getAPIService().updateElement(updatedDevice, APIService.Source.HUBNUB, true);
                        }
                    }
                }
                listener.update(true);
            }
        };
        // Background refresh, so no progress indicator is shown.
        handler.setShowProgress(false);
        RestManager.get(getClient(), WinkAPI.getContext(), url, headers, handler);
    }

    /**
     * asynchronously get "me" properties
     */
    public final void fetchProperties(final Callback<Boolean> listener) {
        // Makes a GET to /hubs/me and stores the parsed LocalHubData. A 404 falls back to
        // getDefaultLocalHubData and still reports true. Any other failure reports false and
        // leaves mHubData unchanged.
        String url = getUrl() + "/hubs/me";
        Header[] headers = new Header[1];
        headers[0] = getAuthHeader();
        BaseResponseHandler handler = new BaseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                log.trace("fetchProperties: onSuccess: {}", content);
                mHubData = GsonSingle.getInstance().fromJson(content, LocalHubData.class);
                listener.update(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);
                if (statusCode == HttpStatus.SC_NOT_FOUND) {

                    /* The local hub doesn't support the required method to get config,
                     so a default config is used. */
                    mHubData = getDefaultLocalHubData();

                    log.trace("fetchProperties: 404 NOT_FOUND: using default config");

                    listener.update(true);
                } else {
                    listener.update(false);
                }
            }
        };
        handler.setShowProgress(false);
        // Unlike fetchDevices, this call does not pass the per-hub client, so it does not get that
        // client's 10-second timeout.
        RestManager.get(WinkAPI.getContext(), url, headers, handler);
    }

    public String getAPIId() {
        return mId;
    }

    public Header getAuthHeader() {
        return mOAuth.getHeader();
    }

    public final AsyncHttpClient getClient() {
        // The null check is not synchronized, so two threads calling it at once could each create
        // a client.
        if (mClient == null) {
            mClient = new AsyncHttpClient();
            RestManager.setClientHeaders(WinkAPI.getContext(), mClient);
            mClient.setTimeout(10000);
        }
        return mClient;
    }

    /**
     * Default capabilities: only "light_bulbs" and "binary_switches" pass hasLocalControl, and
     * only the eight listed attributes pass isValidState. For example, a state containing "opened"
     * would be rejected.
     */
    public final LocalHubData getDefaultLocalHubData() {
        LocalHubData data = new LocalHubData();
        data.model_name = "unknown";
        data.lci_server_version = "1.0";
        data.supported_devices = Arrays.asList("light_bulbs", "binary_switches");
        data.supported_attributes = Arrays.asList("powered", "brightness", "hue", "saturation", "color_x",
                "color_y", "color_temperature", "color_model");
        return data;
    }

    @Override
    public String getDeprecatedId() {
        return object_id;
    }

    @Override
    public String getPluralType() {
        return "local_hubs";
    }

    @Override
    public String getDeprecatedType() {
        return "local_hub";
    }

    public String getKeyHash() {
        return mKeyHash;
    }

    /**
     * The result can be shorter than the input, because devices with a null master local id are
     * skipped. An empty input gives an empty list.
     */
    public final List<String> getLocalIds(List<WinkDevice> deviceList) {
        List<String> ids = new ArrayList<String>(deviceList.size());
        for (WinkDevice device : deviceList) {
            String localId = device.getMasterLocalId();
            if (null != localId) {
                ids.add(localId);
            }
        }
        return ids;
    }

    public OAuth getOAuth() {
        return mOAuth;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean hasLocalControl(WinkDevice aDevice) {
        // All of these must hold: the stream is connected, the capabilities are loaded, and the
        // device's plural type is listed. With the default data, "light_bulbs" passes and "locks"
        // does not.
        boolean yes = isConnected()
                && null != mHubData
                && null != mHubData.supported_devices
                && mHubData.supported_devices.contains(aDevice.getPluralType());
        return yes;
    }

    /**
     * Whether the update stream from the hub is currently connected.
     */
    @Override
    public boolean isConnected() {
        // The lock makes a write from the worker thread visible to callers on other threads.
        synchronized (mLock) {
            return mIsConnected;
        }
    }

    /**
     * Returns true only if every key in the state is a supported attribute. An empty state passes
     * once capabilities are loaded. With the default data, {powered, brightness} passes and
     * {powered, opened} fails.
     */
    @Override
    public boolean isValidState(ObjectState state) {
        if (mHubData == null || mHubData.supported_attributes == null) {
            return false;
        }

        SimpleArrayMap<String, Object> values = state.getValues();
        int size = values.size();
        for (int i = 0; i < size; i++) {
            String key = values.keyAt(i);
            if (!mHubData.supported_attributes.contains(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces any previous worker, then starts a new HandlerThread and posts one long-running
     * task to it. The task opens the /updates event stream with the current bearer token and reads
     * lines until one of these happens: the stream ends, isConnected becomes false, a newer call
     * replaces the handler, or an exception is thrown.
     */
    public final void listenForUpdates() {
        // stop any existing processing
        if (mWorkerHandler != null) {
            // Quitting the old looper does not interrupt a task blocked in readLine. That task
            // exits at its next check, when it sees mWorkerHandler no longer equals the handler it
            // captured.
            mWorkerHandler.getLooper().quit();
        }
        if (mWorker != null && mWorker.isAlive()) {
            mWorker.quit();
        }

        mWorker = new HandlerThread("LocalControlWorker");
        mWorker.start();
        // This handler instance acts as the generation token for the task posted below.
        final Handler workerHandler = new Handler(mWorker.getLooper());
        mWorkerHandler = workerHandler;
        mWorkerHandler.post(() -> {
            String url = mUrl + "/updates";
            long start = System.currentTimeMillis();
            Hub hub = Hub.retrieve(mId);
            if (hub == null) {
                log.warn("listenForUpdates: run: hub not found! id:{}", mId);
                return;
            }

            BufferedReader reader = null;
            HttpsURLConnection urlConnection = null;
            try {
                URL realUrl = new URL(url);

                urlConnection = (HttpsURLConnection)realUrl.openConnection();
                // The token is read once, when the connection opens. A refreshed token takes
                // effect only on the next listenForUpdates call.
                urlConnection.setRequestProperty("Authorization", "Bearer " + mOAuth.getAccess_token());
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Accept", "text/event-stream");

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new WinkPubKeyManager()}, null);
                urlConnection.setHostnameVerifier(AcceptAllHostnameVerifier.INSTANCE);
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // If the hub sends nothing for 10 seconds, readLine throws a timeout. The catch
                // below handles it and the finally block marks the hub disconnected.
                urlConnection.setReadTimeout(10000);

                log.trace("listenForUpdates: run: connecting to: {} ({})", url, mHubName);
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                log.debug("listenForUpdates: run: connected! {}ms, url:{} ({})",
                        (System.currentTimeMillis()-start), realUrl, mHubName);
                // Set only after getInputStream returns, which means the hub has accepted the
                // request.
                setConnected(true);

                // Splits at the first colon only. For example, "data: {"data":{"x":1}}" becomes
                // "data" and "{"data":{"x":1}}", with the space trimmed and the colons inside the
                // JSON kept. A line with no colon gives one part and is skipped.
                Splitter splitter = Splitter.on(':').trimResults().omitEmptyStrings().limit(2);
                // The device map is taken once per connection, so devices attached later are not
                // matched until the stream reconnects.
                Map<String, WinkObjectReference> iwoMap = hub.retrieveAttachedDevices();
                // Set by an "event: put" line, so that only the data line directly after it is
                // applied. Any other non-empty line in between resets it.
                boolean isputevent = false;
                while (isConnected() && mWorkerHandler == workerHandler) {
                    String line = reader.readLine();
                    if (line == null) {
                        // the hub closed the stream
                        break;
                    }
                    if (line.isEmpty()) {
                        continue;
                    }
                    List<String> results = splitter.splitToList(line);
                    if (results.size() < 2) {
                        continue;
                    }

                    String type = results.get(0);
                    String value = results.get(1);
                    if (type == null || type.length() == 0 || value == null || value.length() == 0) {
                        continue;
                    }
                    if (type.equalsIgnoreCase("EVENT") && value.equalsIgnoreCase("PUT")) {
                        isputevent = true;
                    } else if (isputevent && type.equalsIgnoreCase("DATA")) {
                        isputevent = false;
                        JsonParser parser = new JsonParser();
                        // The data value must be a JSON object. Anything else throws, which the
                        // outer catch handles, and that ends the stream.
                        JsonObject obj = (JsonObject) parser.parse(value);
                        if (obj == null || !obj.has("data")) {
                            continue;
                        }

                        JsonElement elem = obj.get("data");
                        HubDevice hubDevice = GsonSingle.getInstance().fromJson(elem, HubDevice.class);
                        if (hubDevice == null) {
                            log.warn("listenForUpdates: invalid data:{}", value);
                            continue;
                        }
                        // The id in the pushed payload is the key used in the hub's
                        // attached-device map.
                        WinkObjectReference ref = iwoMap.get(hubDevice.getId());
                        WinkDevice device = (WinkDevice)APIService.getAPIService().retrieve(ref);
                        if (device != null) {
                            // Runs before the merge, so that water-valve readings are stored under
                            // "opened".
                            modifyHubReading(device, hubDevice);
                            device.setDesiredState(hubDevice.getDesiredState());
                            device.mergeReading(hubDevice);
                            log.trace("listenForUpdates: got HUBNUB: {}", value);
                            APIService.getAPIService().updateElement(device, APIService.Source.HUBNUB, true);
                        } else {
                            log.warn("listenForUpdates: hub_device_id NOT FOUND:{}, ref:{}, value:{}", hubDevice.getId(),
                                    GsonSingle.getInstance().toJson(ref), value);
                            if (log.isTraceEnabled()) {
                                log.trace("listenForUpdates: local id's:{}",
                                        GsonSingle.getInstance().toJson(iwoMap.keySet()));
                            }
                        }
                    } else {
                        isputevent = false;
                    }
                }
                log.debug("listenForUpdates: disconnecting from server: {}ms, {} ({})",
                        (System.currentTimeMillis() - start), mUrl, mHubName);
            } catch (Exception e) {
                log.error("listenForUpdates: Exception! {}, {}ms, url:{} ({})", e.getMessage(),
                        (System.currentTimeMillis()-start), url, mHubName);
            } finally {
                // Only the current generation clears the flag. Otherwise an old task finishing
                // after a restart would mark the new stream disconnected.
                if (mWorkerHandler == workerHandler) {
                    setConnected(false);
                }

                // cleanup on finish
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        log.error("listenForUpdates: IOException: {}", e.getLocalizedMessage());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Reports the powered reading of a water valve from the local hub as opened.
     */
    public final void modifyHubReading(final WinkDevice device, final HubDevice hubDevice) {
        // Applies only to BinarySwitch devices that are water valves and whose reading has no
        // "opened" field. The "powered" value moves into "opened", so {powered: true} becomes
        // {opened: true}. If "powered" is missing, the reading stays as it is and a warning is
        // logged.
        if (device instanceof BinarySwitch) {
            BinarySwitch bs = (BinarySwitch)device;
            ObjectState state = hubDevice.getLastReading();
            if (bs.isWaterValve() && state.hasField("opened") == false) {
                Boolean b = state.getBooleanValueAllowNull("powered");
                if (b != null) {
                    state.remove("powered");
                    state.setValue("opened", b);
                    log.debug("modifyHubReading: WATER_VALVE CHANGED to opened:{}", b);
                } else {
                    log.warn("listenForUpdates: WATER_VALVE w/out POWERED: {}", GsonSingle.getInstance().toJson(hubDevice));
                }
            }
        }
    }

    /**
     * simple thread-safe setter
     */
    public final void setConnected(boolean b) {
        // The lock is held only for the write. In debug mode, every call posts
        // LocalControlConnectionEvent, even when the value is unchanged.
        synchronized (mLock) {
            mIsConnected = b;
        }
        if (ApiUtils.isDebugMode(WinkAPI.getContext())) {
            EventBus.getDefault().post(new LocalControlConnectionEvent(this, b));
        }
    }

    public void setOAuth(final OAuth aAuth) {
        mOAuth = aAuth;
    }

    /**
     * Fetches the hub's properties and devices, then listens for updates from the hub.
     */
    public void subscribe() {
        log.debug("subscribe: url:{} ({})", mUrl, mHubName);
        // Clearing the flag first makes hasLocalControl return false while data is refetched, and
        // it ends the loop of any running stream.
        setConnected(false);

        // If properties fail, the chain stops and neither devices nor the stream are started. The
        // devices callback ignores its value, so the stream starts even after a failed device
        // fetch. It does not start if that callback is never called.
        fetchProperties(new Callback<Boolean>() {
            @Override
            public void update(Boolean value) {
                if (value) {
                    fetchDevices(new Callback<Boolean>() {
                        @Override
                        public void update(Boolean value) {
                            listenForUpdates();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updateState(final Context context, final WinkDevice device,
                            String nonce, final WinkDevice.ResponseHandler responseHandler) {
        StringBuilder builder = new StringBuilder();
        builder.append(getUrl());
        String path = String.format("/%s/%s", device.getPluralType(), device.getMasterLocalId());
        builder.append(path);

        String url = builder.toString();
        Header[] headers = new Header[1];
        headers[0] = getAuthHeader();
        DesiredStateWrapper wrapper = new DesiredStateWrapper(device.getDesiredState());
        RestManager.put(getClient(), context, url, headers, wrapper, nonce, responseHandler);
    }

    /**
     * Request body for the /hub_group PUT. Within this class it is created only by activateGroup,
     * through the private constructor.
     */
    public static class LocalActivation extends ApiElement {
        public List<String> local_id_array;
        public ObjectState desired_state;

        private LocalActivation() {
        }
    }

    /**
     * Capabilities parsed from /hubs/me. hasLocalControl compares supported_devices against device
     * plural types, and isValidState compares supported_attributes against state keys.
     */
    public static class LocalHubData extends ApiElement {
        public String model_name;
        public String lci_server_version;
        public String bundle_id;
        public List<String> supported_devices;
        public List<String> supported_attributes;

        public LocalHubData() {
        }
    }

    /**
     * Queries the hub's plain http root, derived from aUrl by getHubUrl. HubFoundEvent is posted
     * with that URL only when acceptingCreds is exactly the string "true". Failures and malformed
     * JSON are logged only.
     */
    public static void getHubStatus(final String aUrl) {
        String url = getHubUrl(aUrl);
        log.debug("getHubStatus: url: {}", url);
        RestManager.get(WinkAPI.getContext(), url, null, new BaseResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);

                log.error("getHubStatus: onFailure: {}, {}", statusCode, url);

            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    LocalHubStatus status = GsonSingle.getInstance().fromJson(content, LocalHubStatus.class);
                    if (status != null && status.acceptingCreds != null) {
                        if (status.acceptingCreds.equals("true")) {
                            EventBus.getDefault().post(new HubFoundEvent(url, status.bundleId));
                        }
                    }
                } catch (JsonSyntaxException ex) {
                    log.error("getHubStatus: JsonSyntaxException", ex);
                }
            }
        });
    }

    public static String getHubUrl(final String aUrl) {
        Uri uri = Uri.parse(aUrl);
        String url = new StringBuilder("http://").append(uri.getHost()).toString();
        return url;
    }

    /**
     * Starts from the app credentials and adds the cloud refresh token, the local_control scope
     * and the hub's local id, then posts the request to /oauth2/token. Without a cloud token, the
     * handler fails at once with HttpException, or nothing happens if the handler is null.
     */
    public static void getLocalToken(final String aAauId, final OAuth.ResponseHandler aHandler) {
        JsonObject payload = AppCredentials.getCredentials();
        OAuth oAuth = RestManager.getAuthToken();
        if (oAuth != null) {
            payload.addProperty("refresh_token", oAuth.getRefresh_token());
            payload.addProperty("grant_type", "refresh_token");
            payload.addProperty("scope", "local_control");
            payload.addProperty("local_control_id", aAauId);
            log.debug("getLocalToken: aauId:{}", aAauId);
            RestManager.post(WinkAPI.getContext(), "/oauth2/token", payload, aHandler);
        } else if (aHandler != null) {
            aHandler.onFailure(new HttpException("No auth token"), "");
        }
    }

    /**
     * Sends the token to the hub and polls its provisioning status.
     */
    public static void provision(final String aClient, final String aUrl) {
        JsonObject payload = new JsonObject();
        payload.addProperty("token", aClient);

        log.debug("provision payload " + payload);
        log.debug("provision hubUrl " + aUrl);

        // Resetting the flag before the timer and the polling start means a stale false value from
        // an earlier provision run cannot stop this run's polling.
        synchronized (mLock) {
            sCheckForStatus = true;
        }

        // give up checking the status after a minute
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                log.debug("sStatusTimer run");
                boolean timedOut;
                // Reading and clearing the flag in one locked step means the timer posts TIMEOUT
                // only if no 401 has already cleared it.
                synchronized (mLock) {
                    timedOut = sCheckForStatus;
                    sCheckForStatus = false;
                }
                if (timedOut) {
                    EventBus.getDefault().post(LocalProvEvent.TIMEOUT);
                }
            }
        }, 60000);

        // start checking status
        final Handler statusHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so provision must be called from a
        // thread that has one. The first poll runs 3 seconds after the call, and about twenty
        // polls fit before the 60-second timeout.
        statusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read without the lock; the field is volatile. Once the flag is false, the
                // runnable stops rescheduling itself.
                if (sCheckForStatus) {
                    checkProvisionStatus(aUrl);
                    statusHandler.postDelayed(this, 3000);
                }
            }
        }, 3000);

        // The result of this post is only logged; the outcome is decided by the polling and the
        // timer.
        RestManager.post(WinkAPI.getContext(), aUrl, null, payload, new BaseResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);

                log.debug("provision onFailure " + statusCode);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                log.debug("provision onSuccess " + response);
            }
        });
    }

    /**
     * Resolves the local hub of the gateway by either returning the previously cached
     * local hub, or by fetching a local token from the cloud service. There's an
     * optional callback to get the local hub
     */
    public static void resolve(LocalGateway gateway, final ResolutionListener listener) {
        // Reuses a cached LocalWinkHub when its cloud id matches the hub found by the gateway's
        // local id, updating only its URL and making no network call. A cached hub that belongs to
        // a different cloud hub is cleared, and a new token is fetched to build a fresh instance.
        // The listener is not called when the hub is unknown or the token request fails.
        final long start = System.currentTimeMillis();
        log.debug("resolve: {}", gateway.mUrl);

        final String localId = gateway.mUuid;
        final String url = gateway.mUrl;

        final Hub hub = Hub.hubByLocalId(localId);
        LocalWinkHub localhub = (LocalWinkHub)CacheableApiElement.retrieve("local_hub", localId);
        if (hub != null) {
            if (localhub != null) {
                if (hub.getId().equals(localhub.getAPIId())) {
                    // The gateway's latest URL replaces the cached one, so later requests go to
                    // the current address.
                    localhub.mUrl = url;
                    log.debug("resolve: DONE: CACHED: {}ms, {} has token:{}", (System.currentTimeMillis()-start),
                            hub.getName(), localhub.getOAuth().getAccess_token());
                    if (listener != null) {
                        listener.resolvedHub(localhub);
                    }
                    return;
                } else {
                    log.debug("resolve: removing hub: {}", localId);
                    localhub.clear(WinkAPI.getContext());
                }
            }

            getLocalToken(localId, new OAuth.ResponseHandler() {
                @Override
                public void onSuccess(OAuth oauth) {
                    log.debug("resolve: DONE: {}ms, {} has token:{}", (System.currentTimeMillis()-start),
                            hub.getName(), oauth.getAccess_token());
                    LocalWinkHub newHub = new LocalWinkHub(url, localId, oauth, hub);
                    if (listener != null) {
                        listener.resolvedHub(newHub);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    log.debug("failed to get token");
                }
            });
        } else {
            log.warn("resolve: Local hub doesn't exist, {}, {}", url, localId);
        }

    }

    /**
     * data members returned from the get local hub "state" call
     */
    public static class LocalHubStatus extends ApiElement {
        public String acceptingWifiConfig;
        public String acceptingCreds;
        public String networkState;
        public String bundleId;
        public String winkState;
        public String lastWinkFailure;
        public String lastNetFailure;
    }
}
