/*
 * Shows Z-Wave replace and remove options for one device, looked up as type unknown_device from
 * the object_id argument, and titles the screen with its name.
 */
package com.ralrevik.android.wink.core.devices.hub.settings;

import android.os.Bundle;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.settings.ZWaveRemoveSection;
import com.ralrevik.android.wink.core.settings.ZWaveReplaceSection;
import com.ralrevik.android.wink.core.util.Utils;

public class UnknownDeviceFragment extends SectionalListFragment {

    public WinkDevice mUnknownDevice;

    @Override
    public void createSections() {
        // Both sections act on the same device, the one stored in mUnknownDevice.
        ZWaveReplaceSection section = new ZWaveReplaceSection(getActivity());
        section.setDevice(mUnknownDevice);
        addSection(section);

        ZWaveRemoveSection zWaveRemoveSection = new ZWaveRemoveSection(getActivity());
        zWaveRemoveSection.setDevice(mUnknownDevice);
        addSection(zWaveRemoveSection);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // mUnknownDevice stays null when the arguments lack object_id, and then the title is left
        // unchanged.
        if (extras != null && extras.containsKey("object_id")) {
            String id = extras.getString("object_id");
            mUnknownDevice = WinkDevice.retrieve("unknown_device", id);
        }

        if (mUnknownDevice != null) {
            Utils.setActionBarTitle(getActivity(), mUnknownDevice.getName());
        }
    }
}
