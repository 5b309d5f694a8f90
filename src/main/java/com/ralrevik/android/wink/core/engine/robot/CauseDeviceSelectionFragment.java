/*
 * Builds the list a user picks a robot trigger from: sensor rows by category, device rows, and an
 * explanation naming models that were left out because they don't report state. onCreate collects
 * the device and group types, and loadContent posts a request for them. The matching
 * ListUpdateEvent arrives on the main thread, replaces the shared fields mSensors, mCategoryGroups
 * and mDevices, and refreshes the list. The two inner sections read those fields when drawing rows
 * and pass the tapped item to the CauseDeviceSelectionListener, so setSelectionListener must be
 * called before the user taps a row or cancels.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CauseDeviceSelectionFragment extends BaseAutomationFragment {

    public static final Logger log = LoggerFactory.getLogger(CauseDeviceSelectionFragment.class);

    /**
     * Callbacks to the host: a device row gives the device itself, a sensor row gives its category
     * group and display key, and the action bar's cancel gives onCancel.
     */
    public interface CauseDeviceSelectionListener {
        public void onDeviceSelected(WinkDevice parentDevice);
        public void onSensorSelected(Group group, String fieldType);
        public void onCancel();
    }

    // The top section contains the trigger, either devices or attributes.
    public HashMap<String, Group> mCategoryGroups = new HashMap<String, Group>();
    /**
     * Replaced as a whole on each list update; SensorSection rows index straight into it, so row
     * position equals list index.
     */
    public ArrayList<Sensor> mSensors = new ArrayList<Sensor>();
    /**
     * Same rule as mSensors: replaced per update, and DeviceSection rows and clicks index into it
     * by position.
     */
    public List<WinkDevice> mDevices = new ArrayList<WinkDevice>();

    public ExplanationSection mExplanationSection;
    /**
     * Types sent with the list request and used to filter the reply; it stays null until onCreate
     * fills it.
     */
    public HashSet<String> mDevicesAndGroups;

    public CauseDeviceSelectionListener mSelectionListener;

    @Override
    public void createSections() {

        // Sections are added sensors first, then devices, then the explanation, which is kept in a
        // field so the event handler can set its text later.
        addSection(new SensorSection(getActivity()));
        addSection(new DeviceSection(getActivity()));
        mExplanationSection = new ExplanationSection(getActivity());
        addSection(mExplanationSection);

    }


    @Override
    public void loadContent() {
        super.loadContent();

        // The reply comes back through onEventMainThread; this relies on mDevicesAndGroups having
        // been built in onCreate.
        EventBus.getDefault().post(new RequestListUpdateEvent(mDevicesAndGroups));

        mActionBar.setTitle(getString(R.string.if_robot_detects));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onEdit() {
            }

            @Override
            public void onDone() {
            }

            @Override
            public void onCancel() {
                // Only cancel is forwarded; edit and done do nothing on this screen.
                mSelectionListener.onCancel();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get all of the devices and groups
        mDevicesAndGroups = new HashSet<>(WinkDevice.DEVICE_TYPES);
        mDevicesAndGroups.add("group");
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Events
    //
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Updates for some other set of types are ignored, so this screen's lists are not
        // overwritten by other requests.
        if (!event.isTypes(mDevicesAndGroups)) {
            return;
        }

        HashMap<String, List<String>> supportedCategories =
                FieldType.getSupportedCategories();
        Set<String> category_set = supportedCategories.keySet();

        // mSensors is rebuilt from scratch, but mCategoryGroups is not cleared; its entries are
        // only overwritten by group name.
        mSensors = new ArrayList<>();
        for (CacheableApiElement b : event.getFilteredElements("group")) {
            Group group = (Group) b;

            // A group's name serves as its category key, so only groups named after a supported
            // category produce sensors.
            if (category_set.contains(group.getName())) {
                mCategoryGroups.put(group.getName(), group);
                for (String displayKey : supportedCategories.get(group.getName())) {
                    // Don't display the occupied sensor
                    if ("occupied".equals(displayKey)) {
                        continue;
                    }

                    Sensor sensor = Sensor.getSensor(getActivity(), displayKey, group);
                    // A display key yields a row only if Sensor.getSensor returns a sensor and the
                    // key is not pest_control_state.
                    if (sensor != null && !"pest_control_state".equals(displayKey)) {
                        mSensors.add(sensor);
                    }
                }
            }
        }

        Set<String> unsupportedModels = new HashSet<>();
        mDevices = new ArrayList<WinkDevice>();
        // Every element, including groups, is cast to WinkDevice.
        for (CacheableApiElement e : event.getElements()) {
            WinkDevice device = (WinkDevice) e;
            boolean isPicoRemote = device.isLutronPicoRemote();

            // Devices that are not causes, are hidden, or are Pico remotes are dropped silently;
            // only causes that don't report state reach the explanation.
            if (device.isCause() && device.shouldDisplay() && !isPicoRemote) {
                if (device.reportsState(getActivity())) {
                    mDevices.add(device);
                } else {
                    // Names go into a set, so two units of the same model give a single bullet.
                    String productNameFromReg =  ObjectUtil.getProductName(getActivity(), device);
                    if (productNameFromReg != null) {
                        unsupportedModels.add(productNameFromReg);
                    } else {
                        log.warn("excluding a device, but couldn't determine product name: " + device.toJSON());
                    }
                }
            }
        }

        // The set is copied into a list for the bulleted text; HashSet order is not defined, so
        // bullet order may vary.
        String explanation = Utils.getBulletedList(getString(R.string.missing_device_trigger_explanation), new ArrayList<>(unsupportedModels));
        mExplanationSection.setText(explanation);

        // Called only after all lists and the explanation are replaced, so the sections redraw
        // from a full set of data.
        notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    ///////////////////////////////////////////////////////////////////////////

    public void setSelectionListener(CauseDeviceSelectionListener selectionListener) {
        // Marks the fragment as a robot and clears the automation listener, so choices reach the
        // host only through this listener.
        mSelectionListener = selectionListener;
        setIsRobot(true);
        setAutomationListener(null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sections
    ///////////////////////////////////////////////////////////////////////////

    public class DeviceSection extends Section {
        public DeviceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            convertView =  mFactory.getHeaderListViewItem(convertView, R.string.devices);
            return convertView;
        }

        @Override
        public int getRowCount() {
            return mDevices.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // Title and subtitle come from the device, and the icon is then chosen in stages, with
            // each later assignment overriding the one before.
            WinkDevice device = mDevices.get(position);
            String title = device.getAutomationDisplayName(getContext());
            String subtitle = device.getModelName();

            // Default icon from the navigation type; SensorPod and Device may replace it, and the
            // second chain below can replace it again. For example, a Button that is also a Device
            // ends with its top or bottom icon, not its UPC icon.
            int iconStrokeRes = ObjectUtil.getStrokeRes(device.getNavigationType());

            if (device instanceof SensorPod) {
                iconStrokeRes = ObjectUtil.getSensorStrokeRes(parent.getContext(), (SensorPod)device);
            } else if (device instanceof Device) {
                Device targetDevice = (Device)device;
                iconStrokeRes = ObjectUtil.getStrokeResBasedOnUPC(targetDevice.upc_code);
            }

            if (device instanceof Button) {
                Button b = (Button) device;
                boolean isTop = b.isTop();
                iconStrokeRes = isTop ? R.drawable.ic_device_tapt_top_stroke : R.drawable.ic_device_tapt_bottom_stroke;
                // If the gang is found, the title becomes the gang name plus the top or bottom
                // label, e.g. "Hallway" with the top label; otherwise the automation display name
                // stays.
                CacheableApiElement gang = Gang.retrieve(device.getGangId());
                if (gang != null) {

                    title = gang.getName() + " " + mContext.getString(isTop ? R.string.top_button : R.string.bottom_button);

                }
            } else if (device.isOutlinkDevice()) {
                iconStrokeRes = ObjectUtil.getStrokeRes("outlet");
            } else if (device.isIHomeSwitch()) {
                iconStrokeRes = ObjectUtil.getStrokeRes("outlet");
            } else if (device instanceof Group) {
                Group group = (Group)device;
                if (group.isCanaryGroup()) {
                    // A Canary group takes its icon from its first member, and only a Flex camera
                    // changes it.
                    Camera camera = (Camera) group.getFirstMember().retrieveObject();
                    if (camera != null && camera.isFlexCanary()) {
                        iconStrokeRes = ObjectUtil.getStrokeRes("canary_flex");
                    }
                }
            } else if (device instanceof BinarySwitch) {
                BinarySwitch binarySwitch = (BinarySwitch)device;
                if (binarySwitch.isDomeSwitch()) {
                    iconStrokeRes = ObjectUtil.getStrokeRes("dome_switch");
                }
            }

            convertView = mFactory.getIconDetailTextListViewItem(convertView, title, subtitle, null, iconStrokeRes, R.color.wink_blue, false);

            return convertView;
        }

        @Override
        public String[] getRowViewTypes() {
            // Every row uses one view type, so convertView recycling stays within the same layout.
            return new String[] { "IconTextDetailListViewItem-Vert" };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Position indexes mDevices in the same order the rows were drawn.
            mSelectionListener.onDeviceSelected(mDevices.get(position));
        }
    }


    public class SensorSection extends Section {
        public SensorSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            convertView =  mFactory.getHeaderListViewItem(convertView, R.string.sensors);
            return convertView;
        }

        @Override
        public int getRowCount() {
            return mSensors.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            Sensor sensor = mSensors.get(position);
            String title = sensor.getTitleLabel(getActivity());
            // Get subtitle with model names that report the state for the given display key,
            // removing duplicates and filtering inapplicable devices.
            Group group = mCategoryGroups.get(sensor.getCategory());
            // The set removes duplicate model names when several members share a model.
            Set<String> filteredModelNames = new HashSet<>();
            // The group is looked up by the sensor's category, which the event handler stored in
            // mCategoryGroups when it built the sensor.
            for (Member m : group.members) {
                ObjectWithState o = m.retrieveObject();
                if (o instanceof WinkDevice) {
                    WinkDevice wd = (WinkDevice) o;
                    if (wd.supportsField(sensor.getDisplayKey())) {
                        filteredModelNames.add(wd.getModelName());
                    }
                }
            }
            String subtitle = getSubtitle(new ArrayList<>(filteredModelNames));

            convertView = mFactory.getIconDetailTextListViewItem(convertView, title, subtitle, null, sensor.getSmallIconRes(true,true), R.color.wink_blue, false);

            return convertView;
        }

        /**
         * Shows at most two names, then a count of the rest. For ["A","B","C","D"], i=0 adds "A,
         * ", i=1 adds "B, ", and i=2 adds and_more_format with 2 and stops. Two names give "A, B";
         * an empty list gives "".
         */
        public final String getSubtitle(List<String> modelNames) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i < modelNames.size(); i++) {
                if (i<2) {
                    sb.append(modelNames.get(i));
                    if (i < modelNames.size() - 1) {
                        sb.append(", ");
                    }
                } else {
                    // Names after the first two, e.g. 3 for a list of five.
                    int diff = modelNames.size()-2;
                    sb.append(String.format(getString(R.string.and_more_format), diff));
                    break;
                }
            }

            return sb.toString();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Vert" };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            Sensor sensor = mSensors.get(position);
            // Looks up the category group again rather than caching it per row, and hands it over
            // with the sensor's display key.
            Group group = mCategoryGroups.get(sensor.getCategory());
            mSelectionListener.onSensorSelected(group, sensor.getDisplayKey());
        }
    }
}
