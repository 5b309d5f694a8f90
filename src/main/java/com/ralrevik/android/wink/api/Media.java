/*
 * Describes a media asset by URL, identifier and MIME type; getDensity maps the identifier to an
 * Android screen density constant.
 */
package com.ralrevik.android.wink.api;

import android.util.DisplayMetrics;

public class Media extends ApiElement {

    public String url;
    public String identifier;
    public String mime_type;

    public int getDensity() {
        // An unrecognised identifier gives 0, and a null identifier throws.
        int density = 0;

        if(identifier.equals("mdpi")) {
            density = DisplayMetrics.DENSITY_MEDIUM;
        }
        else if(identifier.equals("hdpi")) {
            density = DisplayMetrics.DENSITY_HIGH;
        }
        else if(identifier.equals("xhdpi")) {
            density = DisplayMetrics.DENSITY_XHIGH;
        }
        else if(identifier.equals("xxhdpi")) {
            density = DisplayMetrics.DENSITY_XXHIGH;
        }

        return density;
    }
}
