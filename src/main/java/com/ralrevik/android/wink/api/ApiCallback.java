package com.ralrevik.android.wink.api;

/**
 * A response handler for callers that only care about the outcome callbacks.
 */
public abstract class ApiCallback extends BaseResponseHandler {
}
