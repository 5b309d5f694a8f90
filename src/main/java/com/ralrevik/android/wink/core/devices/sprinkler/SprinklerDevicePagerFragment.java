/*
 * Puts one SprinklerView per sprinkler element into a device pager and binds each view to its
 * sprinkler and to the kiosk flag. onResume requests the routine and zone lists over EventBus.
 * List or object updates of those types then call onNotifyDataSetChanged on the main thread, after
 * the base class has handled them.
 */
package com.ralrevik.android.wink.core.devices.sprinkler;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.sprinkler.Sprinkler;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.sprinkler.ui.SprinklerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment for displaying a SprinklerView in a pager
 */
public class SprinklerDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public String getObjectType() {
        return "sprinkler";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement object) {
        return new SprinklerView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement object) {
        super.configureView(view, object);

        // instanceof is false for null, so the null check adds nothing. The cast below relies on
        // putElement admitting only sprinkler elements.
        if (view != null && view instanceof SprinklerView) {
            SprinklerView sprinklerView = (SprinklerView) view;
            sprinklerView.setSprinkler((Sprinkler) object);
            sprinklerView.setIsKiosk(isKioskMode());
        }
    }

    @Override
    public void putElement(CacheableApiElement object) {
        // Elements of any other type are ignored, so the pager only ever holds sprinklers.
        if (object.getType().equals(getObjectType())) {
            super.putElement(object);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        // Routines and zones are shown inside the sprinkler view, so a change to either list
        // redraws the pages.
        if (event.hasType("routine")|| event.hasType("zone")) {
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These requests are sent on each resume, so the views catch up on changes made while the
        // fragment was paused.
        EventBus.getDefault().post(new RequestListUpdateEvent("routine"));
        EventBus.getDefault().post(new RequestListUpdateEvent("zone"));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);

        if (event.getType().equals("routine")|| event.getType().equals("zone")) {
            onNotifyDataSetChanged();
        }
    }
}
