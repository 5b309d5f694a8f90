/*
 * WinkService subtype with no feature flag, whose what's-new state depends on hub models rather
 * than a stored flag.
 */
package com.ralrevik.android.wink.core.model;

import com.ralrevik.android.wink.api.Hub;

import java.util.Collections;
import java.util.List;

public class BundleService extends WinkService {
    public BundleService(List<String> mNecessaryDevices, String mPreferencesKey, int mNameRes, int mIconRes,
                            int mWhatsNewTitleRes, int mWhatsNewDescriptionRes) {
        super(null, mNecessaryDevices, mPreferencesKey, mNameRes, mIconRes, mWhatsNewTitleRes, mWhatsNewDescriptionRes);
    }

    @Override
    public boolean shouldShowWhatsNew() {
        // True only when the hub lookup for model "wink_hub2" returns an empty list.
        return Hub.retrieveHubsByModels(Collections.singletonList("wink_hub2")).isEmpty();
    }
}
