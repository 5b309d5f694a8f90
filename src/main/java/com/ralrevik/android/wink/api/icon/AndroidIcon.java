/*
 * Picks one of four density-specific icon URLs for the screen and strips any query string from it.
 * Density buckets are tested in ascending order, so each DPI falls into the first bucket whose
 * upper limit it does not exceed.
 */
package com.ralrevik.android.wink.api.icon;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ralrevik.android.wink.api.ApiElement;

public class AndroidIcon extends ApiElement {

    public String mdpi_url;
    public String hdpi_url;
    public String xhdpi_url;
    public String xxhdpi_url;

    public String getIconUrl(Context context) {
        return getIconUrlForDensity(context.getResources().getDisplayMetrics().densityDpi);
    }

    public String getIconUrlForDensity(int density) {
        String urlToUse;
        // With the platform limits 160, 240 and 320, a 213 dpi screen gets hdpi_url and a 480 dpi
        // screen gets xxhdpi_url.
        if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            urlToUse = mdpi_url;
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            urlToUse = hdpi_url;
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            urlToUse = xhdpi_url;
        } else {
            urlToUse = xxhdpi_url;
        }
        // The chosen URL must be non-null here; for example "a.png?v=2" becomes "a.png".
        int hashIndex = urlToUse.indexOf("?");
        if (hashIndex != -1) {
            // Drop the query string
            urlToUse = urlToUse.substring(0, hashIndex);
        }
        return urlToUse;
    }

}
