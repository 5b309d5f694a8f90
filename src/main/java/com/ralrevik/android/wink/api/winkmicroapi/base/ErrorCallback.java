package com.ralrevik.android.wink.api.winkmicroapi.base;

import retrofit2.Response;

/**
 *
 * A general callback sent with an error and possibly response to be
 * parsed.
 *
 */

public interface ErrorCallback {
    /**
     * response is null when the call failed without any HTTP response.
     */
    void error(Response response, Throwable throwable);
}
