/*
 * Gives each page of a device pager a SirenView, fills it with the element as a Siren and
 * registers this fragment to hear its state changes. Object updates are first passed to the base
 * class. Those from the LOCAL_PUBNUB source whose type is one of this fragment's types get extra
 * handling: if the element passes the filter, it is recorded in the cooldown map and stored, and
 * then the data set is refreshed.
 */
package com.ralrevik.android.wink.core.devices.siren;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.siren.ui.SirenView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SirenDevicePagerFragment extends BaseDevicePagerFragment {


    @Override
    public void configureView(ViewGroup group, CacheableApiElement element) {
        super.configureView(group, element);
        // The instanceof test also rules out a null group; the cast to Siren throws if a non-null
        // element of another type arrives.
        if (element != null && group != null && group instanceof SirenView) {
            ((SirenView) group).setSiren((Siren) element);
            ((SirenView) group).setStateListener(this);
        }
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new SirenView(getActivity());
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ObjectUpdateEvent ev) {
        super.onEventMainThread(ev);
        // Updates from any other source, or for types this fragment does not list, get only the
        // base class handling. The refresh below runs even when the filter rejects the element.
        if (APIService.Source.LOCAL_PUBNUB.equals(ev.getSource()) && this.getAllTypes().contains(ev.getType())) {
            CacheableApiElement newElement = ev.getElement();
            if (filterElement(newElement)) {
                mCooldownDevices.put(newElement.getKey(), (WinkDevice) newElement);
                putElement(newElement);
            }
            onNotifyDataSetChanged();
        }
    }

    @Override
    public String getObjectType() {
        return "siren";
    }
}
