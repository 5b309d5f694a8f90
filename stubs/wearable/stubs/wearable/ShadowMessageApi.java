/* Stand-in (Robolectric shadow) for Wearable.MessageApi (play-services-wearable 17.1.0's zzfc): the calls go to the WearableLink. */
package stubs.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.wearable.internal.zzfc", isInAndroidSdk = false)
public class ShadowMessageApi {

    @Implementation
    protected PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // The data array reaches the listener as the same object, where Play services delivers a
        // copy across processes.
        return WearableLink.get().sendMessage(client, nodeId, path, data);
    }

    @Implementation
    protected PendingResult<Status> addListener(GoogleApiClient client, MessageApi.MessageListener listener) {
        return WearableLink.get().addListener(client, listener);
    }

    @Implementation
    protected PendingResult<Status> removeListener(GoogleApiClient client, MessageApi.MessageListener listener) {
        return WearableLink.get().removeListener(client, listener);
    }
}
