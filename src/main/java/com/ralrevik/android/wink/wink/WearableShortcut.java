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
        Asset icon = item.getDataMap().getAsset("icon");
        String name = item.getDataMap().getString("name");
        // The id is read from the "object_id" key; bitmap stays null until it is decoded from
        // icon.
        String shortcut_id = item.getDataMap().getString("object_id");
        this.icon = icon;
        this.name = name;
        this.shortcut_id = shortcut_id;
    }
}
