/*
 * Shows a grid of sensor categories built from the user's groups, and opens a per-category device
 * list when a cell is tapped. Starting the fragment posts a group list request, and the answering
 * ListUpdateEvent rebuilds mSensors, which SensorAdapter reads directly. An update to any group
 * sends a new request, so the grid is always rebuilt from a fresh list. The same list pass shows a
 * tamper alert for the ".sensors" group, while onNotifyDataSetChanged refreshes the low battery
 * and hub update banners. On first run, devices with a configuration flow go to provisioning
 * before the standard tutorial.
 */
package com.ralrevik.android.wink.core.devices.sensor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorTypeItemView;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.ui.HubUpdateBanner;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.LowBatteryBannerView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorDeviceFragment extends BaseDeviceControlScreenFragment {

    public static final Logger log = LoggerFactory.getLogger(SensorDeviceFragment.class);

    public List<Sensor> mSensors;

    public SensorAdapter mSensorAdapter;

    public LowBatteryBannerView mLowBatteryView;

    /**
     * Set when provisioning is launched from the tutorial; onResume checks it so that returning
     * from provisioning shows the standard tutorial.
     */
    public boolean mIsShowingConfigSetup = false;

    public DialogFragment mSensorOnboardingDialog;

    /**
     * Preference holding the newest tamper timestamp already alerted, in the same seconds unit as
     * the device field.
     */
    public static String LAST_TAMPER_DETECTED_TRUE_PREF_KEY = "TamperDetectedTrue";

    public HubUpdateBanner mHubUpdateBanner;
    public MaterialDialog mTamperDialog;

    @Override
    public Set<String> getAllTypes() {
        // Adds the group and device types to the set resolved for the sensor pod type.
        Set<String> rv = ClassResolver.getAllTypes(getObjectType());
        rv.add("group");
        rv.add("device");
        return rv;
    }

    @Override
    public String getObjectType() {
        return "sensor_pod";
    }

    public boolean hasConfigurationFlow() {
        // Only the first provisioned key is checked. A missing cached device gives false, as does
        // a device that has a "locked" field or lacks an "opened" field.
        if (mProvisionedDeviceKeys != null && mProvisionedDeviceKeys.size() > 0) {
            WinkDevice d = (WinkDevice) (CacheableApiElement.retrieve(mProvisionedDeviceKeys.get(0)));
            return d != null && "andersen".equals(d.getDeviceManufacturer())
                    && d.getCapabilities().hasField("opened") && !d.getCapabilities().hasField("locked");
        }
        return false;
    }

    public final void launchConfigurationOnboarding() {
        String deviceId = null;
        // With no provisioned keys it falls back to the navigation key. If the fragment is not
        // present or no key is found, nothing is launched and mIsShowingConfigSetup stays
        // unchanged.
        if (mProvisionedDeviceKeys != null && mProvisionedDeviceKeys.size() > 0) {
            deviceId = mProvisionedDeviceKeys.get(0);
        } else {
            deviceId = WinkCoreApplication.retrieveNavigationKey(getActivity());
        }
        if (isPresent() && deviceId != null) {
            mIsShowingConfigSetup = true;
            Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
            intent.putExtra("upc", Product.ANDERSEN_WIRELESS_SENSOR_UPCS[0]);
            intent.putExtra("configuration_device_key", deviceId);
            startActivity(intent);
        }
    }

    @Override
    public boolean shouldLoadEngineRoomIfNoDevices() {
        return false;
    }

    public final void loadContent() {
        // The answer arrives as a ListUpdateEvent, handled below, which rebuilds mSensors.
        EventBus.getDefault().post(new RequestListUpdateEvent("group"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorAdapter = new SensorAdapter();
        Utils.setActionBarTitle(getActivity(), getString(R.string.sensors), null, R.color.wink_blue);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sensor_fragment, container, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // A change to any single group requests the whole group list again instead of patching
        // mSensors.
        if ("group".equals(event.getType())) {
            loadContent();
        }
    }

    @Override
    public void onNotifyDataSetChanged() {
        super.onNotifyDataSetChanged();

        WinkDevice lowestBatteryDevice = null;
        // The start value of 1.0 is never compared on its own. The null check on
        // lowestBatteryDevice makes the first qualifying device win, and later ones replace it
        // only when strictly lower. Example: levels 0.1, null, 0.05 give 0.05.
        double lowestBatteryLevel = 1.0;
        for (String key : mActiveOrderedKeys) {
            // The cast assumes every active key maps to a WinkDevice.
            WinkDevice device = (WinkDevice) mElements.get(key);
            Double batteryLevel = device.getDisplayDoubleValueAllowNull("battery");
            if (batteryLevel != null && batteryLevel <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
                if(lowestBatteryDevice == null || batteryLevel < lowestBatteryLevel){
                    lowestBatteryLevel = batteryLevel;
                    lowestBatteryDevice = device;
                }
            }
        }
        if (lowestBatteryDevice != null) {
            // These banners are assigned in onViewCreated, so this method needs the view to exist
            // first.
            mLowBatteryView.setVisibility(View.VISIBLE);
            mLowBatteryView.setBatteryLevel(lowestBatteryLevel);
            mLowBatteryView.setTitle(getString(R.string.low_battery_message));
        } else {
            mLowBatteryView.setVisibility(View.GONE);
        }

        mHubUpdateBanner.setHubs(getHubs(), isKioskMode());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsShowingConfigSetup) {
            // Clearing mIsFirstRun makes showTutorial take its else branch, which resets the flag
            // and shows the normal tutorial.
            mIsFirstRun = false;
            showTutorial();
        }
        onNotifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for the group list again, so the grid is rebuilt after returning to the
        // screen.
        loadContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView mGridView = (GridView) view.findViewById(R.id.grid);

        mGridView.setAdapter(mSensorAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes mSensors, the same list the adapter draws, so the tapped
                // cell and the sensor match.
                Sensor sensor = mSensors.get(position);
                // The last argument is the negation of kiosk mode, and the kiosk flag is also
                // passed as an extra.
                Intent intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), SensorDeviceListFragment.class, null, null, !isKioskMode());
                intent.putExtra("sensor_type", sensor.getDisplayKey());
                intent.putExtra("category", sensor.getCategory());
                intent.putExtra("kiosk", isKioskMode());
                startActivity(intent);
            }
        });

        mLowBatteryView = (LowBatteryBannerView) view.findViewById(R.id.low_battery_view);
        mLowBatteryView.addLineOnTop();
        mLowBatteryView.setTitleFont(R.font.graphik_regular);
        // Because the banner cannot be dismissed, its visibility follows only the check in
        // onNotifyDataSetChanged.
        mLowBatteryView.setDismissable(false);

        if (isKioskMode()) {
            if (mControlBarTitle != null) {
                mControlBarTitle.setText(getString(R.string.sensors).toUpperCase());
            }
        }

        mHubUpdateBanner = (HubUpdateBanner)view.findViewById(R.id.update_banner);
    }

    public final void showTamperDialog(String deviceName, long timeStamp) {
        // An already visible dialog is hidden before it is replaced, so only one tamper alert is
        // on screen.
        if(mTamperDialog != null && mTamperDialog.isShowing()){
            mTamperDialog.hide();
        }
        WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.tamper_alert);
        // timeStamp is in seconds
        String timeString = BaseUtils.getDayTimeString(getActivity(), new Date(timeStamp * 1000L));
        dialogBuilder.setMessage(String.format(getString(R.string.sensor_tamper_body), deviceName, timeString));
        dialogBuilder.setNegativeButton(R.string.dismiss, null);
        mTamperDialog = dialogBuilder.create();
        mTamperDialog.show();
    }

    public final void showTamperDialogIfNeeded(Group sensorPod) {
        String lastDeviceName = "";
        // Starting at 0 means members whose tamper time is 0 or less never win. If no member
        // reports a positive time, lastTimeStamp stays 0, which is not greater than the default
        // stored value, so no dialog appears.
        long lastTimeStamp = 0;
        for (Member member : sensorPod.members) {
            ObjectWithState device = member.retrieveObject();
            // Members that cannot be resolved, or that are not WinkDevices, are skipped without
            // affecting the newest time.
            if (device == null || !(device instanceof WinkDevice)) {
                continue;
            }
            WinkDevice winkDevice = (WinkDevice) device;
            long tamperTime = winkDevice.getDisplayLongValue("tamper_detected_true_changed_at");
            if (tamperTime > lastTimeStamp) {
                lastTimeStamp = tamperTime;
                lastDeviceName = winkDevice.getName();
            }
        }

        SharedPreferences preferences = CacheableApiElement.getUserSpecificPrefs(getActivity());
        // Without user preferences no alert is shown, even for a new tamper event.
        if (preferences != null) {
            long cachedLastTamperEvent = preferences.getLong(LAST_TAMPER_DETECTED_TRUE_PREF_KEY, 0);
            // The timestamp is stored before the dialog is shown, so each event alerts once.
            // Example: with 100 stored and a newest time of 150, 150 is saved and the dialog
            // shows; another list update still at 150 shows nothing.
            if (cachedLastTamperEvent < lastTimeStamp) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(LAST_TAMPER_DETECTED_TRUE_PREF_KEY, lastTimeStamp);
                editor.apply();

                showTamperDialog(lastDeviceName, lastTimeStamp);
            }
        }
    }

    @Override
    public DialogFragment showTutorial() {
        // In this branch the regular tutorial is not shown, and the previous dialog, possibly
        // null, is returned.
        if (mIsFirstRun && hasConfigurationFlow()) {
            launchConfigurationOnboarding();
        } else {
            mIsShowingConfigSetup = false;
            // The earlier onboarding dialog is dismissed so that repeated calls, such as from
            // onResume, do not stack dialogs.
            if (mSensorOnboardingDialog != null) {
                mSensorOnboardingDialog.dismiss();
            }
            mSensorOnboardingDialog = super.showTutorial();
        }
        return mSensorOnboardingDialog;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent objects) {
        super.onEventMainThread(objects);
        if (objects.getTypes().contains("group")) {
            // The list is rebuilt from scratch on every group update, so sensors from groups that
            // are gone disappear.
            mSensors = new ArrayList<Sensor>();
            HashMap<String, List<String>> supportedCategories = FieldType.getSupportedCategories();
            Set<String> validGroupIds = supportedCategories.keySet();
            for (Group group : objects.getFilteredElements(Group.class)) {
                // Only groups whose name is a key of the supported categories map count. Each one
                // can yield one sensor per listed category, in group then category order, and
                // categories for which getSensor returns null are left out.
                if (validGroupIds.contains(group.getName())) {
                    List<String> categories = supportedCategories.get(group.getName());
                    for (String category : categories) {
                        Sensor newSensor = Sensor.getSensor(getActivity(), category, group);
                        if (newSensor != null) {
                            mSensors.add(newSensor);
                        }
                    }
                    // The tamper check runs only for the ".sensors" group, and only when that name
                    // is in the supported map.
                    if (".sensors".equals(group.getName())) {
                        showTamperDialogIfNeeded(group);
                    }
                }
            }
            mSensorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer mSensors, so the grid shows zero cells until the first group list arrives.
     */
    public class SensorAdapter extends BaseAdapter {
        private SensorAdapter() {}

        @Override
        public int getCount() {
            return mSensors != null ? mSensors.size() : 0;
        }

        @Override
        public Sensor getItem(int position) {
            return mSensors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the list is rebuilt as a whole on each update.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SensorTypeItemView itemView = null;
            // A recycled view is reused only by casting it, which holds because this adapter
            // creates only SensorTypeItemViews.
            if (convertView == null) {
                itemView = new SensorTypeItemView(getActivity());
            } else {
                itemView = (SensorTypeItemView) convertView;
            }

            itemView.configure(getItem(position));

            return itemView;
        }
    }
}
