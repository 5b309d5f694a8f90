package com.ralrevik.android.wink.core.devices.camera;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.core.ActivityElementFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity of one camera. Opened from the camera's page with its object_id, it keeps only the
 * entries whose changed object is that camera; without an id it keeps every camera's entries.
 */
public class CameraActivityElementFragment extends ActivityElementFragment {

    @Override
    public List<ActivityElement> filteredActivityElements(List<ActivityElement> elements) {
        List<ActivityElement> cameraElements = new ArrayList<ActivityElement>();
        for (ActivityElement el : elements) {
            CacheableApiElement element = el.getChangedObject();
            if (element instanceof WinkDevice && "camera".equals(element.getType())
                    && (mDeviceId == null || mDeviceId.equals(((WinkDevice) element).getId()))) {
                cameraElements.add(el);
            }
        }
        return super.filteredActivityElements(cameraElements);
    }
}
