/*
 * Forwards the HTTP status code of a finished request to an optional callback, on both success and
 * failure; the code is the mResponseCode inherited from BaseResponseHandler.
 */
package com.ralrevik.android.wink.api;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;

public class NetworkResponseHandler extends BaseResponseHandler {

  public Callback<Integer> networkStatusCallback;

    public NetworkResponseHandler(Callback<Integer> networkStatusCallback) {
	super();
	this.networkStatusCallback = networkStatusCallback;
    }

    @Override
    public void onFailure(Throwable error, String content) {
	// With a null callback both outcomes do nothing.
	if (networkStatusCallback != null) {
	    networkStatusCallback.update(mResponseCode);
	}
    }
    @Override
    public void onSuccess(String response) {
	if (networkStatusCallback != null) {
	    networkStatusCallback.update(mResponseCode);
	}
    }

}
