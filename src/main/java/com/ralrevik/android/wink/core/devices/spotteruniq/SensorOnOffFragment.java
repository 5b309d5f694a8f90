/*
 * Settings screen with one on/off switch for each sensor the pod can enable, followed by a note.
 * loadContent builds mSensors from the capability fields that carry an enable flag and skips
 * fields that have no matching Sensor entry. It then redraws the list. Each switch starts from the
 * pod's current value for the sensor's enabled field. Toggling a switch first sets the pod's local
 * state and then requests the desired state, passing the inherited response handler.
 */
package com.ralrevik.android.wink.core.devices.spotteruniq;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.settings.NoteSection;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.List;

public class SensorOnOffFragment extends DeviceSettingsFragment {

    /**
     * Null until loadContent runs; the section reports zero rows in that case.
     */
    public List<Sensor> mSensors;

    @Override
    public void createSections() {
        addSection(new SensorsOnOffSection(getActivity()));
        addSection(new NoteSection(getActivity(), getString(R.string.sensor_disabled_note)));
    }

    /**
     * mDevice is inherited from the base settings fragment; the cast assumes this screen is only
     * opened for sensor pods.
     */
    public final SensorPod getSensorPod() {
        return (SensorPod)mDevice;
    }

    @Override
    public void loadContent() {
        // Rebuilt from scratch on every load, so loading again does not add duplicate sensors.
        mSensors = new ArrayList<Sensor>();
        Capabilities capabilities = getSensorPod().getCapabilities();
        // A pod without capabilities ends up with an empty list, and the screen shows only the
        // note.
        if(capabilities != null) {
            List<FieldType> fields = capabilities.getFieldsWithEnable();
            for(FieldType f : fields) {
                // Sensors are looked up by field name; a field with no sensor definition gets no
                // switch.
                Sensor sensor = Sensor.getSensor(".sensors", f.getFieldName());
                if (sensor != null) {
                    mSensors.add(sensor);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.sensors_turn_on_off));
    }

    public class SensorsOnOffSection extends Section {

        public SensorsOnOffSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return mSensors == null ? 0 : mSensors.size();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            final Sensor sensor = mSensors.get(position);
            // The starting switch position comes from the pod's current display value for this
            // sensor's enabled field.
            boolean enabled = getSensorPod().getDisplayBooleanValue(sensor.getEnabledField());
            SwitchListViewItem item = mFactory.getSwitchListViewItem(convertView, sensor.getTitleLabel(mContext), enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Local state is set before the update request is made, so a redraw shows the
                    // new value right away; mResponseHandler receives the result of the update.
                    getSensorPod().setState(sensor.getEnabledField(), isChecked);
                    getSensorPod().updateDesiredState(mContext, sensor.getEnabledField(), isChecked, mResponseHandler);
                }
            });
            item.setChecked(enabled);
            return item;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem", "IconTextDetailListViewItem-Horiz"};
        }

    }

}
