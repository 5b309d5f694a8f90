/*
 * Phone-side wearable listener that answers watch messages. A /shortcuts message carries the watch
 * density as text. It starts a chain that picks up to ten favorite scenes and, when custom icons
 * are on, loads each icon through Glide, counting finished loads in sShortcutIconsLoaded. Once
 * that count reaches sShortcutsToSend, one data item is put per shortcut, and the client
 * disconnects after the last put. An /activate/<id> message posts a scene activation task to the
 * main thread, and /wink/wear_error reads a serialized throwable from the message data. The
 * counters and the shortcut list are static and shared by every instance.
 */
package com.ralrevik.android.wink.core.wearable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.wearable.SceneActivationTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WinkWearableListenerService extends WearableListenerService {
    public static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(WinkWearableListenerService.class);
    public static GoogleApiClient sGoogleApiClient;
    /**
     * Watch density in dpi, used to pick icon URLs; each /shortcuts message overwrites it, with
     * 240 when its text is not a number.
     */
    public static int sWearDensity = 160;
    /**
     * Counts icons that loaded, failed or were skipped in the current batch; compared against
     * sShortcutsToSend.
     */
    public static int sShortcutIconsLoaded = 0;
    /**
     * Size of the current batch; SendShortcutTask decrements it after each put and disconnects
     * when it reaches zero or below.
     */
    public static int sShortcutsToSend = 0;
    public static List<WearableShortcut> sWearableShortcuts = new ArrayList<>();

    public final List<Target> mTargets = new ArrayList<Target>();

    /**
     * Encodes losslessly as PNG; the quality value of 100 has no effect for PNG.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Loads the icon URL into a bitmap on the main thread. Exactly one of the two callbacks
     * advances the shared counter, so each shortcut counts once. On failure shortcut.icon is left
     * as it was.
     */
    public void getDeviceIconFromServer(final Context context, final WearableShortcut shortcut) {
        // Make sure we are running on the main thread
        Handler h = new Handler(context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                log.debug("getDeviceIconFromServer");


                Glide.with(context).asBitmap().load(shortcut.iconUrl)
                        .apply(new RequestOptions().
                                error(R.drawable.widget_shortcut_online)).into(
                        new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                log.error("Wear icon failed to load from server");
                                mTargets.remove(this);
                                onShortcutIconLoadFailed();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The PNG bytes become an Asset, which toDataMap later stores
                                // under "icon".
                                Asset asset = Asset.createFromBytes(toByteArray(resource));
                                shortcut.icon = asset;
                                log.debug("Wear icon loaded from server");
                                mTargets.remove(this);
                                onShortcutIconLoaded();
                            }
                        });
            }
        });
    }

    public final void getShortcutIcons() {
        // Reset before any load starts, so the count covers only this batch.
        sShortcutIconsLoaded = 0;
        for (WearableShortcut shortcut : sWearableShortcuts) {
            initIconLoad(shortcut);
        }
    }

    public final void getShortcuts() {
        // Replaces the static list; with no favorites, no icon load starts,
        // validateShortcutIconsLoaded is never reached and nothing is sent.
        sWearableShortcuts = queryWinkShortcuts(this);
        sShortcutsToSend = sWearableShortcuts.size();
        if (sWearableShortcuts.size() > 0) {
            getShortcutIcons();
        }
    }

    /**
     * Each path ends in one counter update: directly when custom icons are off or there is no URL,
     * otherwise from the Glide callbacks.
     */
    public final void initIconLoad(WearableShortcut shortcut) {
        log.info("initIconLoad: " + shortcut.name);

        if (Icon.getCustomIconsEnabled(getApplicationContext())) {
            if (!TextUtils.isEmpty(shortcut.iconUrl)) {
                getDeviceIconFromServer(this, shortcut);
            }else{
                onShortcutIconLoaded();
            }
        }else{
            onShortcutIconLoaded();
        }
    }

    public final void initShortcuts() {
        // Blocks the calling thread for up to ten seconds while connecting, before the shortcuts
        // are gathered.
        sGoogleApiClient.blockingConnect(10, TimeUnit.SECONDS);
        getShortcuts();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        log.debug("onMessageReceived : " + messageEvent.getPath());
        // contains rather than equals, so any path holding /shortcuts matches, and this check runs
        // before the /activate one.
        if (messageEvent.getPath().contains("/shortcuts")) {
            log.info("GET_SHORTCUTS");
            // The payload is the density as text, for example "320", decoded with the platform
            // default charset.
            String densityStr = new String(messageEvent.getData());
            try {
                sWearDensity = Integer.parseInt(densityStr);
            } catch (NumberFormatException e) {
                sWearDensity = 240;
            }


            // A new client is built only when there is none or it is not connected; initShortcuts
            // then connects it.
            if (sGoogleApiClient == null || !sGoogleApiClient.isConnected()) {
                sGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Wearable.API)
                        .build();
            }
            initShortcuts();
        } else if (messageEvent.getPath().contains("/activate")) {
            log.info("ACTIVATE");
            // Example: "/activate/abc" splits into "", "activate" and "abc", so paths[2] is the
            // scene id; extra segments change the length and nothing happens.
            String[] paths = messageEvent.getPath().split("/");
            if (paths.length == 3) { //"/activate/" + shortcut.shortcut_id
                String id = paths[2];
                Scene shortcut = Scene.retrieveFromProvider(id);
                if (shortcut != null) {
                    log.debug("Activate " + shortcut.name);
                    // Posted to the main looper instead of running on this listener thread.
                    new Handler(Looper.getMainLooper()).post(new SceneActivationTask(this, shortcut));
                } else {
                    log.debug("Shortcut not found");
                }
            }
        } else if (messageEvent.getPath().equals("/wink/wear_error")) {
            log.error("ERROR_PATH");
            // The data is a DataMap whose "exception" byte array holds a Java-serialized
            // Throwable; a read error leaves exception null.
            DataMap map = DataMap.fromByteArray(messageEvent.getData());
            ByteArrayInputStream bais = new ByteArrayInputStream(map.getByteArray("exception"));
            Throwable exception = null;
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                exception = (Throwable) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
            }
        }
    }

    /**
     * Failure advances the same counter as success, so the batch is still sent, without this icon.
     */
    public final void onShortcutIconLoadFailed() {
        sShortcutIconsLoaded++;
        log.debug("onShortcutIconLoadFailed: " + sShortcutIconsLoaded);
        validateShortcutIconsLoaded();
    }
    public final void onShortcutIconLoaded() {
        sShortcutIconsLoaded++;
        log.debug("onShortcutIconLoaded: " + sShortcutIconsLoaded);
        validateShortcutIconsLoaded();
    }

    public final List<WearableShortcut> queryWinkShortcuts(Context context) {
        List<Scene> list = Scene.retrieveListFromProvider();
        log.info("scene count " + list.size());
        List<WearableShortcut> shortcuts = new ArrayList<>();
        for (Scene scene : list) {
            // Stops at ten shortcuts; later scenes are not checked.
            if (shortcuts.size() == 10) break;
            // Only favorite scenes become shortcuts, in the order the provider returns them.
            if (Favoriteable.isFavorite(context, scene.getKey())) {
                shortcuts.add(new WearableShortcut(context, scene, sWearDensity));
            }
        }
        log.info("Objects " + shortcuts.size());
        return shortcuts;
    }

    /**
     * Static nested task, so it holds no reference to the service; it uses the static client and
     * counter instead.
     */
    public static class SendShortcutTask extends AsyncTask<Void, Void, Void> {
        public WearableShortcut shortcut;

        public SendShortcutTask(WearableShortcut shortcut) {
            this.shortcut = shortcut;
        }

        @Override
        public Void doInBackground(Void... params) {
                PutDataRequest request = shortcut.toPutDataMapRequest().asPutDataRequest();
                // await blocks; the tasks run on the serial executor, so puts happen one at a
                // time, off the main thread.
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(sGoogleApiClient, request).await();
            log.debug("SendShortCutTask Result isSuccess : " + result.getStatus().isSuccess());
            sShortcutsToSend--;
            // Example: with three shortcuts the count goes 3, 2, 1, 0, and the third put
            // disconnects the shared client.
            if (sShortcutsToSend <= 0) {
                sGoogleApiClient.disconnect();
            }
            return null;
        }
    }


    public final void sendShortcuts() {
        log.debug("Sending " + sWearableShortcuts.size() + " shortcuts");
        for (WearableShortcut shortcut : sWearableShortcuts) {
            // SERIAL_EXECUTOR runs these tasks in order, one after another.
            new SendShortcutTask(shortcut).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

   public final void validateShortcutIconsLoaded() {
       log.info("validateShortcutIconsLoaded: " + sShortcutIconsLoaded + " >= "+ sShortcutsToSend);
        // Called after every finished icon; with four shortcuts, the first three calls do nothing
        // and the fourth sends them all.
        if (sShortcutIconsLoaded >= sShortcutsToSend) {
            sendShortcuts();
        }
    }


}
