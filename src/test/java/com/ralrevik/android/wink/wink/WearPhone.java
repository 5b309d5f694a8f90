package com.ralrevik.android.wink.wink;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.wearable.WearableLink;

/**
 * The phone end of the WearableLink for the Wear app's test and launcher. Like the phone app's
 * core.wearable.WinkWearableListenerService, it answers the watch's "/shortcuts/<cause>" request
 * by putting each favorite shortcut as the data item "/shortcut/<id>" (keys object_id, name, udid,
 * icon), and it keeps the path of every message the watch sends it (e.g. "/activate/<id>").
 */
class WearPhone implements MessageApi.MessageListener {
    final List<String> received = new ArrayList<>();
    final GoogleApiClient client;
    private final Map<String, String> shortcuts = new LinkedHashMap<>();

    WearPhone(Context app) {
        Context phone = new ContextWrapper(app);
        WearableLink.get().bind(phone, WearableLink.PHONE);
        client = new GoogleApiClient.Builder(phone).addApi(Wearable.API).build();
        client.blockingConnect();
        Wearable.MessageApi.addListener(client, this);
    }

    WearPhone favorite(String id, String name) {
        shortcuts.put(id, name);
        return this;
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        received.add(event.getPath());
        if (event.getPath().contains("/shortcuts")) {
            int color = Color.rgb(40, 120, 200);
            for (Map.Entry<String, String> s : shortcuts.entrySet()) {
                PutDataMapRequest request = PutDataMapRequest.create("/shortcut/" + s.getKey());
                request.getDataMap().putString("object_id", s.getKey());
                request.getDataMap().putString("name", s.getValue());
                request.getDataMap().putString("udid", Double.toString(Math.random()));
                request.getDataMap().putAsset("icon", Asset.createFromBytes(icon(color)));
                Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await();
                color = Color.rgb(Color.red(color) + 60, Color.green(color), Color.blue(color));
            }
        }
    }

    private static byte[] icon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
