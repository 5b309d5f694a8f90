package com.ralrevik.android.wink.api;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler that RestManager's async and sync clients report to. The raw response is turned into
 * onSuccess(String) or onFailure(Throwable, String). Unless setShowProgress(false) is called, the
 * request counts in the InProgressMonitor (the global loading state) from onStart to onFinish.
 */
public class BaseResponseHandler extends AsyncHttpResponseHandler {
    public static final Logger log = LoggerFactory.getLogger(BaseResponseHandler.class);

    /**
     * Posted on the default EventBus whenever the server answers 429 (too many requests).
     */
    public static class RequestRateLimitEvent {
    }

    /**
     * HTTP status of the last response, 0 when the request never reached the server.
     */
    public int mResponseCode;
    public String mRequestType;
    public String mRequestPayload;
    public boolean mShowProgress = true;

    public BaseResponseHandler() {
        super();
    }

    public BaseResponseHandler(Looper looper) {
        super(looper);
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    public void setRequestPayload(String requestPayload) {
        mRequestPayload = requestPayload;
    }

    public void setShowProgress(boolean showProgress) {
        mShowProgress = showProgress;
    }

    @Override
    public void onStart() {
        if (mShowProgress) {
            InProgressMonitor.getInstance().increment();
        }
    }

    @Override
    public void onFinish() {
        if (mShowProgress) {
            InProgressMonitor.getInstance().decrement();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        mResponseCode = statusCode;
        onSuccess(responseString(responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        mResponseCode = statusCode;
        log.debug("onFailure: {} {} {}", mRequestType, getRequestURI(), statusCode);
        if (statusCode == 429) {
            EventBus.getDefault().post(new RequestRateLimitEvent());
        }
        onFailure(error, responseString(responseBody));
    }

    public void onSuccess(String response) {
    }

    public void onFailure(Throwable error, String content) {
    }

    /**
     * Private, and not named getString, so that anonymous subclasses inside fragments still reach
     * their outer class's getString(int).
     */
    private String responseString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, getCharset());
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
