/*
 * Stand-in (Robolectric shadow) for GoogleApiClient.Builder: build() gives a client on the
 * WearableLink instead of one that binds to Play services, which cannot run here.
 */
package stubs.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {
    @RealObject
    private GoogleApiClient.Builder realBuilder;
    private Context context;
    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected GoogleApiClient.Builder addApi(Api api) {
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
        callbacks.add(c);
        return realBuilder;
    }

    /** The link never fails to connect, so the listener is never called. */
    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener l) {
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient build() {
        return WearableLink.get().newClient(context, callbacks);
    }

    @Resetter
    public static void reset() {
        WearableLink.reset();
    }
}
