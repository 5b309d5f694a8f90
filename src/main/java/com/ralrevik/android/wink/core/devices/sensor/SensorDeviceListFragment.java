/*
 * Lists the devices in one named category group that report a given sensor, split into list
 * sections. Each resume posts a request for that group. The list-update handler rebuilds mDevices
 * from the group's members through addSensor and addDevice. loadContent then splits the keys into
 * undesired and desired lists and refreshes the hub banner, and the sections draw rows from those
 * lists. With remote sensor types, there is one section per type, and it filters the desired keys
 * by that type; otherwise there are two sections, one for undesired and one for desired state.
 * Object updates replace a listed device and redo the split.
 */
package com.ralrevik.android.wink.core.devices.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.sensor.BinarySensor;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorDeviceListFragment extends SectionalListFragment {

    public final static Logger log = LoggerFactory.getLogger(SensorDeviceListFragment.class);
    public Sensor mSensor;
    /**
     * A LinkedHashMap keeps insertion order, so rows follow the order addDevice put them in:
     * connected devices newest first, then disconnected ones.
     */
    public Map<String, WinkDevice> mDevices = new LinkedHashMap<String, WinkDevice>();
    public List<String> mUndesiredDeviceKeys = new ArrayList<String>();
    public List<String> mDesiredDeviceKeys = new ArrayList<String>();
    public String mCategory = "";
    public String mType = "";
    public boolean mKiosk;
    /**
     * Runs parallel to mRemoteSensorTypes. Slot i stays null until a matching group yields a
     * sensor for type i.
     */
    public Sensor[] mRemoteSensors;
    public String[] mRemoteSensorTypes;
    public RelativeLayout mControlBar;
    public TextView mControlBarTitle;
    public ColorableImageView mControlBarCancel;
    public ProgressBar mControlProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        mType = intent.getStringExtra("sensor_type");
        mCategory = intent.getStringExtra("category");
        mKiosk = intent.getBooleanExtra("kiosk", false);

        // A non-null array switches the fragment into remote-sensor mode. Section count, key
        // filtering, headers and titles all branch on it, and mType is then not used for lookups.
        mRemoteSensorTypes = intent.getStringArrayExtra("remote_sensor_types");
        if (mRemoteSensorTypes != null) {
            mRemoteSensors = new Sensor[mRemoteSensorTypes.length];
        }

    }

    @Override
    public void createSections() {
        if (mRemoteSensorTypes != null) {
            for (int i = 0; i < mRemoteSensorTypes.length; i++) {
                // Position i ties the section to mRemoteSensorTypes[i] and mRemoteSensors[i].
                addSection(new SensorDeviceSection(getActivity(), false, i));
            }
        } else {
            // The undesired section comes first. Position -1 is safe here because these sections
            // never index mRemoteSensors when the remote types are null.
            addSection(new SensorDeviceSection(getActivity(), true, -1));
            addSection(new SensorDeviceSection(getActivity(), false, -1));
        }

    }

    /**
     * Used to add devices to a map while sorted by date descending
     */
    public final void addDevice(Map<String, Long> map) {

        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
        // Compares o2 to o1, reversing natural order, so values 100, 300, 200 sort as 300, 200,
        // 100.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
            }
        });
        for (Map.Entry<String, Long> e : list) {
            // Stores the device retrieved by key, not the member object. Putting a key already in
            // the map keeps its earlier position.
            mDevices.put(e.getKey(), WinkDevice.retrieve(e.getKey()));
        }
    }

    public final void addSensor(Sensor sensor, String type, Group group) {

        if (sensor != null) {
            // Names the timestamp field whose value orders devices within the connected and
            // disconnected groups.
            String updatedFieldName = sensor.getUpdatedAtKey();
            HashMap<String, Long> connected = new HashMap<String, Long>();
            HashMap<String, Long> disconnected = new HashMap<String, Long>();

            for (Member member : group.members) {
                ObjectWithState object = member.retrieveObject();
                if (object != null && object instanceof WinkDevice) {
                    WinkDevice device = (WinkDevice) object;
                    if (device.supportsField(type)) {
                        log.debug("device = " + device);
                        // A device counts as enabled if it lacks the sensor's enabled field, or if
                        // that field reads true (defaulting to true).
                        boolean enabled = !device.supportsField(sensor.getEnabledField()) || device.getDisplayBooleanValue(sensor.getEnabledField(), true);
                        if (enabled) {
                            if (device.hasConnection(getActivity())) {
                                connected.put(object.getKey(), object.getDisplayLongValue(updatedFieldName));
                            } else {
                                disconnected.put(object.getKey(), object.getDisplayLongValue(updatedFieldName));
                            }
                        }
                    }
                }
            }
            // Connected devices are added before disconnected ones, so in the insertion-ordered
            // map they list first.
            if (connected.size() > 0) {
                addDevice(connected);
            }
            if (disconnected.size() > 0) {
                addDevice(disconnected);
            }
        }

    }

    public final void loadContent() {
        // Both lists are rebuilt from scratch, because loadContent runs after every group rebuild
        // and every device update.
        mUndesiredDeviceKeys.clear();
        mDesiredDeviceKeys.clear();
        HashSet<Hub> hubs = new HashSet<Hub>();
        for (WinkDevice device : mDevices.values()) {
            // In remote mode mSensor stays null, so every key lands in the desired list and the
            // remote sections filter it themselves.
            if (mSensor instanceof BinarySensor && ((BinarySensor) mSensor).inUndesiredState(device)) {
                mUndesiredDeviceKeys.add(device.getKey());
            } else {
                mDesiredDeviceKeys.add(device.getKey());
            }
            // The HashSet collapses devices that share a hub into one banner entry.
            if (device.getHubId() != null) {
                Hub hub = Hub.retrieve(device.getHubId());
                if (hub != null) {
                    hubs.add(hub);
                }
            }

        }
        // mHubUpdateBanner is inherited; the kiosk flag is passed through with the hub set.
        mHubUpdateBanner.setHubs(hubs, mKiosk);
        notifyDataSetChanged();
    }


    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        if (event.hasType("group")) {
            List<Group> groups = event.getFilteredElements(Group.class);
            log.debug("# members = " + groups.size());
            // Cleared before rebuilding, so devices that left the group or stopped qualifying drop
            // out of the list.
            mDevices.clear();
            for (Group group : groups) {
                // Only a group whose name equals the category is used; loadContent runs once per
                // such group.
                if (mCategory.equals(group.getName())) {

                    if (mRemoteSensorTypes != null) {

                        for (int i = 0; i < mRemoteSensorTypes.length; i++) {
                            Sensor sensor = Sensor.getSensor(getActivity(), mRemoteSensorTypes[i], group);
                            if (sensor != null) {
                                // Stored at index i so section i can find its sensor for
                                // filtering, headers, rows and clicks.
                                mRemoteSensors[i] = sensor;
                                addSensor(sensor, mRemoteSensorTypes[i], group);
                            }
                        }

                    } else {
                        Sensor sensor = Sensor.getSensor(getActivity(), mType, group);
                        if (sensor != null) {
                            mSensor = sensor;
                            addSensor(sensor, mType, group);
                            Utils.setActionBarTitle(getActivity(), mSensor.getTitleLabel(getActivity()));
                        }
                    }

                    loadContent();
                }
            }
            // When both apply, the sensor title set just below overrides this generic remote
            // title.
            if (mRemoteSensorTypes != null) {
                Utils.setActionBarTitle(getActivity(), getString(R.string.remote_sensors));
            }
            if (mSensor != null) {
                Utils.setActionBarTitle(getActivity(), mSensor.getTitleLabel(getActivity()));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the category's group. The answer arrives as the ListUpdateEvent handled above,
        // so each resume refreshes the list.
        RequestListUpdateEvent requestEvent = new RequestListUpdateEvent("group");
        requestEvent.addName(mCategory);
        EventBus.getDefault().post(requestEvent);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        mControlBar = (RelativeLayout) view.findViewById(R.id.control_bar);
        // The control bar only shows in kiosk mode; its views are looked up only then, so those
        // fields stay null otherwise.
        mControlBar.setVisibility((mKiosk ? View.VISIBLE : View.GONE));
        if (mKiosk) {
            mControlBarTitle = (TextView) mControlBar.findViewById(R.id.control_bar_title);
            mControlBarCancel = (ColorableImageView) mControlBar.findViewById(R.id.control_bar_cancel);
            mControlProgressBar = (ProgressBar) mControlBar.findViewById(R.id.control_bar_progress);
            mControlBarCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            // INVISIBLE hides the inherited action bar but keeps its layout space, while the
            // control bar takes over its title and close action.
            mActionBar.setVisibility(View.INVISIBLE);
            mControlBarTitle.setText(getString(R.string.sensors).toUpperCase());
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        CacheableApiElement element = event.getElement();
        // Devices not already listed are ignored. A listed key is assumed to belong to a
        // WinkDevice, because of the cast.
        if (mDevices.containsKey(element.getKey())) {
            mDevices.put(element.getKey(), (WinkDevice)element);
            loadContent();
        }
    }


    /**
     * One list section, either the undesired or desired half of a single sensor, or the devices
     * for one remote sensor type.
     */
    public class SensorDeviceSection extends Section {

        /**
         * Picks which of the two shared key lists the section shows when there are no remote
         * sensors.
         */
        public boolean mUndesiredSection;
        /**
         * Index into the remote arrays, or -1 for the two non-remote sections.
         */
        public int mPosition;

        public SensorDeviceSection(Context context, boolean undesiredSection, int position) {
            super(context);
            mUndesiredSection = undesiredSection;
            mPosition = position;
        }

        public List<String> getDeviceKeys() {
            // In remote mode the list is rebuilt on every call. getRowCount, getRowView and
            // onItemClick each refilter, so their indexes agree only while the device data is
            // unchanged.
            if (mRemoteSensors != null) {
                List<String> keys = new ArrayList<String>();
                Sensor sensor = mRemoteSensors[mPosition];
                if (sensor != null) {
                    for (String key : mDesiredDeviceKeys) {
                        WinkDevice device = mDevices.get(key);
                        // Reapplies the type and enabled checks from addSensor, since
                        // mDesiredDeviceKeys holds devices gathered for all remote types together.
                        if (device.supportsField(mRemoteSensorTypes[mPosition])
                                && (!device.supportsField(sensor.getEnabledField()) || device.getDisplayBooleanValue(sensor.getEnabledField(), true))) {
                            keys.add(key);
                        }
                    }
                }
                return keys;
            }
            // Returns the shared list itself, which loadContent clears and refills in place.
            return mUndesiredSection ? mUndesiredDeviceKeys : mDesiredDeviceKeys;
        }

        @Override
        public int getRowCount() {
            return getDeviceKeys().size();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SensorListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "SensorListViewItem";
        }

        @Override
        public View getHeaderView(View contentView, ViewGroup viewGroup) {

            if (mSensor instanceof BinarySensor) {
                BinarySensor sensor = (BinarySensor)mSensor;
                // Yields the state value this section shows. Example: with undesired value "true",
                // the undesired section gets true ^ false = true and the desired section false;
                // with "false", the undesired section gets true ^ true = false.
                boolean undesiredState =  (mUndesiredSection ^ !Boolean.valueOf(sensor.getUndesiredStateValue()));
                String statusText = sensor.getStatusLabel(getActivity(), undesiredState);
                return mFactory.getHeaderListViewItem(contentView, statusText);
            } else if (mRemoteSensors != null && mRemoteSensors[mPosition] != null) {
                return mFactory.getHeaderListViewItem(contentView, mRemoteSensors[mPosition].getTitleLabel(getActivity()));
            } else {
                // Used when there is no binary sensor and no remote sensor for this position.
                return mFactory.getShortHeaderListViewItem(contentView);
            }
        }

        @Override
        public View getRowView(int row, View contentView, ViewGroup viewGroup) {
            WinkDevice device = mDevices.get(getDeviceKeys().get(row));
            SensorListViewItem item;
            // A recycled row is reused when offered and is assumed to be a SensorListViewItem.
            if (contentView == null) {
                item = new SensorListViewItem(getActivity());
            } else {
                item = (SensorListViewItem) contentView;
            }

            if (mRemoteSensors != null) {
                // Rows pair each device with the sensor for this section's type, or the single
                // sensor otherwise.
                item.configure(mRemoteSensors[mPosition], device);
            } else {
                item.configure(mSensor, device);
            }

            return item;

        }

        @Override
        public void onItemClick(boolean header, int position) {
            WinkDevice device = mDevices.get(getDeviceKeys().get(position));
            Intent intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), SensorDeviceDetailFragment.class,
                    null, null, !mKiosk);
            intent.putExtra("object_key", device.getKey());
            intent.putExtra("kiosk", mKiosk);

            // The category and sensor_type extras use the same keys this fragment's onCreate
            // reads, so the detail screen gets the sensor that drew the row.
            if (mRemoteSensors != null) {
                intent.putExtra("category", mRemoteSensors[mPosition].getCategory());
                intent.putExtra("sensor_type", mRemoteSensors[mPosition].getDisplayKey());
            } else {
                intent.putExtra("category", mSensor.getCategory());
                intent.putExtra("sensor_type", mSensor.getDisplayKey());
            }

            startActivity(intent);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }
    }
}
