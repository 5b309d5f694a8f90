/*
 * Scene request callback that only logs through the wearable listener service's shared logger,
 * writing the failure message or a plain success line; the service passed in is just kept.
 */
package com.ralrevik.android.wink.core.wearable;

import com.ralrevik.android.wink.api.Scene;

public class SceneResponseHandler extends Scene.ResponseHandler {

    public final WinkWearableListenerService service;

    public SceneResponseHandler(WinkWearableListenerService service) {
        this.service = service;
    }

    @Override
    public void onFailure(Throwable error, String message) {
        WinkWearableListenerService.log.debug("Failure " + message);
    }

    @Override
    public void onSuccess(Scene scene) {
        WinkWearableListenerService.log.debug("Success");
    }
}
