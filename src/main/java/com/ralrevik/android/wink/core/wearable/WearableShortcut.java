/*
 * Wraps a favorite scene as a shortcut for the watch. The constructor copies the scene's id and
 * name and, when custom icons are enabled, picks an icon URL for the watch's screen density. Later
 * code sets the icon asset. toPutDataMapRequest then builds a data item at /shortcut/<id> holding
 * the id, the name, a random value and that icon.
 */
package com.ralrevik.android.wink.core.wearable;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.icon.Icon;

public class WearableShortcut extends CacheableApiElement {

    public String name;
    public String shortcut_id;
    public int iconRes = 0;
    public String iconUrl;

    /**
     * Stays null until the listener service finishes loading the icon bitmap and sets it.
     */
    public Asset icon;

    public WearableShortcut(Context context, Scene scene, int density) {
        this.shortcut_id = scene.getId();
        this.name = scene.name;
        if (Icon.getCustomIconsEnabled(context)) {
            Icon icon = Icon.retrieveFromProvider(scene.getIconId());
            if (icon != null) {
                // density is the watch's dpi as sent by the watch, so the URL suits its screen.
                this.iconUrl = icon.getIconUrlForDensity(density);
            }else{
                Log.e("WinkQ", "iconUrl==null");
            }
        }
    }

    /**
     * For example, a scene id of 42 gives the path /shortcut/42.
     */
    public final String makeDataItemPath(String objectId) {
        return String.format("/shortcut/%1$s", objectId);
    }

    public final DataMap toDataMap(PutDataMapRequest putDataMapRequest) {
        DataMap dataMap = putDataMapRequest.getDataMap();
        dataMap.putString("object_id", this.shortcut_id);
        dataMap.putString("name", this.name);
        // A new random number on each call makes every put differ from earlier data at the same
        // path.
        dataMap.putString("udid", Double.toString(Math.random()));
        dataMap.putAsset("icon", this.icon);
        return dataMap;
    }

    public PutDataMapRequest toPutDataMapRequest() {
        PutDataMapRequest request = PutDataMapRequest.create(makeDataItemPath(shortcut_id));
        toDataMap(request);
        return request;
    }

    @Override
    public String getDeprecatedId() {
        return null;
    }

    @Override
    public String getDeprecatedType() {
        return null;
    }

    @Override
    public String getPluralType() {
        return null;
    }
}
