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

    @Override // java.lang.Runnable
    public final void run() {
        WinkWearableListenerService winkWearableListenerService = this.service;
        Scene scene = this.scene;
        WinkWearableListenerService.log.debug("activating");
        scene.activate(winkWearableListenerService.getApplicationContext(), new Scene.ResponseHandler() {
            @Override
            public void onSuccess(Scene activated) {
                WinkWearableListenerService.log.debug("activated");
            }
        });
    }
}
