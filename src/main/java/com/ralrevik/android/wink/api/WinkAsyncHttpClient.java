package com.ralrevik.android.wink.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class WinkAsyncHttpClient extends AsyncHttpClient {
    /**
     * The context is not kept. The client uses AsyncHttpClient's default setup.
     */
    public WinkAsyncHttpClient(Context context) {
    }
}
