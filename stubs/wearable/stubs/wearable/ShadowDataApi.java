/* Stand-in (Robolectric shadow) for Wearable.DataApi (play-services-wearable 17.1.0's zzcj): the calls go to the WearableLink. */
package stubs.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike Play services, whose result hands over a file descriptor for the asset, the result here
 * has getFd() null; only getInputStream() gives the bytes.
 */
@Implements(className = "com.google.android.gms.wearable.internal.zzcj", isInAndroidSdk = false)
public class ShadowDataApi {

    @Implementation
    protected PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return WearableLink.get().putDataItem(client, request);
    }

    @Implementation
    protected PendingResult<DataApi.GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return WearableLink.get().getFdForAsset(client, asset);
    }

    @Implementation
    protected PendingResult<Status> addListener(GoogleApiClient client, DataApi.DataListener listener) {
        return WearableLink.get().addListener(client, listener);
    }

    @Implementation
    protected PendingResult<Status> removeListener(GoogleApiClient client, DataApi.DataListener listener) {
        return WearableLink.get().removeListener(client, listener);
    }
}
