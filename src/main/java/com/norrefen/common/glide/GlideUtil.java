/*
 * Wraps an image URL in a GlideUrl that carries the current auth headers from RestManager, so
 * Glide sends them with the image request; a null header array gives a URL with no added headers.
 */
package com.norrefen.common.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralrevik.android.wink.api.RestManager;

import cz.msebera.android.httpclient.Header;

public class GlideUtil {
    public static GlideUrl getGlideUrlWithAuthHeaders(String url) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        Header[] headers = RestManager.getAuthHeaders();
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        return new GlideUrl(url, builder.build());
    }
}
