/*
 * Holds one shortcut received as a Wearable data item: its name, its id read from the "object_id"
 * key and its icon asset, plus a decoded bitmap that the fragment fills in later.
 */
package com.ralrevik.android.wink.wink;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMapItem;

public class WearableShortcut {
    public String name;
    public Asset icon;
    public String shortcut_id;
    public Bitmap bitmap;

    public WearableShortcut(DataMapItem item) {
        this.icon = item.getDataMap().getAsset("icon");
        this.name = item.getDataMap().getString("name");
        this.shortcut_id = item.getDataMap().getString("object_id");
    }
}
