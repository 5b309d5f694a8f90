/*
 * Device pager for spotter sensor pods. filterElement passes an element to the base filter only
 * when it is a SensorPod that reports isSpotter. Each page is a SpotterUniqView, and configureView
 * gives it the pod and the kiosk flag after the base configuration. The navigation type is the v2
 * string if any loaded element is a v2 spotter, and the plain spotter string otherwise.
 */
package com.ralrevik.android.wink.core.devices.spotteruniq;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

public class SpotterUniqDevicePagerFragment extends BaseDevicePagerFragment {


    @Override
    public String getNavigationType() {
        // Scans every cached element, so a single v2 pod switches the whole pager to the v2
        // navigation type.
        for (CacheableApiElement element : mElements.values()) {
            if (element instanceof SensorPod && ((SensorPod) element).isSpotterV2()) {
                return "quirky_ge_spotter_v2";
            }
        }
        return "quirky_ge_spotter";
    }

    @Override
    public void configureView(final ViewGroup v, final CacheableApiElement element) {
        super.configureView(v, element);
        // A null element or view, or a view of another type, gets only the base configuration.
        if (element != null && v != null && v instanceof SpotterUniqView) {
            SensorPod sensorPod = (SensorPod)element;
            SpotterUniqView view = (SpotterUniqView) v;
            view.setSensorPod(sensorPod, isKioskMode());
        }
    }

    @Override
    public String getObjectType() {
        return "sensor_pod";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        // The element is not used here; the pod is attached later in configureView.
        SpotterUniqView view = new SpotterUniqView(getActivity());
        return view;
    }

    /**
     * A hook to filter desired devices for the current view.
     *
     * @param object the element to check
     * @return true if the object should be shown
     */
    @Override
    public boolean filterElement(final CacheableApiElement object) {
        // An element that is not a spotter sensor pod is rejected without consulting the base
        // filter.
        if(object instanceof SensorPod && ((SensorPod)object).isSpotter()) {
            return super.filterElement(object);
        }

        return false;
    }
}
