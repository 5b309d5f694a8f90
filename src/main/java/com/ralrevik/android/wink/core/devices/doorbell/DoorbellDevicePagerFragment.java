/*
 * Shows doorbell pages in a pager and gives each page the doorbell plus lock and scene lists that
 * every page shares. Each list is filtered per doorbell by a locally stored list of excluded keys.
 * Full-list bus events replace these lists, and single-object events insert or replace one entry;
 * both make the pager redraw. onResume requests fresh lock and scene lists, so the lists stay
 * empty until those updates arrive.
 */
package com.ralrevik.android.wink.core.devices.doorbell;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.doorbell.Doorbell;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorbellDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Shared by all doorbell pages: replaced whole by ListUpdateEvent and edited in place by
     * putElement.
     */
    public List<Lock> mLocks = new ArrayList<Lock>();
    public List<Scene> mScenes = new ArrayList<Scene>();

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        super.configureView(view, element);
        // Only the view type is checked here; the element is cast to Doorbell without a check.
        if (element == null || view == null || !(view instanceof DoorbellView)) {
            return;
        }

        Doorbell doorbell = (Doorbell) element;
        DoorbellView doorbellView = (DoorbellView) view;
        doorbellView.setDoorbell(doorbell, isKioskMode());

        // Per-doorbell key: for an element key "K" this gives "doorbell_:lock:K".
        String lockKey = DoorbellView.getKey("lock", element);
        // A stored setting is read as keys to exclude; with no setting, an empty exclusion list is
        // saved so every lock shows now and later calls take this branch.
        if (CacheableApiElement.hasLocalSetting(lockKey)) {
            List<String> excludedLocks = CacheableApiElement.retrieveLocalSetting(getActivity(), lockKey);
            List<Lock> filteredLocks = (List) CacheableApiElement.filterExcludedElements(mLocks, excludedLocks);
            doorbellView.setLocks(filteredLocks);
        } else {
            CacheableApiElement.persistLocalSetting(getActivity(), lockKey, new ArrayList<String>(), null);
            doorbellView.setLocks(mLocks);
        }

        String sceneKey = DoorbellView.getKey("scene", element);
        if (CacheableApiElement.hasLocalSetting(sceneKey)) {
            List<String> excludedScenes = CacheableApiElement.retrieveLocalSetting(getActivity(), sceneKey);
            List<Scene> filteredScenes = (List) CacheableApiElement.filterExcludedElements(mScenes, excludedScenes);
            doorbellView.setShortcuts(filteredScenes);
        } else {
            CacheableApiElement.persistLocalSetting(getActivity(), sceneKey, new ArrayList<String>(), null);
            doorbellView.setShortcuts(mScenes);
        }
        doorbellView.setParentFragment(this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement device) {
        return new DoorbellView(getActivity());
    }

    @Override
    public String getObjectType() {
        return "door_bell";
    }

    @Override
    public Set<String> getAllTypes() {
        // Adds "lock" to whatever set the base class builds and returns it.
        Set<String> types = super.getAllTypes();
        types.add("lock");
        return types;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        // One event can carry both types; each match replaces its list and triggers a redraw.
        if (event.hasType("lock")) {
            mLocks = event.getFilteredElements(Lock.class);
            onNotifyDataSetChanged();
        }
        if (event.hasType("scene")) {
            mScenes = event.getFilteredElements(Scene.class);
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void putElement(CacheableApiElement element) {
        // Doorbells go to the base storage, while locks and scenes are upserted by indexOf, which
        // relies on their equals; any other element type is ignored.
        if (element instanceof Doorbell) {
            super.putElement(element);
        } else if (element instanceof Lock) {
            int index = mLocks.indexOf(element);
            if (index >= 0) {
                mLocks.set(index, (Lock) element);
            } else {
                mLocks.add((Lock)element);
            }
        } else if (element instanceof Scene) {
            int index = mScenes.indexOf(element);
            if (index >= 0) {
                mScenes.set(index, (Scene) element);
            } else {
                mScenes.add((Scene)element);
            }
        }
    }

    @Override
    public void setElements(List<? extends CacheableApiElement> elements) {
        // Only "door_bell" elements become pages; locks and scenes arrive through their own lists.
        super.setElements(CacheableApiElement.getFilteredElements(elements, "door_bell"));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // Lock and scene updates are upserted into the shared lists, and any other type is handled
        // only by super.
        if (event.getType().equals("lock") || event.getType().equals("scene")) {
            putElement(event.getElement());
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked on every resume, so lists changed while paused are refetched.
        EventBus.getDefault().post(new RequestListUpdateEvent("lock"));
        EventBus.getDefault().post(new RequestListUpdateEvent("scene"));
    }

}
