/*
 * Shows one pager page per Pella bridge. Only UnknownDevice elements flagged as Pella bridges that
 * also pass the base filter get a page, and each page is a PellaBridgeLayout given its bridge and
 * the kiosk flag. On creation it starts a fetch of all devices. When that fetch succeeds while the
 * fragment is still present, the pages are refreshed so that each layout rebuilds its summaries
 * from WinkDevice.retrieveAllDevices().
 */
package com.ralrevik.android.wink.core.devices.pella;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.unknowndevice.UnknownDevice;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

public class PellaBridgeDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        // Base setup runs first; the casts rely on createDeviceView having built a
        // PellaBridgeLayout and on filterElement having admitted only UnknownDevice elements.
        super.configureView(view, element);
        ((PellaBridgeLayout) view).setBridge(
                (UnknownDevice) element, isKioskMode()
        );
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new PellaBridgeLayout(getActivity());
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        // The instanceof test must come first so that the cast beside it cannot fail.
        return element instanceof UnknownDevice &&
                ((UnknownDevice)element).isPellaBridge()
                && super.filterElement(element);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Fetched devices arrive asynchronously through mDeviceResponseHandler.
        WinkDevice.fetchAndPersistAll(getActivity(),mDeviceResponseHandler);
    }

    @Override
    public String getNavigationType() {
        return "pella_bridge";
    }

    @Override
    public String getObjectType() {
        return "pella_bridge";
    }

    /**
     * Public field, so it is assigned before onCreate uses it.
     */
    public WinkDevice.ListResponseHandler mDeviceResponseHandler = new WinkDevice.ListResponseHandler() {
        @Override
        public void onSuccess(WinkDevice[] devices) {
            // refresh the pages once all devices have been fetched
            if (isPresent()) {
                onNotifyDataSetChanged();
            }
        }
    };
}
