package com.ralrevik.android.wink.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class WinkAsyncHttpClient extends AsyncHttpClient {
    /**
     * The context is not kept. The client uses AsyncHttpClient's default setup.
     */
    public WinkAsyncHttpClient(Context context) {
    }

    /**
     * Each request runs in a context of its own over the client's shared one: requests running at once
     * otherwise read each other's connection from it, and one fails on the other's released connection.
     */
    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                   String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }
}
