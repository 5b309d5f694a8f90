/*
 * Shows each group that isCanaryGroup accepts as a page with a CanaryView, keeping the groups'
 * state in step with their cameras. Both event handlers collect cameras that report isCanary or
 * isFlexCanary into mCameras. syncElements then lets every group rebuild its state from that map
 * before the base class refreshes. That map is the state shared with the base class, through
 * getGroupMembersMap, and with the groups. syncElements does nothing until the base class has set
 * mAllOrderedKeys.
 */
package com.ralrevik.android.wink.core.devices.canary;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CanaryDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Matching cameras, keyed by getKey. A later update for the same key replaces the earlier
     * entry, and nothing here ever removes one.
     */
    public HashMap<String, CacheableApiElement> mCameras = new HashMap<>();

    @Override
    public String getObjectType() {
        return "camera";
    }

    @Override
    public String getNavigationType() {
        return "canary";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        // The element is not used here; configureView binds it to the new view afterwards.
        return new CanaryView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        // Base configuration always runs first. A null element, or a view that is not a
        // CanaryView, gets nothing more.
        super.configureView(view, element);
        if (element != null) {
            if (view != null && view instanceof CanaryView) {
                // This cast relies on filterElement having let through only Group instances.
                Group canary = (Group) element;

                CanaryView canaryView = (CanaryView) view;
                canaryView.setCanary(canary);
                // This fragment receives the view's mode and privacy changes.
                canaryView.setStateListener(this);
            }
        }
    }

    @Override
    public Set<String> getAllTypes() {
        Set<String> types = ClassResolver.getAllTypes(getObjectType());
        // "group" is added to the camera types because the pages show groups, not single cameras.
        types.add("group");
        return types;
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        if (element instanceof Group) {
            Group group = (Group) element;
            // Empty groups are left out, so every shown group has a first member for CanaryView to
            // read.
            return group.isCanaryGroup() && group.members.length > 0;
        }
        return false;
    }

    @Override
    public HashMap<String, CacheableApiElement> getGroupMembersMap() {
        return mCameras;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // Only camera updates matter, and only matching cameras trigger a sync. Any other camera
        // is ignored.
        if (event.isType("camera")) {
            Camera camera = (Camera) event.getElement();
            if (camera.isCanary() || camera.isFlexCanary()) {
                mCameras.put(camera.getKey(), camera);
                syncElements();
            }
        }
    }

    @Override
    public void syncElements() {
        // Until mAllOrderedKeys is set, no sync runs, not even the base one. Cameras that arrive
        // earlier stay in mCameras and are applied at the first later sync.
        if (mAllOrderedKeys != null) {
            for (CacheableApiElement apiElement : mElements.values()) {
                ((Group) apiElement).syncState(getActivity(), mCameras);
            }
            super.syncElements();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        // The whole batch is stored first, followed by a single sync. A per-object update, by
        // contrast, syncs once for each camera.
        if (event.hasType("camera")) {
            for (CacheableApiElement apiElement : event.getFilteredElements("camera")) {
                Camera camera = (Camera) apiElement;
                if (camera.isCanary() || camera.isFlexCanary()) {
                    mCameras.put(apiElement.getKey(), apiElement);
                }
            }
            syncElements();
        }
    }
}
