package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /** Whether the GPS or the network location provider is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
