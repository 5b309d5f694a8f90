/*
 * Keeps a debug-mode flag in the private "api_utils" preferences, ties the logger factory's debug
 * setting to it, and maps the screen density to a bucket name. setDebugMode writes the flag and
 * then setupLogging reads it back, so logging follows the stored value.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ralrevik.android.wink.api.util.logging.AndroidLoggerFactory;

public class ApiUtils {

    public static boolean isDebugMode(Context context) {
        // A null context reads as debug mode off.
        return context != null && context.getSharedPreferences("api_utils", Context.MODE_PRIVATE).getBoolean("debug_mode", false);
    }

    /**
     * Debug mode also turns on debug logging.
     */
    public static void setDebugMode(Context context, boolean debug) {
        // apply writes to disk later, but the in-memory preferences already hold the new value
        // when setupLogging reads it.
        context.getSharedPreferences("api_utils", Context.MODE_PRIVATE).edit().putBoolean("debug_mode", debug).apply();
        setupLogging(context);
    }

    /**
     * @return the screen density bucket, e.g. "xhdpi", used to pick icon images
     */
    public static String getDensityString() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Each bucket takes densities up to its limit, so 400 dpi (above xhigh's 320, at most
        // xxhigh's 480) gives "xxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public static void setupLogging(Context context) {
        AndroidLoggerFactory.getInstance().setDebug(isDebugMode(context));
    }
}
