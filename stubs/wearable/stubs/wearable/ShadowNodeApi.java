/* Stand-in (Robolectric shadow) for Wearable.NodeApi (play-services-wearable 17.1.0's zzfp): the calls go to the WearableLink. */
package stubs.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.NodeApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.wearable.internal.zzfp", isInAndroidSdk = false)
public class ShadowNodeApi {

    @Implementation
    protected PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return WearableLink.get().getConnectedNodes(client);
    }
}
