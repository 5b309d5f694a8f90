/*
 * Shows garage doors in the device pager. It supplies the "garage_door" object type and builds a
 * GarageDoorView for each element. It binds the door and kiosk mode to that view and registers
 * this fragment as the view's door listener. When an updated door arrives, it compares the update
 * with the cached copy in mElements before passing it to the superclass.
 */
package com.ralrevik.android.wink.core.devices.garagedoor;

import android.view.ViewGroup;


import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.garagedoor.view.GarageDoorView;
import com.ralrevik.android.wink.core.util.Utils;

public class GarageDoorDevicePagerFragment extends BaseDevicePagerFragment {
    @Override
    public String getObjectType() {
        return "garage_door";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement object) {
        return new GarageDoorView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement object) {
        super.configureView(view, object);
        GarageDoorView garageDoorView = (GarageDoorView) view;
        // The casts assume that every element handed in for this object type is a GarageDoor. Any
        // other element would throw ClassCastException.
        garageDoorView.setGarageDoor((GarageDoor) object, isKioskMode());
        garageDoorView.setGarageDoorListener(this);
    }

    @Override
    public void putElement(CacheableApiElement element) {
        if (isPresent()) {
            GarageDoor newDoor = (GarageDoor) element;
            // The old door is read before super.putElement runs, so the previous state is still
            // there to compare. It is null for a door not seen before, and then no toast is shown.
            GarageDoor oldDoor = (GarageDoor) mElements.get(newDoor.getKey());
            // the door left its transitionary state without reaching the requested position
            if ((oldDoor != null) &&
                    (oldDoor.getIsInTransitionaryState("position")) &&
                    (!newDoor.getIsInTransitionaryState("position")) &&
                    (oldDoor.getDisplayDoubleValue("position") != newDoor.getDisplayDoubleValue("position"))
                    ) {
                Utils.showToast(getContext(), R.string.garage_door_network_failure, false);
            }
            super.putElement(element);
        }
        // The adapter is refreshed even when isPresent() is false and the element was not stored.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }
}
