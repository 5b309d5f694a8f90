/*
 * Runnable that activates one scene on behalf of the wearable listener service. It logs through
 * the service's static logger before the request and again once activation reports success.
 */
package app.wearable;

import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.core.wearable.WinkWearableListenerService;

public final class SceneActivationTask implements Runnable {
    public final WinkWearableListenerService service;
    public final Scene scene;

    public SceneActivationTask(WinkWearableListenerService winkWearableListenerService, Scene scene) {
        this.service = winkWearableListenerService;
        this.scene = scene;
    }

    @Override
    public final void run() {
        WinkWearableListenerService.log.debug("activating");
        // The application context is passed rather than the service itself. Only onSuccess is
        // overridden here, so any other outcome is left to ResponseHandler's own behaviour.
        scene.activate(service.getApplicationContext(), new Scene.ResponseHandler() {
            @Override
            public void onSuccess(Scene activated) {
                WinkWearableListenerService.log.debug("activated");
            }
        });
    }
}
