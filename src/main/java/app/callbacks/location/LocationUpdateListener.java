/*
 * Feeds location updates into an EditLocationFragment. Each new fix is written onto the fragment,
 * the fragment reloads its content, and the autocomplete section is given the same location.
 */
package app.callbacks.location;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

public final class LocationUpdateListener implements LocationListener {
    public final EditLocationFragment fragment;

    public LocationUpdateListener(EditLocationFragment editLocationFragment) {
        this.fragment = editLocationFragment;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The location is assigned first, so it is already set on the fragment when loadContent
        // and the autocomplete update run.
        fragment.mLocation = location;
        fragment.loadContent();
        fragment.mAutoCompleteSection.updateCurrentLocation(location);
    }
}
