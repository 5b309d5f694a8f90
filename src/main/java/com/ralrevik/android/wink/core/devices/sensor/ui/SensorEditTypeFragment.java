/*
 * Shows a sectional list screen for picking the type of one sensor device. onCreate looks the
 * device up in the API cache by the "object_key" argument and titles the action bar with its name.
 * createSections builds a single type-choosing section, passes it whatever device onCreate stored
 * in mWinkDevice (null if the lookup found nothing) and adds it to the list.
 */
package com.ralrevik.android.wink.core.devices.sensor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sensor.ChooseSensorTypeSection;
import com.ralrevik.android.wink.core.util.Utils;

public class SensorEditTypeFragment extends SectionalListFragment {

    public WinkDevice mWinkDevice;

    public SettingsSensorTypeSection mSettingsSensorTypeSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve the target Device
        mWinkDevice = (WinkDevice) CacheableApiElement.retrieve(getArguments().getString("object_key"));
        // When no device was found the action bar title is left unchanged.
        if (mWinkDevice != null) {
            Utils.setActionBarTitle(getActivity(), mWinkDevice.getName());
        }
    }

    @Override
    public void createSections() {
        mSettingsSensorTypeSection = new SettingsSensorTypeSection(getActivity());
        mSettingsSensorTypeSection.setWinkDevice(mWinkDevice);
        addSection(mSettingsSensorTypeSection);
    }

    /**
     * Inner subclass that changes only the header, which becomes a header row using the
     * sensor_type string; all other behaviour comes from ChooseSensorTypeSection.
     */
    public class SettingsSensorTypeSection extends ChooseSensorTypeSection {
        public SettingsSensorTypeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(v, R.string.sensor_type);
        }
    }
}
