/*
 * Sends a crash report from the watch to a connected node. It runs on the IntentService worker
 * thread and connects a Wearable client synchronously. It serializes the Throwable from the
 * "exception" extra with Java object serialization and packs those bytes into a DataMap with
 * several Build fields. It then sends the map as a message on "/wink/wear_error". Only the first
 * node in the connected list receives it, and nothing is sent when no node is connected.
 */
package com.ralrevik.android.wink.wink;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WearableErrorService extends IntentService {

    public WearableErrorService() {
        super("WearableErrorService");
    }

    private List<String> getNodeIds(GoogleApiClient client) {
        List<String> ids = new ArrayList<>();
        NodeApi.GetConnectedNodesResult r =
                Wearable.NodeApi.getConnectedNodes(client).await();
        for (Node n : r.getNodes()) {
            ids.add(n.getId());
        }
        return ids;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // This blocks the worker thread until the connection attempt finishes, before any Wearable
        // call is made with the client.
        client.blockingConnect();
        List<String> ids = getNodeIds(client);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(intent.getSerializableExtra("exception"));
            // The stream is flushed so that all serialized bytes are in baos before toByteArray
            // copies them.
            oos.flush();
            byte[] exceptionBytes = baos.toByteArray();

            DataMap m = new DataMap();;
            m.putString("board", Build.BOARD);
            m.putString("fingerprint", Build.FINGERPRINT);
            m.putString("model", Build.MODEL);
            m.putString("manufacturer", Build.MANUFACTURER);
            m.putString("product", Build.PRODUCT);
            m.putByteArray("exception", exceptionBytes);
            if (!ids.isEmpty()) {
                // Only ids.get(0) receives the report, and the send result is not awaited or
                // checked.
                Wearable.MessageApi.sendMessage(client, ids.get(0), "/wink/wear_error", m.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(oos != null)
                try {oos.close();} catch(IOException e) {}
            try {baos.close();} catch(IOException e) {}
        }
    }
}
