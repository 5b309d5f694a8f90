/*
 * Persists the last connected bridge IP and the SDK username as single-value local settings
 * through CacheableApiElement. When a local setting is absent, each getter falls back to the
 * "PhilpsTalkSharedPrefs" SharedPreferences file and copies any value it finds into local
 * settings.
 */
package com.ralrevik.android.wink.core.external.philips;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;

import java.util.Arrays;

public class PhilipsSharedPreferences {

    /**
     * Returns null when the context is null or nothing is stored; a value found in
     * SharedPreferences is migrated before it is returned.
     */
    public static String getUsername(Context context){
        if (context != null && CacheableApiElement.hasLocalSetting("LastConnectedBridge") && CacheableApiElement.retrieveLocalSetting(context, "LastConnectedBridge").size() > 0){
            return CacheableApiElement.retrieveLocalSetting(context, "LastConnectedBridge").get(0);
        } else if (context != null && context.getSharedPreferences("PhilpsTalkSharedPrefs", android.content.Context.MODE_PRIVATE) != null) {
            String username = context.getSharedPreferences("PhilpsTalkSharedPrefs", android.content.Context.MODE_PRIVATE).getString("LastConnectedBridge", null);
            if (username != null){
                setUsername(context, username);
            }
            return username;
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when nothing is stored, and only a non-empty value
     * is migrated.
     */
    public static String getLastConnectedIPAddress(Context context){
        if (CacheableApiElement.hasLocalSetting("LastConnectedIP") && CacheableApiElement.retrieveLocalSetting(context, "LastConnectedIP").size() > 0){
            return CacheableApiElement.retrieveLocalSetting(context, "LastConnectedIP").get(0);
        } else {
            String ipAddr = context.getSharedPreferences("PhilpsTalkSharedPrefs", android.content.Context.MODE_PRIVATE).getString("LastConnectedIP", "");
            if (!ipAddr.isEmpty()){
                setLastConnectedIPAddress(context, ipAddr);
            }
            return ipAddr;
        }
    }
    public static void setUsername(Context context, String username){
        CacheableApiElement.persistLocalSetting(context, "LastConnectedBridge", Arrays.asList(username), null);
    }

    public static void setLastConnectedIPAddress(Context context, String ipAddress){
        CacheableApiElement.persistLocalSetting(context, "LastConnectedIP", Arrays.asList(ipAddress), null);
    }
}
