/*
 * Keeps API objects such as devices, scenes, groups and linked services in step between the
 * server, local hubs, PubNub push messages, an in-memory cache and a database, and announces every
 * change on the default EventBus. A client calls register(), which on first use starts a
 * HandlerThread whose WorkerHandler does most of the work: it counts clients, schedules shutdown
 * after a grace time, reconnects and refreshes after connectivity changes, and batches PubNub
 * subscriptions. refresh() fetches the signed-in user and then one list per requested type, and
 * each list goes through a ListResponseHandler into updateList(), which deletes stored objects of
 * those types that the new list no longer holds. Reads go through a Guava LoadingCache that falls
 * back to APIContentHelper on a miss, and writes go to both the cache and the database before an
 * ObjectUpdateEvent or ListUpdateEvent is posted.
 */
package com.ralrevik.android.wink.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.RateLimiter;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.ralrevik.android.wink.api.database.APIContentHelper;
import com.ralrevik.android.wink.api.energymonitor.EnergyMonitor;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.local.GatewayResolver;
import com.ralrevik.android.wink.api.local.LocalGateway;
import com.ralrevik.android.wink.api.local.LocalHub;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Lorvonix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * APIService abstracts control and access to the Wink Hardware API, returns
 * data objects for local management and use.
 */
public class APIService {
    public static final Logger log = LoggerFactory.getLogger(APIService.class);


    /**
     * One permit per second. refresh() asks for a permit only after a list fetch has succeeded, so
     * after a failure refreshes are not throttled until the next success.
     */
    public RateLimiter mThrottle = RateLimiter.create(1.0);
    /**
     * Shared parser for PubNub payloads, including string payloads that hold JSON text.
     */
    public JsonParser mParser = new JsonParser();
    /**
     * Added once to the PubNub client when delayedSubscribe creates it, and moves incoming
     * messages onto the worker thread.
     */
    public PubnubCallback mCallback = new PubnubCallback();
    /**
     * Stays null until delayedSubscribe builds it from mSubKey and mOrigin, which must be set by
     * subscribe() first.
     */
    public PubNub mPubnub = null;
    /**
     * The first non-null value from a subscription is kept, and later subscriptions do not
     * overwrite it.
     */
    public String mSubKey = null;
    public String mOrigin = null;
    /**
     * Created in start(). The handler must exist before any message or Runnable can be queued, and
     * callers check for null until then.
     */
    public HandlerThread mWorker;
    public WorkerHandler mWorkerHandler;
    /**
     * Registered in start() and unregistered in shutdown().
     */
    public BroadcastReceiver mNetworkRx;
    /**
     * Every channel added by subscribe() is kept here, and delayedSubscribe passes the whole list
     * on each call.
     */
    public List<String> mNewChannels = new ArrayList<>();
    /**
     * Maps a PubNub channel to the data types it carries. An array payload on a channel with no
     * entry here is logged and dropped.
     */
    public Map<String, Set<String>> mChannelTypes = new HashMap<>();
    /**
     * Keyed by the gateway UDN or hub id. A null value marks a hub whose resolution is still in
     * progress, so a second detection does not start it again.
     */
    public Map<String, LocalHub> mLocalHubs = new HashMap<>();
    public static EventBus mEventBus = EventBus.getDefault();

    /**
     * Changed only on the worker thread by the REGISTER and UNREGISTER messages. When it reaches
     * zero a delayed shutdown is queued.
     */
    public int mClients = 0;
    /**
     * Starts true, so the first register() call runs start().
     */
    public boolean mIsShutdown = true;
    /**
     * Set true by a successful list fetch and false by a failed one. refresh() throttles only
     * while it is true.
     */
    public boolean mRefreshSuccess = false;
    /**
     * Each of these flags is set just before its list fetch in refresh() and cleared in
     * ListResponseHandler.onFinish.
     */
    public boolean mRefreshingDevices;
    public boolean mRefreshingGeofences;
    public boolean mRefreshingRobots;
    public boolean mRefreshingScenes;
    public boolean mRefreshingGroups;
    public boolean mRefreshingLinkedService;
    public boolean mRefreshingZones;
    public boolean mRefreshingKeys;
    public boolean mRefreshingRoutines;

    /**
     * Cache misses load from the database through the loader built in the constructor.
     */
    public final LoadingCache<WinkObjectReference, CacheableApiElement> sObjectCache;
    /**
     * Set back to null by shutdown(), so the next getAPIService() builds a fresh instance with a
     * new cache and database helper.
     */
    public static APIService sService = null;

    /**
     * Passed to GatewayResolver as the types to discover, and checked again in onEventMainThread
     * before a detected gateway is used.
     */
    public static final List<String> GATEWAY_TYPES = Arrays.asList(
        "urn:wink-com:service:fasterLights:1",
        "urn:wink-com:service:fasterLights:2",
        "urn:wink-com:device:hub2:2",
        "urn:greenwavereality-com:service:gop:1"
    );

    public Context mContext;
    public final APIContentHelper mPersistenceDB;
    /**
     * Built from the whole device type set. onFinish clears mRefreshingDevices only when its types
     * equal that set exactly.
     */
    public ListResponseHandler mWinkDeviceListResponseHandler = new ListResponseHandler(WinkDevice.DEVICE_TYPES);
    public ListResponseHandler mRobotListResponseHandler = new ListResponseHandler("robot");
    public ListResponseHandler mSceneListResponseHandler = new ListResponseHandler("scene");
    public ListResponseHandler mGroupListResponseHandler = new ListResponseHandler("group");
    public ListResponseHandler mLinkedServiceListResponseHandler = new ListResponseHandler("linked_service");
    public ListResponseHandler mGeofenceListResponseHandler = new ListResponseHandler("geofence");
    public ListResponseHandler mKeyListResponseHandler = new ListResponseHandler("key");
    public ListResponseHandler mZoneListResponseHandler = new ListResponseHandler("zone");
    public ListResponseHandler mRoutinesListResponseHandler = new ListResponseHandler("routine");

