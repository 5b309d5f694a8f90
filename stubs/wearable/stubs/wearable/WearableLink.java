/*
 * Stand-in for the link that Play services' Wearable layer keeps between a phone and its paired
 * watch (no watch is paired here, and Play services cannot run under Robolectric): two nodes in
 * memory, PHONE and WATCH. A GoogleApiClient built from a context is on the node that context (or
 * the context it wraps, as a service wraps its app's) was bound to (bind), else on the WATCH, the
 * Wear app's own node. Each node sees the other as its one
 * connected node. Messages go to the MessageListeners added on the target node; data items put by
 * either node are kept by URI (wear://<node><path>), with their assets' bytes by digest, and reach
 * every DataListener as a changed DataEvent; getFdForAsset reads an asset back by its digest.
 * Listener calls and result callbacks are posted to the main looper, as Play services posts them.
 * The shadows in this package route GoogleApiClient.Builder and Wearable.DataApi/MessageApi/NodeApi
 * here (a test names them in its @Config); PairedPhone puts the phone app itself on PHONE.
 */
package stubs.wearable;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public final class WearableLink {
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";

    private static WearableLink current = new WearableLink();

    private final Map<Context, String> boundContexts = new WeakHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private final Map<Uri, Item> items = new LinkedHashMap<>();
    private final Map<String, byte[]> assets = new HashMap<>();
    private int requestId;

    public static synchronized WearableLink get() {
        return current;
    }

    /** A new, empty link (the shadows' resetter calls it after each test). */
    static synchronized void reset() {
        current = new WearableLink();
    }

    /** Clients built from this context from now on are on the given node. */
    public synchronized void bind(Context context, String node) {
        boundContexts.put(context, node);
    }

    synchronized GoogleApiClient newClient(Context context, List<GoogleApiClient.ConnectionCallbacks> callbacks) {
        String node = boundContexts.get(context);
        while (node == null && context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
            node = boundContexts.get(context);
        }
        return new Client(node != null ? node : WATCH, callbacks);
    }

    private static String nodeOf(GoogleApiClient client) {
        return ((Client) client).node;
    }

    private static String otherNode(String node) {
        return PHONE.equals(node) ? WATCH : PHONE;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized PendingResult<Status> addListener(GoogleApiClient client, Object listener) {
        listeners.add(new Object[] {nodeOf(client), listener});
        return new Answer<>(Status.RESULT_SUCCESS);
    }

    synchronized PendingResult<Status> removeListener(GoogleApiClient client, Object listener) {
        for (Iterator<Object[]> i = listeners.iterator(); i.hasNext(); ) {
            Object[] l = i.next();
            if (l[0].equals(nodeOf(client)) && l[1] == listener) {
                i.remove();
            }
        }
        return new Answer<>(Status.RESULT_SUCCESS);
    }

    synchronized PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Reply reply = new Reply(Status.RESULT_SUCCESS);
        reply.nodes = Collections.<Node>singletonList(new LinkNode(otherNode(nodeOf(client))));
        return new Answer<NodeApi.GetConnectedNodesResult>(reply);
    }

    synchronized PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId,
                                                                       String path, byte[] data) {
        if (!nodeId.equals(otherNode(nodeOf(client)))) {
            return new Answer<MessageApi.SendMessageResult>(new Reply(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)));
        }
        final Message message = new Message(++requestId, path, data, nodeOf(client));
        for (final Object[] l : new ArrayList<>(listeners)) {
            if (l[0].equals(nodeId) && l[1] instanceof MessageApi.MessageListener) {
                post(() -> ((MessageApi.MessageListener) l[1]).onMessageReceived(message));
            }
        }
        Reply reply = new Reply(Status.RESULT_SUCCESS);
        reply.requestId = message.requestId;
        return new Answer<MessageApi.SendMessageResult>(reply);
    }

    synchronized PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeOf(client)).path(request.getUri().getPath()).build();
        Map<String, DataItemAsset> itemAssets = new LinkedHashMap<>();
        for (Map.Entry<String, Asset> e : request.getAssets().entrySet()) {
            Asset asset = e.getValue();
            String digest = asset.getDigest();
            // zza() is the bytes of an asset made by createFromBytes (no public getter in 17.1.0).
            byte[] bytes = asset.zza();
            if (bytes != null) {
                digest = digest(bytes);
                assets.put(digest, bytes);
            }
            itemAssets.put(e.getKey(), new ItemAsset(digest, e.getKey()));
        }
        final Item item = new Item(uri, request.getData(), itemAssets);
        items.put(uri, item);
        for (final Object[] l : new ArrayList<>(listeners)) {
            if (l[1] instanceof DataApi.DataListener) {
                // Each DataListener gets the same Item object that the link keeps, not a copy for
                // each listener as Play services delivers, so setData through one event changes
                // what others see.
                post(() -> ((DataApi.DataListener) l[1]).onDataChanged(new Events(Collections.<DataEvent>singletonList(new Event(item)))));
            }
        }
        Reply reply = new Reply(Status.RESULT_SUCCESS);
        reply.item = item;
        return new Answer<DataApi.DataItemResult>(reply);
    }

    synchronized PendingResult<DataApi.GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        byte[] bytes = asset.zza() != null ? asset.zza() : assets.get(asset.getDigest());
        Reply reply = new Reply(bytes != null ? Status.RESULT_SUCCESS : new Status(WearableStatusCodes.ASSET_UNAVAILABLE));
        reply.bytes = bytes;
        return new Answer<DataApi.GetFdForAssetResult>(reply);
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GoogleApiClient on one node of the link: connecting always succeeds. */
    static final class Client extends GoogleApiClient {
        final String node;
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private volatile boolean connected;

        Client(String node, List<ConnectionCallbacks> callbacks) {
            this.node = node;
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            connected = true;
            for (final ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                post(() -> {
                    if (connected) {
                        c.onConnected(null);
                    }
                });
            }
        }

        @Override
        public ConnectionResult blockingConnect() {
            connected = true;
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /**
         * Always false: connecting is instant here, where a real client reports true until it has
         * connected.
         */
        @Override
        public boolean isConnecting() {
            return false;
        }

        /**
         * True for any Api while connected, even one never added, as the builder shadow's addApi
         * ignores which APIs were added.
         */
        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return connected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            // There is no account to clear here; this only disconnects and connects again.
            reconnect();
            return new Answer<>(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
            return callbacks.contains(c);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.remove(c);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
            return failedListeners.contains(l);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.remove(l);
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "WearableLink client on " + node + (connected ? ", connected" : ""));
        }
    }

    /** A result that is there at once; callbacks run on the main looper. */
    static final class Answer<R extends Result> extends PendingResult<R> {
        private final R result;

        Answer(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        /**
         * Does nothing, and isCanceled stays false, so a callback set afterwards still runs; a
         * real PendingResult stops delivering once it is canceled.
         */
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            post(() -> callback.onResult(result));
        }

        /**
         * The timeout is ignored, as the result is already there.
         */
        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    static final class Reply implements MessageApi.SendMessageResult, NodeApi.GetConnectedNodesResult,
            DataApi.DataItemResult, DataApi.GetFdForAssetResult {
        private final Status status;
        int requestId = MessageApi.UNKNOWN_REQUEST_ID;
        List<Node> nodes;
        DataItem item;
        byte[] bytes;

        Reply(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        /**
         * Always null, where Play services gives a descriptor for an available asset; the asset's
         * bytes come only through getInputStream.
         */
        @Override
        public ParcelFileDescriptor getFd() {
            return null;
        }

        @Override
        public InputStream getInputStream() {
            return bytes == null ? null : new ByteArrayInputStream(bytes);
        }

        /**
         * Nothing to free here: the bytes stay in memory and each getInputStream call opens a new
         * stream on them.
         */
        @Override
        public void release() {
        }
    }

    static final class LinkNode implements Node {
        private final String id;

        LinkNode(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        /**
         * Fixed names, where Play services reports the device's own name.
         */
        @Override
        public String getDisplayName() {
            return PHONE.equals(id) ? "Phone" : "Watch";
        }

        /**
         * Always true, as both nodes are in the same process.
         */
        @Override
        public boolean isNearby() {
            return true;
        }

        @Override
        public String toString() {
            return "Node{" + id + "}";
        }
    }

    static final class Message implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Message(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{" + path + " from " + sourceNodeId + "}";
        }
    }

    static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;
        private final Map<String, DataItemAsset> itemAssets;

        Item(Uri uri, byte[] data, Map<String, DataItemAsset> itemAssets) {
            this.uri = uri;
            this.data = data;
            this.itemAssets = itemAssets;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return itemAssets;
        }

        /**
         * Returns this same mutable Item, not an immutable copy, so setData on the result changes
         * the item stored on the link.
         */
        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    static final class ItemAsset implements DataItemAsset {
        private final String id;
        private final String key;

        ItemAsset(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDataItemKey() {
            return key;
        }

        @Override
        public DataItemAsset freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    static final class Event implements DataEvent {
        private final DataItem item;

        Event(DataItem item) {
            this.item = item;
        }

        /**
         * Every event is a change, as the link has no way to delete an item.
         */
        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    /** The events of one change, as the buffer Play services hands to onDataChanged. */
    static final class Events extends DataEventBuffer {
        private final List<DataEvent> events;

        Events(List<DataEvent> events) {
            // The DataHolder is empty, with no columns and no rows; the count and the iteration
            // come from the list instead.
            super(new DataHolder(new String[0], new CursorWindow[0], 0, null));
            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Iterator<DataEvent> iterator() {
            return events.iterator();
        }

        @Override
        public String toString() {
            return "DataEventBuffer" + events.size();
        }
    }
}
