/*
 * Wraps one JSON POST so it can run later on whichever thread or executor receives the Runnable.
 * Every part of the request is fixed at construction, and run sends it through the AsyncHttpClient
 * with the given response handler.
 */
package wink.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.ralrevik.android.wink.api.BaseResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

public final class PostRequestRunnable implements Runnable {
    public final AsyncHttpClient httpClient;
    public final Context context;
    public final String url;
    public final Header[] headers;
    public final StringEntity data;
    public final BaseResponseHandler callback;

    public PostRequestRunnable(AsyncHttpClient httpClient, Context context, String url,
                               Header[] headers, StringEntity data,
                               BaseResponseHandler callback) {
        this.httpClient = httpClient;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The content type is always "application/json" whatever the entity holds; the response or
        // failure goes to callback, not to whoever called run.
        httpClient.post(context, url, headers, data, "application/json", callback);
    }
}