    /**
     * Callbacks arrive on the main looper.
     */
    public Icon.ListResponseHandler mIconListResponseHandler = new Icon.ListResponseHandler(Looper.getMainLooper()) {
        @Override
        public void onFailure(Throwable e, String responseBody) {
            log.error("Icon.ListResponseHandler: onFailure icons: " + e.getMessage() + " " + responseBody);
            // A failure turns off throttling, so the retry below is not ignored by refresh().
            mRefreshSuccess = false;
            Handler workerHandler = mWorkerHandler;
            if (workerHandler != null) {
                // Clearing any pending retry first leaves exactly one reconnect-and-refresh, due
                // one grace time after the latest failure.
                workerHandler.removeMessages(WorkerHandler.ACTION_DISCONNECT_RESUB);
                mWorkerHandler.sendEmptyMessageDelayed(WorkerHandler.ACTION_DISCONNECT_RESUB, getShutdownGraceTime());
            }
        }

        @Override
        public void onSuccess(final List<Icon> elements) {
            // Moves the database work of updateList off the main looper that delivers this
            // callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Icons are stored under the type "icons", so updateList deletes stored icons
                    // that are missing from this list.
                    Set<String> types = new HashSet<>(Arrays.asList("icons"));
                    log.debug("Icon.ListResponseHandler: run: got {} icons", elements.size());
                    updateList(elements, types, APIService.Source.REFRESH);
                }
            }).start();
        }
    };

    /**
     * Delay in milliseconds between the last client leaving and local hubs being disconnected,
     * which is much shorter than the service shutdown grace time.
     */
    private static final int UPDATE_GRACE_TIME = 1000;

    /**
     * Only builds the database helper and the cache. The worker, network receiver and bus
     * registration are set up later by start().
     */
    public APIService() {
        mContext = WinkAPI.getContext();
        mPersistenceDB = new APIContentHelper(mContext);

        //Create LRU cache for storing db records in memory
        CacheLoader<WinkObjectReference, CacheableApiElement> loader = new CacheLoader<WinkObjectReference, CacheableApiElement>() {
            // If the database returns null, Guava raises InvalidCacheLoadException instead of
            // caching it, and retrieve() and retrieveList() catch that and treat the object as
            // absent.
            public CacheableApiElement load(WinkObjectReference key) {
                return mPersistenceDB.retrieve(key);
            }
        };

        // Holds at most 1000 objects. An evicted object is reloaded from the database on its next
        // get.
        sObjectCache = CacheBuilder.newBuilder()
                .maximumSize(1000)
                .build(loader);
    }

    /**
     * singleton managed APIService getter
     *
     * @return the shared APIService instance
     */
    public static APIService getAPIService() {
        // Built lazily on the first call and kept until shutdown() clears it.
        if (sService == null) {
            sService = new APIService();
        }
        return sService;
    }

    /**
     * Creates the PubNub client if needed and subscribes to the pending channels.
     *
     * @see #subscribe
     */
    public final void delayedSubscribe() {
        // Nothing is subscribed while the user is not subscribed. The channels stay queued for a
        // later call.
        if (!User.isSubscribed) {
            return; // not subscribed, bail out
        }
        // Same monitor as the synchronized subscribe(), so mNewChannels cannot change while the
        // client is built or the list is subscribed.
        synchronized (APIService.this) {
            if (mPubnub == null) {
                PNConfiguration config = new PNConfiguration();
                config.setSubscribeKey(mSubKey);
                // The scheme is removed before the origin is handed to PubNub. An origin with no
                // "://", or with it at position 0, is passed unchanged.
                if (mOrigin != null && mOrigin.length() > 0) {
                    String put = mOrigin;
                    int start = mOrigin.indexOf("://");
                    if (start > 0) {
                        put = mOrigin.substring(start+3);
                    }
                    log.debug("delayedSubscribe: pubnub origin: {} (orig: {})", put, this.mOrigin);
                    config.setOrigin(put);
                    config.setSecure(!mOrigin.startsWith("http://"));
                }
                config.setReconnectionPolicy(PNReconnectionPolicy.EXPONENTIAL);
                mPubnub = new PubNub(config);
                mPubnub.addListener(mCallback);
            }
            try {
                // An empty list skips the subscribe call but still leaves the client built and
                // listening.
                if (mNewChannels.size() != 0) {
                    mPubnub.subscribe().channels(mNewChannels).execute();
                }
            } catch (Exception e) {
                // The error is only logged. The channels remain in mNewChannels, so the next
                // delayed subscribe tries them again.
                log.error("pubnub subscribe", e);
            }
        }
    }

    /**
     * Removes the object from the cache, then from the database, then asks for its type's list to
     * be resent, which this class queues on the worker via onEvent(RequestListUpdateEvent).
     */
    public void delete(WinkObjectReference ref) {
        sObjectCache.invalidate(ref);
        if (mPersistenceDB != null) {
            mPersistenceDB.delete(ref);
        }
        EventBus.getDefault().post(new RequestListUpdateEvent(ref.object_type));
    }

    /**
     * Clears cache and database without posting any event, so listeners keep their last lists
     * until something else updates them.
     */
    public void deleteAll() {
        sObjectCache.invalidateAll();
        if (mPersistenceDB != null) {
            mPersistenceDB.deleteAll();
        }
    }

    public final void disconnectLocalHubs() {
        // The map is copied and cleared before any hub disconnects, so the loop runs over a
        // snapshot and the map is already empty during each disconnect. Null placeholders are
        // skipped.
        List<LocalHub> toDisconnect = new ArrayList<>(mLocalHubs.values());
        mLocalHubs.clear();
        for (LocalHub hub : toDisconnect) {
            if (hub != null) {
                hub.disconnect();
            }
        }
    }

    /**
     * Scan network for local hubs
     *
     * @return the result of {@link GatewayResolver#findGateways}
     * @see GatewayResolver#findGateways
     */
    public boolean findLocalWinkHubs() {

        // Each detected gateway is posted on the bus as a LocalGateway and handled on the main
        // thread by onEventMainThread.
        return GatewayResolver.findGateways(GATEWAY_TYPES, new GatewayResolver.Listener() {

            @Override
            public void onDetected(String name, String url, String udn) {
                // A hub that is still connected is left alone. A stored hub that has disconnected
                // is dropped so the gateway can be set up again.
                LocalHub hub = mLocalHubs.get(udn);
                if (hub != null) {
                    if (hub.isConnected()) {
                        // if we're already connected, don't bother
                        return;
                    } else {
                        mLocalHubs.remove(udn);
                    }
                }

                LocalGateway g = new LocalGateway(name, url, udn);
                EventBus.getDefault().post(g);
            }

            @Override
            public void onTimeout() {
                // unused
            }
        });
    }

    /**
     * Queues shutdown at once, without checking the client count or waiting for the grace time.
     */
    public void forceShutdown() {
        if (mWorkerHandler != null) {
            Message msg = mWorkerHandler.obtainMessage(WorkerHandler.ACTION_SHUTDOWN);
            mWorkerHandler.sendMessage(msg);
        }
    }

    /**
     * References that fail to load are dropped, so the result keeps the input order but may be
     * shorter. A null list gives an empty list.
     */
    public final List<CacheableApiElement> getElements(List<WinkObjectReference> references) {
        if (references == null) {
            return new ArrayList<>();
        }
        List<CacheableApiElement> elements = new ArrayList<>(references.size());
        for (WinkObjectReference reference : references) {
            CacheableApiElement element = retrieve(reference);
            if (element != null) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Goes through the stored Hub record: its local id is the map key when present, and its
     * manufacturer id otherwise. An unknown id gives null.
     */
    public LocalHub getLocalHub(String id) {
        Hub hub = Hub.retrieve(id);
        if (hub != null) {
            String key = hub.getLocalId() != null ? hub.getLocalId() : hub.getManufacturerId();
            return mLocalHubs.get(key);
        }
        return null;
    }

    public Collection<LocalHub> getLocalHubs() {
        return mLocalHubs.values();
    }

    /**
     * In milliseconds: 1000 in relay mode, 30000 otherwise. It is used both as the shutdown delay
     * and as the retry delay after a failed fetch.
     */
    public final int getShutdownGraceTime() {
        int graceTime = WinkAPI.isRelay() ? 1000 : 30000;
        return graceTime;
    }

    public boolean isRefreshingDevices() {
        return mRefreshingDevices;
    }

    public boolean isRefreshingGeofences() {
        return mRefreshingGeofences;
    }

    public boolean isRefreshingGroups() {
        return mRefreshingGroups;
    }

    public boolean isRefreshingLinkedService() {
        return mRefreshingLinkedService;
    }

    public boolean isRefreshingRobots() {
        return mRefreshingRobots;
    }

    public boolean isShutdown() {
        return mIsShutdown;
    }

    /**
     * The request handlers below only forward work to the worker thread. Requests made before
     * start() or after shutdown() are dropped.
     */
    @Subscribe
    public void onEvent(RequestObjectUpdateEvent e) {
        if (mWorkerHandler != null) {
            // Goes through the WorkerHandler overload that carries an object.
            mWorkerHandler.sendMessage(WorkerHandler.ACTION_OBJECT_UPDATE, e.getReferences());
        }
    }

    @Subscribe
    public void onEvent(RequestListUpdateEvent e) {
        if (mWorkerHandler != null) {
            mWorkerHandler.sendMessage(WorkerHandler.ACTION_LIST_UPDATE, e.getTypes());
        }
    }

    @Subscribe
    public void onEvent(RequestRefreshEvent e) {
        if (mWorkerHandler != null) {
            // A null mTypes reaches refresh() as null, which refreshes every type.
            mWorkerHandler.sendMessage(WorkerHandler.ACTION_REFRESH, e.mTypes);
        }
    }

    @Subscribe
    public void onEvent(ListUpdateEvent e) {
        // This class also posts ListUpdateEvents from updateList, so in relay mode every stored or
        // refreshed linked_service list brings the system accounts back in step. The return keeps
        // it to one sync per event.
        if (WinkAPI.isRelay()) {
            // keep the system accounts in step with the linked services
            for (String type : e.getTypes()) {
                if ("linked_service".equals(type)) {
                    synchronizeAccountManagerAccounts();
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ObjectUpdateEvent e) {
        // Only server-sourced updates in relay mode are handled. An energy monitor then gets
        // today's sum written to its last reading.
        if (WinkAPI.isRelay() && e.isFromServer()) {
            CacheableApiElement element = e.getElement();
            if ("energy_monitor".equals(element.object_type)) {
                synthesizeDailyEnergyData((EnergyMonitor) element);
            }
        }
    }

    /**
     * Runs on the main thread for every LocalGateway posted on the bus, including those posted by
     * findLocalWinkHubs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalGateway gateway) {
        String udn = gateway.mUuid;

        // Gateways of an unknown type, or with no URL or UDN, are ignored.
        if (!GATEWAY_TYPES.contains(gateway.mType)
                || gateway.mUrl == null || gateway.mUrl.isEmpty()
                || udn == null || udn.isEmpty()) {
            log.debug("onEventMainThread: invalid gateway: {}", gateway);
            return;
        }

        Hub hub = Hub.hubByLocalId(udn);
        if (log.isDebugEnabled()) {
            log.debug("onEventMainThread: gateway: {}, cached:{}, hub:{}", gateway, mLocalHubs.containsKey(udn), GsonSingle.getInstance().toJson(hub));
        }
        // For the two fasterLights types the hub must already be stored under this UDN. The null
        // placeholder is stored before resolution starts, and the resolved hub replaces it under
        // its own id.
        if (("urn:wink-com:service:fasterLights:1".equals(gateway.mType) || "urn:wink-com:service:fasterLights:2".equals(gateway.mType))
                && !mLocalHubs.containsKey(udn) && hub != null) {
            mLocalHubs.put(udn, null);
            LocalWinkHub.resolve(gateway, new LocalWinkHub.ResolutionListener() {
                public void resolvedHub(LocalWinkHub localHub) {
                    localHub.persist(mContext);
                    mLocalHubs.put(localHub.getId(), localHub);
                    localHub.subscribe();
                }
            });
        } else if ("urn:wink-com:device:hub2:2".equals(gateway.mType) && !mLocalHubs.containsKey(udn)) {
            LocalWinkHub.getHubStatus(gateway.mUrl);
        } else if ("urn:greenwavereality-com:service:gop:1".equals(gateway.mType) && !mLocalHubs.containsKey(udn)) {
            log.debug("TCP UUID " + udn);
            hub = Hub.retrieveByManufacturerId("tcp", udn);
            if (hub != null) {
                // A stored gateway is reused with its URL updated, and a new one is built only if
                // none is stored. It is registered either way, and logs in first when it has no
                // token (a successful login subscribes).
                TCPGateway localHub = (TCPGateway) CacheableApiElement.retrieve(CacheableApiElement.getKey("tcp_gateway", udn));
                if (localHub == null) {
                    localHub = new TCPGateway(mContext, gateway.mUrl, udn);
                } else {
                    localHub.mServerUrl = gateway.mUrl;
                }
                localHub.persist(mContext);
                if (localHub.hasToken()) {
                    localHub.subscribe();
                } else {
                    localHub.login(mContext, null);
                }
                mLocalHubs.put(udn, localHub);
            } else {
                log.debug("Not our TCP gateway");
            }
        }
    }

    /**
     * The element goes into the cache, the database and an ObjectUpdateEvent on the worker thread,
     * tagged LOCAL_UPDATE. Nothing happens before start().
     */
    public void persist(final CacheableApiElement element) {
        if(mWorkerHandler != null) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    APIService.this.updateElement(element, APIService.Source.LOCAL_UPDATE, true);
                }
            });
        }
    }

    /**
     * Returns the references of every element and, recursively, of its children, flattened in
     * order. For example, two groups with three children each give eight references. Each level
     * stores its own elements in the database with one batch call.
     */
    public final List<WinkObjectReference> persistAndAddListToCache(List<? extends CacheableApiElement> elements) {
        // Returns an empty list when shut down or given null. Inside updateList that would make
        // every stored object of the types look stale, but updateList checks the same shutdown
        // flag first.
        if (isShutdown() || elements == null) {
            log.warn("persistAndAddListToCache: shutdown:{}, elements:{}", isShutdown(), elements);
            return new ArrayList<>();
        }
        List<WinkObjectReference> references = new ArrayList<>();
        List<CacheableApiElement> persist = new ArrayList<>();
        for (CacheableApiElement element : elements) {
            if (element != null) {
                persist.add(element);
                // The cache gets each element before the batch write below, so reads made during
                // the write already see it.
                sObjectCache.put(new WinkObjectReference(element.getType(), element.getId()), element);
                references.add(element.getReference());
                if (element.hasCacheableChildren() && element.getCacheableChildren() != null) {
                    references.addAll(persistAndAddListToCache(element.getCacheableChildren()));
                }
            }
        }
        mPersistenceDB.persistList(persist);

        return references;
    }

    /**
     * A null types throws on the caller's thread before anything is queued. The callback runs on
     * the main looper only after updateList finishes, and is never run if the worker is not
     * started.
     */
    public void persistList(final List<? extends CacheableApiElement> elements, final Collection<String> types, final Runnable callback) {
        Preconditions.checkNotNull(types);

        if(mWorkerHandler != null) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateList(elements, types, APIService.Source.LOCAL_UPDATE);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run();
                            }
                        });
                    }
                }
            });
        }
    }

    public void preloadCache() {
        // Only device types are preloaded. Each loaded element is keyed by its own reference.
        new AsyncTask<Void, Void, Map<WinkObjectReference, CacheableApiElement>>() {
            @Override
            protected Map<WinkObjectReference, CacheableApiElement> doInBackground(Void... params) {
                long start = System.currentTimeMillis();
                // Reads references and elements in the background so the main thread only swaps
                // the map in.
                List<WinkObjectReference> localReferences = mPersistenceDB.retrieveList(WinkDevice.DEVICE_TYPES);
                List<CacheableApiElement> persistentElements = retrieveList(localReferences);
                Map<WinkObjectReference, CacheableApiElement> fetch = new HashMap<>();
                int i = 0;
                // The counter stops at the number of loaded elements, so each loaded element is
                // visited once even when some references failed to load.
                for (WinkObjectReference ref : localReferences) {
                    if (i < persistentElements.size()) {
                        CacheableApiElement element = persistentElements.get(i);
                        if (element != null) {
                            fetch.put(element.getReference(), element);
                        }
                        i++;
                    }
                }
                log.debug("preloadCache: {}ms, types:{}", (System.currentTimeMillis() - start), GsonSingle.getInstance().toJson(fetch));
                return fetch;
            }

            @Override
            protected void onPostExecute(Map<WinkObjectReference, CacheableApiElement> references) {
                // Runs on the main thread. The cache is emptied and filled with device objects
                // only, and other types load from the database again on demand.
                sObjectCache.invalidateAll();
                sObjectCache.asMap().putAll(references);
            }
        }.execute();
    }

    public final void processPubNubMessage(String channel, String message) {
        // A payload that is not valid JSON makes the parser throw here.
        processPubNubMessage(channel, mParser.parse(message));
    }

    /**
     * Handles four shapes. No "data" goes to the legacy path. "data" with "pull_url" fetches that
     * URL and feeds the response body back in here. An array in "data" refreshes the channel's
     * types. An object in "data" becomes one element update tagged REMOTE_PUBNUB.
     */
    public final void processPubNubMessage(final String channel, JsonElement jsonElement) {
        // Messages that arrive after shutdown are logged and dropped.
        if (isShutdown()) {
            log.warn("processPubNubMessage: APIService not running! {}", GsonSingle.getInstance().toJson(jsonElement));
            return;
        }
        JsonObject jo;
        if (jsonElement.isJsonObject()) {
            jo = jsonElement.getAsJsonObject();
        } else if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            // A string payload is accepted only if it holds a JSON object, which is then parsed
            // again to get that object.
            if (jsonPrimitive.isString() && mParser.parse(jsonPrimitive.getAsString()) instanceof JsonObject) {
                jo = mParser.parse(jsonPrimitive.getAsString()).getAsJsonObject();
            } else {
                log.debug("processPubNubMessage: IGNORING: !STRING: {}, {}", jsonPrimitive, jsonElement);
                return;
            }
        } else {
            log.debug("processPubNubMessage: IGNORING: !PRIMITIVE: {}", jsonElement);
            return;
        }
        if (!jo.has("data")) {
            processPubNubMessageLegacy(jo);
        } else if (jo.has("pull_url")) {
            String pull_url = jo.get("pull_url").getAsString();
            RestManager.getWithAuth(mContext, pull_url, new CacheableApiElement.ResponseHandler() {
                @Override
                public void onSuccess(String responseData) {
                    // The fetched body goes back through the same parsing, so it may itself be any
                    // of the accepted shapes.
                    processPubNubMessage(channel, responseData);
                }
            });

        } else {
            JsonElement data = jo.get("data");
            if (data.isJsonArray()) {
                // The references decide nothing further, because updateListByReference uses only
                // the types to refresh whole lists from the server.
                List<WinkObjectReference> references = WinkObjectReference.fromJSON((JsonArray) data);
                Set<String> types = mChannelTypes.get(channel);

                if (types != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("processPubNubMessage: update types: {}, {}", GsonSingle.getInstance().toJson(types), GsonSingle.getInstance().toJson(data));
                    }
                    updateListByReference(references, types);
                } else {
                    log.warn("processPubNubMessage: unknown channel: {}, {}", channel, GsonSingle.getInstance().toJson(data));
                }

            } else {
                CacheableApiElement element = CacheableApiElement.fromJSON(data.getAsJsonObject());
                if (log.isTraceEnabled()) {
                    log.trace("processPubNubMessage: {}", GsonSingle.getInstance().toJson(data));
                }
                updateElement(element, Source.REMOTE_PUBNUB, true);
            }
        }
    }

    /**
     * Handles messages with no "data" member, where the object itself or the response from its
     * pull_url is the element.
     */
    public final void processPubNubMessageLegacy(JsonObject jo) {
        JsonElement pullUrl = jo.get("pull_url");
        CacheableApiElement.ResponseHandler responseHandler;

        // a nonce we've used marks the message as originating locally
        JsonElement nonce = jo.get("nonce");
        final Source source;
        // Only a nonce that this client has used marks the message LOCAL_PUBNUB. A missing or JSON
        // null nonce counts as remote.
        if (nonce != null && !nonce.isJsonNull() && Nonce.getInstance().nonceUsed(nonce.getAsString())) {
            source = Source.LOCAL_PUBNUB;
        } else {
            source = Source.REMOTE_PUBNUB;
        }

        // without a pull url the message carries the element itself
        if (pullUrl == null) {
            log.trace("processPubNubMessageLegacy: {}, {}", source, jo);
            CacheableApiElement element = CacheableApiElement.fromJSON(jo);
            updateElement(element, source, true);
        } else {
            String url = pullUrl.getAsString();
            log.trace("processPubNubMessageLegacy: PULLURL: {}, {}", url, jo);
            responseHandler = new CacheableApiElement.ResponseHandler() {

                @Override
                public void onSuccess(CacheableApiElement element) {
                    // The fetched element keeps the source chosen from the nonce of the original
                    // message.
                    updateElement(element, source, true);
                }
            };
            RestManager.getWithAuth(mContext, url, responseHandler);
        }
    }

    public void putLocalHub(LocalHub hub) {
        // Stored under the hub's own id and replaces any entry already under that id.
        mLocalHubs.put(hub.getId(), hub);
    }

    /**
     * A null types refreshes every type. For example, {"scene"} fetches the user, feature flags,
     * purchases, features and local hubs, but scenes are the only list fetched.
     */
    public final void refresh(final Set<String> types) {
        // Because of the && order, a permit is taken only while mRefreshSuccess is true, so
        // failures never use up permits.
        if (mRefreshSuccess && !mThrottle.tryAcquire()) {
            log.warn("Throttling: ignore refresh");
            return;
        }
        // The service must be started and a user must be signed in. Without either, nothing is
        // fetched.
        if (isShutdown() || mWorkerHandler == null) {
            log.debug("refresh: not running!");
            return;
        }
        final User user = User.retrieveAuthUser();
        if (user == null) {
            log.warn("APIService: refresh called, but not logged in.");
            return;
        }

        // Fetch feature flags
        Concierge.getInstance().getFeatureFlags(new Callback<List<FeatureFlag>>() {
            @Override
            public void update(List<FeatureFlag> flags) {
                user.setFeatureFlags(flags);
                // Persist with new flags
                updateElement(user, Source.LOCAL_UPDATE, true);
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {

            }
        });

        // The handler is built on the main looper, so the list fetches below start from there. The
        // user is stored as the signed-in user and its channel is subscribed under the user type.
        User.fetchMe(mContext, new User.ResponseHandler(mContext, Looper.getMainLooper()) {
            @Override
            public void onSuccess(User element, Subscription subscription) {
                element.persistAsAuthUser();
                if (subscription != null) {
                    subscribe(subscription, element.getType());
                }

                updateElement(element, Source.REFRESH, true);

                // Geofences are skipped in relay mode even when asked for.
                if (!WinkAPI.isRelay() && (types == null || types.contains("geofence"))) {
                    mRefreshingGeofences = true;
                    CacheableApiElement.fetchElements("geofences", mContext, mGeofenceListResponseHandler);
                }

                // Any one device type in types is enough to fetch the whole device list.
                if (types == null || Sets.intersection(WinkDevice.DEVICE_TYPES, types).size() > 0) {
                    mRefreshingDevices = true;
                    CacheableApiElement.fetchElements("wink_devices", mContext, mWinkDeviceListResponseHandler);
                }

                if (types == null || types.contains("robot")) {
                    mRefreshingRobots = true;
                    CacheableApiElement.fetchElements("robots", mContext, mRobotListResponseHandler);
                }

                if (types == null || types.contains("scene")) {
                    mRefreshingScenes = true;
                    CacheableApiElement.fetchElements("scenes", mContext, mSceneListResponseHandler);
                }

                if (types == null || types.contains("group")) {
                    mRefreshingGroups = true;
                    CacheableApiElement.fetchElements("groups", mContext, mGroupListResponseHandler);
                }

                if (types == null || types.contains("linked_service")) {
                    mRefreshingLinkedService = true;
                    CacheableApiElement.fetchElements("linked_services", mContext, mLinkedServiceListResponseHandler);
                }

                if (types == null || types.contains("zone")) {
                    mRefreshingZones = true;
                    CacheableApiElement.fetchElements("zones", mContext, mZoneListResponseHandler);
                }

                if (types == null || types.contains("routine")) {
                    mRefreshingRoutines = true;
                    CacheableApiElement.fetchElements("routines", mContext, mRoutinesListResponseHandler);
                }

                if (!WinkAPI.isRelay()) {
                    if (types == null || types.contains("key")) {
                        mRefreshingKeys = true;
                        CacheableApiElement.fetchElements("keys", mContext, mKeyListResponseHandler);
                    }
                }

                // Collects the supported feature of each valid purchase into a set, so each
                // automation service is requested once. "paywall" is never requested.
                Cashier.getInstance().getPurchases(new Callback<List<Purchase>>() {
                    @Override
                    public void update(List<Purchase> purchaseList) {
                        Set<String> automationServices = new HashSet<>();
                        for (Purchase purchase : purchaseList) {
                            if (purchase.isValid()) {
                                automationServices.add(purchase.getFeature().supported_feature);
                            }
                        }

                        // Prefetch automation services
                        for (String engine : automationServices) {
                            if (!"paywall".equals(engine)) {
                                // The result is only loaded here, and the callback discards it.
                                Geppetto.getInstance().getAutomationService(engine, new Callback<AutomationService>() {
                                    @Override
                                    public void update(AutomationService automationServices) {
                                    }
                                });
                            }
                        }
                    }
                });

                Cashier.getInstance().getFeatures(new Callback<List<Feature>>() {
                    @Override
                    public void update(List<Feature> features) {

                    }
                }, null);

                // Local hub discovery runs on every successful refresh, whatever types were asked
                // for.
                refreshLocalHubs();

                // Only a full refresh outside relay mode fetches icons and calls Lorvonix refresh,
                // and both run on the worker 7000 ms later.
                if (!WinkAPI.isRelay() && types == null) {
                    // Prefetch slower stuff
                    if (mWorkerHandler != null) {
                        mWorkerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Icon.prefetchIcons(mContext, mIconListResponseHandler);
                                Lorvonix.getInstance().refresh(mContext, false);
                            }
                        }, 7000);
                    }

                }
            }
        });
    }

    /**
     * Discovery is queued on the worker and does nothing before start().
     */
    public void refreshLocalHubs() {
        log.debug("refreshLocalHubs: mLocalHubs:{}", mLocalHubs.size());
        if (mWorkerHandler != null) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    findLocalWinkHubs();
                }
            });
        }
    }

    /**
     * Starts the service if it is shut down and registers a client with the
     * worker, cancelling any pending shutdown.
     *
     * @see #shutdown
     */
    public synchronized void register() {
        // Synchronized, so two callers cannot both see the shutdown flag and both start a worker.
        // Every call also queues one REGISTER, which adds one to the client count.
        if(mIsShutdown) {
            start();
        }
        if (mWorkerHandler != null) {
            Message msg = mWorkerHandler.obtainMessage(WorkerHandler.ACTION_REGISTER);
            mWorkerHandler.sendMessage(msg);
        }
    }

    public void removeLocalHub(String id) {
        mLocalHubs.remove(id);
    }

    public void removeLocalHub(LocalHub hub) {
        mLocalHubs.remove(hub.getId());
    }

    /**
     * Returns null for a null or invalid reference, and for an object that neither the cache nor
     * the database holds. A database error is logged and also gives null.
     */
    public CacheableApiElement retrieve(WinkObjectReference reference) {
        CacheableApiElement element = null;
        try {
            if (reference != null &&
                    reference.isValid()) {
                element = sObjectCache.get(reference);
            }
        }
        catch (ExecutionException e){
            return null;
        }
        catch (UncheckedExecutionException e) {
            log.error("unable to open database file", e);
        }
        catch (CacheLoader.InvalidCacheLoadException e) {
            return null;
        }
        return element;
    }

    /**
     * Invalid references are skipped and unloadable ones dropped, so the result keeps input order
     * but may be shorter.
     */
    public List<CacheableApiElement> retrieveList(List<WinkObjectReference> references) {
        if (references == null) {
            return new ArrayList<>();
        }
        List<CacheableApiElement> elements = new ArrayList<>(references.size());
        for (WinkObjectReference reference : references) {
            if(reference.isValid()) {
                CacheableApiElement element = null;
                try {
                    element = sObjectCache.get(reference);
                } catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
                    // skip elements that cannot be loaded
                } catch (UncheckedExecutionException e) {
                    log.error("unable to open database file");
                }
                if (element != null) {
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    public List<CacheableApiElement> retrieveListByName(Iterable<String> names, Iterable<String> types) {
        if (mPersistenceDB != null) {
            // The database matches names and types to references, and the objects themselves come
            // through the cache.
            List<WinkObjectReference> references = mPersistenceDB.retrieveListByName(names, types);
            return retrieveList(references);
        }
        return new ArrayList<>();
    }

    public List<CacheableApiElement> retrievePopulatedList(Iterable<String> types) {
        if (mPersistenceDB != null) {
            // All stored objects of the given types, loaded through the cache.
            List<WinkObjectReference> references = mPersistenceDB.retrieveList(types);
            return retrieveList(references);
        }
        return new ArrayList<>();
    }

    public final void sendElement(WinkObjectReference reference, Source source) {
        CacheableApiElement element;
        // The user always comes from the signed-in user record instead of the cache. Other types
        // go through retrieve(), and nothing is posted when no object is found.
        if (reference.object_type.equals("user")) {
            element = User.retrieveAuthUser();
        } else {
            element = retrieve(reference);
        }
        if (element != null) {
            mEventBus.post(new ObjectUpdateEvent(element, source));
        }
    }

    public final void sendList(Iterable<String> types, Source source) {
        if (mPersistenceDB != null) {
            // The list is rebuilt from the database, so the event reflects what is stored now.
            List<WinkObjectReference> references = mPersistenceDB.retrieveList(types);
            mEventBus.post(new ListUpdateEvent(getElements(references), types, source));
        }
    }

    public final void sendList(List<? extends CacheableApiElement> elements, Iterable<String> types, Source source) {
        mEventBus.post(new ListUpdateEvent(elements, types, source));
    }


    /**
     * purges PubNub subscriptions, disconnects monitoring threads and
     * resets state prior to garbage collection
     */
    public final void shutdown() {
        // When called from the worker's SHUTDOWN message, quitting the worker drops any messages
        // still queued for it.
        log.debug("shutdown!");
        mIsShutdown = true;
        if (mPubnub != null) {
            mPubnub.unsubscribeAll();
            mPubnub.destroy();
        }
        // mWorker must exist, so shutdown() is only valid after start().
        mWorker.quit();
        mContext.unregisterReceiver(mNetworkRx);

        EventBus.getDefault().unregister(this);
        disconnectLocalHubs();
        sObjectCache.invalidateAll();
        // Clearing the singleton makes the next getAPIService() create a new instance, and that
        // instance needs register() to run again.
        sService = null;
    }

    /**
     * Starts the worker thread, registers the network monitor, preloads the
     * cache and registers with the event bus
     */
    public final void start() {
        // Cleared first, so work checked against the shutdown flag during the steps below is not
        // rejected.
        mIsShutdown = false;
        // network event handler is on worker thread
        mWorker = new HandlerThread("ApiServiceWorker");
        mWorker.start();
        // The network receiver below posts to this handler, so the handler must exist before the
        // receiver is registered.
        mWorkerHandler = new WorkerHandler(mWorker.getLooper());

        // register for network change updates
        mNetworkRx = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // reset the HTTP clients after a connectivity change
                    RestManager.resetClients();

                    if (RestManager.isConnected(context)) {
                        // reconnect and refresh on the worker thread
                        Message msg = mWorkerHandler.obtainMessage(WorkerHandler.ACTION_DISCONNECT_RESUB, intent.getExtras());
                        mWorkerHandler.sendMessage(msg);
                    } else {
                        log.debug("Wifi disconnected");
                    }

                }
            }
        };
        mContext.registerReceiver(mNetworkRx, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        preloadCache();
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Records the PubNub channel of a subscription for the given data types
     * and schedules a delayed subscribe.
     *
     * @param element data to subscribe to
     * @param types   data types included with subscription
     * @see #delayedSubscribe
     */
    public final synchronized void subscribe(Subscription element, Set<String> types) {
        // A null subscription is ignored. A subscription whose channel is null adds no channel but
        // still schedules a subscribe.
        if (element == null) {
            return;
        }
        if (element.pubnub.channel != null) {
            mNewChannels.add(element.pubnub.channel);
        }
        mChannelTypes.put(element.pubnub.channel, types);
        if (mSubKey == null) {
            mSubKey = element.pubnub.subscribe_key;
        }
        if (mOrigin == null) {
            mOrigin = element.pubnub.origin;
        }
        if (mWorkerHandler != null) {
            // Each call drops the pending subscribe and starts a new one-second wait, so the
            // subscribe runs one second after the last call in a burst.
            mWorkerHandler.removeMessages(WorkerHandler.ACTION_DELAYED_SUBSCRIBE);
            Message msg = Message.obtain(mWorkerHandler, WorkerHandler.ACTION_DELAYED_SUBSCRIBE);
            // delayed so that subscriptions arriving in quick succession are batched
            mWorkerHandler.sendMessageDelayed(msg, 1000);
        }
    }

    public final void subscribe(Subscription element, String type) {
        // Wraps the single type in a set for the main overload.
        Set<String> types = new HashSet<>();
        types.add(type);
        subscribe(element, types);
    }

    /**
     * Brings the system accounts in line with the stored linked services. Each service that has an
     * access token and whose service name matches an installed authenticator type gets an account
     * named by its linked_service_id, which is updated if it exists and added if not. Afterwards,
     * every remaining account of an installed authenticator type is removed unless its type is
     * "wink".
     */
    public final void synchronizeAccountManagerAccounts() {
        log.info("synchronizeAccountManagerAccounts");
        AccountManager am = AccountManager.get(mContext);
        List<CacheableApiElement> linkedServices = getElements(mPersistenceDB.retrieveList(Arrays.asList("linked_service")));
        AuthenticatorDescription[] descriptions = am.getAuthenticatorTypes();
        List<String> descriptionTypes = new ArrayList<>();
        Set<Account> existingAccounts = new HashSet<>();
        for (AuthenticatorDescription description : descriptions) {
            descriptionTypes.add(description.type);
            // Gathers the accounts of every installed authenticator, not just those this code
            // created. All of them are candidates for removal below.
            for (Account account : am.getAccountsByType(description.type)) {
                log.info("existingAccounts: " + account.type);
                existingAccounts.add(account);
            }
        }
        for (CacheableApiElement linkedService : linkedServices) {
            LinkedService service = (LinkedService) linkedService;
            log.info(" - LinkedService: " + service.service);
            if (descriptionTypes.contains(service.service) && service.credentials != null && service.credentials.getAccess_token() != null) {
                // Accounts compare by name and type, so this new object matches an existing
                // account with the same id and service.
                final Account account = new Account(service.linked_service_id, service.service);
                String accessToken = service.credentials.getAccess_token();
                String refreshToken = service.credentials.getRefresh_token();
                final Bundle userdata = new Bundle();
                userdata.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
                userdata.putString(AccountManager.KEY_ACCOUNT_NAME, service.name);
                userdata.putString("third_party_account_id", service.account);
                if (service.third_party_realtime != null && service.third_party_realtime.pubnub != null) {
                    userdata.putString("third_party_pubsub_channel", service.third_party_realtime.pubnub.channel);
                    userdata.putString("third_party_pubsub_subscribe_key", service.third_party_realtime.pubnub.subscribe_key);
                }
                if (existingAccounts.contains(account)) {
                    log.info("Updating creds for " + service.service + " account");
                    for(String key : userdata.keySet()) {
                        am.setUserData(account, key, userdata.getString(key));
                    }
                    // The access token is stored as an auth token, and the refresh token goes in
                    // as the account password.
                    am.setAuthToken(account, AccountManager.KEY_AUTHTOKEN, accessToken);
                    am.setPassword(account, refreshToken);
                } else {
                    log.info("Saving new " + service.service + " account");
                    am.addAccountExplicitly(account, refreshToken, userdata);
                }
                for(String key : userdata.keySet()) {
                    // never write the token itself to the log
                    String value = AccountManager.KEY_AUTHTOKEN.equals(key) ? "<redacted>" : userdata.getString(key);
                    log.info(key + " = " + value);
                }
                // Taking matched accounts out of the set leaves only the unmatched ones for
                // removal.
                existingAccounts.remove(account);
            }
        }
        for (Account account : existingAccounts) {
            if (!"wink".equals(account.type)) {
                log.info("removeAccount " + account.type);
                am.removeAccount(account, null, null);
            }
        }
    }

    /**
     * Stores today's energy sum on the monitor's last reading.
     */
    public final void synthesizeDailyEnergyData(final EnergyMonitor monitor) {
        // The callback runs on the main looper. The first reading is used as the total, and an
        // empty or null list stores 0.
        monitor.fetchEnergyReadingsToday(WinkAPI.getContext(), new BaseReading.ResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(List<BaseReading> readings) {
                double value = 0;
                if (readings != null && readings.size() > 0) {
                    value = readings.get(0).getDoubleValue();
                }
                monitor.last_reading.setValue("sum_energy_today", value);
                monitor.persist(WinkAPI.getContext());
            }
        });
    }

    /**
     * Puts the element in the cache, stores it if persist is true, updates each non-null child the
     * same way, and then posts an ObjectUpdateEvent. Because of this order a parent with two
     * children posts three events, with the children's first.
     */
    public void updateElement(final CacheableApiElement element, Source source, boolean persist) {
        if (isShutdown() || element == null || mPersistenceDB == null ) {
            log.debug("updateElement: invalid: shutdown:{}, element:{}, db:{}", isShutdown(), element, mPersistenceDB);
            return;
        }

        // A hub change pushed from the server starts local hub discovery again.
        if (element instanceof Hub && source == Source.REMOTE_PUBNUB) {
            if (log.isDebugEnabled()) {
                log.debug("updateElement: REMOTE_PUBNUB: REFRESH HUBS! {}",  GsonSingle.getInstance().toJson(element));
            }
            refreshLocalHubs();
        }

        sObjectCache.put(element.getReference(), element);

        // Callers pass false when a batch write follows, as the list handlers do before
        // updateList.
        if (persist) {
            mPersistenceDB.persist(element);
        }

        if (element.hasCacheableChildren()) {
            List<CacheableApiElement> children = element.getCacheableChildren();
            if (children != null) {
                log.debug("updateElement: {} - {} children", element.getName(), children.size());
                for (CacheableApiElement child : children) {
                    if (child != null) {
                        updateElement(child, source, persist);
                    }
                }
            }
        }
        mEventBus.post(new ObjectUpdateEvent(element, source));
    }

    /**
     * Stores the new list, deletes every stored object of the given types that the list no longer
     * holds, and posts the list. For example, if scenes A, B and C are stored and the list holds A
     * and C, then B is removed from both the database and the cache.
     */
    public final void updateList(final List<? extends CacheableApiElement> elements,
                           final Iterable<String> types,
                           Source source) {
        if (isShutdown() || elements == null || mPersistenceDB == null) {
            log.warn("updateList: shutdown:{}, elements:{}, db:{}", isShutdown(), elements, mPersistenceDB);
            return;
        }

        // Read before persisting, so the references written just now are the ones taken away from
        // it.
        List<WinkObjectReference> retrievedReferences = mPersistenceDB.retrieveList(types);
        List<WinkObjectReference> references = persistAndAddListToCache(elements);

        //Delete objects that are not in the new list
        for (WinkObjectReference reference : references) {
            // Children's references are included, so children of listed elements are never deleted
            // here even when their type is in types.
            retrievedReferences.remove(reference);
        }
        for (WinkObjectReference reference : retrievedReferences) {
            mPersistenceDB.delete(reference);
            sObjectCache.invalidate(reference);
        }

        // The event carries only the given elements, not their children.
        sendList(elements, types, source);
    }

    /**
     * Only the types are used: a full server refresh of those lists is queued on the worker, and
     * the references only have to be non-null.
     */
    public void updateListByReference(final List<WinkObjectReference> references, final Set<String> types) {
        if (isShutdown() || references == null || mWorkerHandler == null) {
            log.warn("updateListByReference: shutdown:{}, references:{}, worker:{}", isShutdown(), references, mWorkerHandler);
            return;
        }
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh(types);
            }
        });
    }

    /**
     * Tags each change with where it came from: LOCAL_UPDATE for local writes, UPDATE_REQUEST for
     * resends asked for on the bus, REMOTE_PUBNUB and LOCAL_PUBNUB for push messages, and REFRESH
     * for server fetches.
     */
    public enum Source {
        LOCAL_UPDATE,
        UPDATE_REQUEST,
        REMOTE_PUBNUB,
        LOCAL_PUBNUB,
        REFRESH,
        HUBNUB
    }

    /**
     * One instance per list fetch. Its types decide which stored objects updateList may delete and
     * which refresh flag onFinish clears. Callbacks arrive on the main looper.
     */
    public class ListResponseHandler extends CacheableApiElement.ListResponseHandler {

        public final Set<String> mTypes;

        public ListResponseHandler(String type) {
            super(Looper.getMainLooper());
            mTypes = new HashSet<String>(1);
            mTypes.add(type);
        }

        public ListResponseHandler(Set<String> types) {
            super(Looper.getMainLooper());
            // Copies the set, so later changes to the caller's set have no effect here.
            mTypes = new HashSet<String>(types);
        }

        @Override
        public void onFailure(Throwable e, String responseBody) {
            log.error("onFailure: " + e.getMessage() + " " + responseBody);
            // Same retry as the icon handler: throttling is turned off and a single
            // reconnect-and-refresh is scheduled one grace time later.
            mRefreshSuccess = false;
            Handler workerHandler = mWorkerHandler;
            if (workerHandler != null) {
                workerHandler.removeMessages(WorkerHandler.ACTION_DISCONNECT_RESUB);
                mWorkerHandler.sendEmptyMessageDelayed(WorkerHandler.ACTION_DISCONNECT_RESUB, getShutdownGraceTime());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

            // Only the first matching branch runs. The device handler is matched by its whole set,
            // and the others by the single type each one holds.
            if (mTypes.equals(WinkDevice.DEVICE_TYPES)) {
                mRefreshingDevices = false;
            } else if (mTypes.contains("robot")) {
                mRefreshingRobots = false;
            } else if (mTypes.contains("scene")) {
                mRefreshingScenes = false;
            } else if (mTypes.contains("group")) {
                mRefreshingGroups = false;
            } else if (mTypes.contains("linked_service")) {
                mRefreshingLinkedService = false;
            } else if (mTypes.contains("key")) {
                mRefreshingKeys = false;
            } else if (mTypes.contains("zone")) {
                mRefreshingZones = false;
            } else if (mTypes.contains("routine")) {
                mRefreshingRoutines = false;
            } else if (mTypes.contains("geofence")) {
                mRefreshingGeofences = false;
            }
        }

        @Override
        public void onSuccess(final CacheableApiElement[] elements, final Subscription subscription) {
            // Success turns throttling back on and cancels any retry scheduled by an earlier
            // failure.
            mRefreshSuccess = true;
            final Handler workerHandler = mWorkerHandler;

            if (workerHandler != null) {
                workerHandler.removeMessages(WorkerHandler.ACTION_DISCONNECT_RESUB);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The service may have shut down between the callback and this thread
                    // starting, and in that case nothing is stored.
                    if (isShutdown()) {
                        log.warn("run: shutdown: types:{}", mTypes);
                        return;
                    }
                    if (subscription != null) {
                        // The list's own channel is tied to all of this handler's types. Elements
                        // that should subscribe get their own channel under their single type.
                        APIService.this.subscribe(subscription, mTypes);
                    }
                    for (CacheableApiElement element : elements) {
                        if (element.subscription != null && element.shouldSubscribe()) {
                            APIService.this.subscribe(element.subscription, element.getType());
                        }
                        // Each element is cached and announced without a database write, because
                        // updateList just below stores the whole batch and removes stale objects.
                        updateElement(element, Source.REFRESH, false);
                    }
                    updateList(Arrays.asList(elements), mTypes, Source.REFRESH);
                }
            }).start();
        }
    }

    /**
     * Runs each action on the worker thread in the order queued. An exception thrown by any case
     * ends handling of that message, and the exception does not reach the looper.
     */
    public class WorkerHandler extends Handler {
        private static final int ACTION_REGISTER = 1;
        private static final int ACTION_UNREGISTER = 2;
        private static final int ACTION_SHUTDOWN = 3;
        private static final int ACTION_DISCONNECT_RESUB = 4;
        private static final int ACTION_DELAYED_SUBSCRIBE = 5;
        private static final int ACTION_OBJECT_UPDATE = 6;
        private static final int ACTION_LIST_UPDATE = 7;
        private static final int ACTION_REFRESH = 8;
        private static final int ACTION_LOCAL_HUB_SHUTDOWN = 9;
        /**
         * Types of the last list update queued while another was already pending, used to drop
         * repeats. Guarded by its own lock because callers add to it from other threads.
         */
        public final Set<String> lastQueuedTypes = new HashSet<String>();

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case ACTION_REGISTER:
                        mClients++;
                        // A new client cancels a pending shutdown and a pending local hub
                        // disconnect.
                        removeMessages(ACTION_SHUTDOWN);
                        removeMessages(ACTION_LOCAL_HUB_SHUTDOWN);
                        break;

                    case ACTION_UNREGISTER:
                        mClients--;

                        // For example, two registers then two unregisters bring the count to 0.
                        // Local hubs then disconnect after 1000 ms, and the service shuts down
                        // after the grace time unless a register arrives first.
                        if (mClients <= 0) {
                            sendMessageDelayed(obtainMessage(ACTION_SHUTDOWN), getShutdownGraceTime());
                            sendMessageDelayed(obtainMessage(ACTION_LOCAL_HUB_SHUTDOWN), UPDATE_GRACE_TIME);
                        }

                        break;

                    case ACTION_SHUTDOWN:
                        shutdown();
                        break;

                    case ACTION_LOCAL_HUB_SHUTDOWN:
                        disconnectLocalHubs();
                        break;

                    case ACTION_DISCONNECT_RESUB:
                        log.debug("ACTION_DISCONNECT_RESUB");
                        if (mPubnub != null) {
                            // Runs the reconnect only if PubNub was created, then always refreshes
                            // every type.
                            mPubnub.reconnect();
                        }

                        refresh(null);

                        break;

                    case ACTION_DELAYED_SUBSCRIBE:
                        delayedSubscribe();
                        break;

                    case ACTION_OBJECT_UPDATE:
                        List<WinkObjectReference> references = (List<WinkObjectReference>) msg.obj;
                        // Only the first reference in the list is sent.
                        sendElement(references.get(0), Source.UPDATE_REQUEST);
                        break;

                    case ACTION_LIST_UPDATE:
                        Set<String> types = (Set<String>) msg.obj;
                        sendList(types, Source.UPDATE_REQUEST);
                        synchronized (lastQueuedTypes) {
                            // Cleared once the pending update is handled, so the next request with
                            // the same types is queued again.
                            lastQueuedTypes.clear();
                        }
                        break;

                    case ACTION_REFRESH:
                        // A null object means every type.
                        types = null;
                        if (msg.obj != null) {
                            types = (Set<String>) msg.obj;
                        }
                        log.debug("ACTION_REFRESH: types:{}", GsonSingle.getInstance().toJson(types));
                        refresh(types);
                        break;

                    default:
                        super.handleMessage(msg);
                }

            } catch (Exception e) {
                return;
            }
        }

        /**
         * List updates are compared only when one is already queued, and then only against the
         * types recorded by the last such request. For example, with {"scene"} pending, a second
         * {"scene"} is recorded and queued, a third is dropped, and {"group"} replaces the record
         * and is queued.
         */
        public void sendMessage(int what, Object obj) {
            if (what == ACTION_LIST_UPDATE && hasMessages(what)) {
                Set<String> newTypes = (Set<String>) obj;
                synchronized (lastQueuedTypes) {
                    if (lastQueuedTypes.equals(newTypes)){
                        // Ignore duplicates
                        return;
                    } else {
                        lastQueuedTypes.clear();
                        lastQueuedTypes.addAll(newTypes);
                    }
                }
            }
            Message msg = obtainMessage(what, obj);
            sendMessage(msg);
        }
    }

    public class PubnubCallback extends SubscribeCallback {
        /**
         * Private, so only the mCallback field creates it.
         */
        private PubnubCallback() {
        }

        @Override
        public void status(PubNub pubnub, PNStatus status) {
        }

        @Override
        public void message(PubNub pubnub, final PNMessageResult message) {
            // Hops to the worker so messages are handled in order with the other work. Messages
            // that arrive before start() are dropped.
            if (mWorkerHandler != null) {
                mWorkerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processPubNubMessage(message.getChannel(), message.getMessage());
                    }
                });
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult result) {
        }
    }
}
