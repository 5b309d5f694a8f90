/*
 * Holds a copy of the device named by the "object_key" argument and refreshes the list whenever a
 * matching update arrives. Each onResume posts a request event on the default EventBus. The
 * ObjectUpdateEvent that answers it is handled on the main thread, which stores the device, builds
 * the adapter if none exists yet and reloads the content. mResponseHandler gives subclasses one
 * shared handler for server calls on the device.
 */
package com.ralrevik.android.wink.core.settings;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceSettingsFragment extends SectionalListFragment {
    public WinkDevice mDevice;
    public String mObjectKey;

    /**
     * On success the server's copy replaces mDevice, is persisted and reloaded; on failure a
     * server-failure toast is shown.
     */
    public WinkDevice.ResponseHandler mResponseHandler = new WinkDevice.ResponseHandler() {
        @Override
        public void onFailure(Throwable error, String message) {
            Utils.showToast(DeviceSettingsFragment.this.getContext(), R.string.failure_server, false);
        }

        @Override
        public void onSuccess(WinkDevice object) {
            mDevice = object;
            mDevice.persist(getActivity());
            loadContent();
        }
    };

    @Override
    public void createAdapter() {
        // The adapter waits until a device exists; onEventMainThread creates it when the first
        // matching update arrives.
        if (mDevice != null) {
            super.createAdapter();
        }
    }

    /**
     * Base version only refreshes the rows; subclasses can rebuild content here.
     */
    public void loadContent() {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Ignores updates from the LOCAL_PUBNUB source and updates for other objects, and stores a
        // copy of the element's value.
        if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource()) && event.getElement().getKey().equals(mObjectKey)) {
            mDevice = (WinkDevice) event.getElement().copy();
            if (mAdapter == null) {
                createAdapter();
            }
            loadContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a request on every resume, so the list is refreshed each time the fragment comes
        // back.
        if (getArguments() != null) {
            mObjectKey = getArguments().getString("object_key");
            if (mObjectKey != null) {
                EventBus.getDefault().post(new RequestObjectUpdateEvent(new WinkObjectReference(mObjectKey)));
            }
        }
    }
}
