/*
 * Builds the settings screen for a relay device and links its two light loads to
 * LightLoadSettingFragment. loadContent first scans the cached switch and sensor lists for items
 * whose hub id equals the device id, then hands off to the base class. It keeps the switches in
 * mRelaySwitches and the relay sensor in mRelaySensor. The settings rows read those switches to
 * open the light load screen, and renaming the relay also renames its sensor.
 */
package com.ralrevik.android.wink.core.devices.relay.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.HelpSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.ModelSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.settings.StatusSection;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelaySettingsFragment extends SettingsFragment {
    public static final Logger log = LoggerFactory.getLogger(RelaySettingsFragment.class);

    /**
     * Key 0 holds the top switch and key 1 the bottom one. A key is absent when no matching switch
     * was found in the cache.
     */
    public SparseArray<BinarySwitch> mRelaySwitches = new SparseArray<>();
    public SensorPod mRelaySensor;

    public enum SettingRowType {
        TOP_LIGHT_LOAD,
        BOTTOM_LIGHT_LOAD;

        /**
         * Position 0 is the top load and every other position is the bottom load, so the two rows
         * of RelaySettingsSection map one to one onto the two constants.
         */
        public static SettingRowType fromInteger(int x) {
            switch(x) {
                case 0:
                    return TOP_LIGHT_LOAD;
            }
            return BOTTOM_LIGHT_LOAD;
        }
    }

    @Override
    public void createSections() {
        addHeaderSection();
        addSection(mEditNameSection = new EditRelayNameSection(getActivity()));
        ModelSection mModelSection = getModelSection();
        if (mModelSection != null) {
            addSection(mModelSection);
        }

        // The status section is added only when the device is loaded and reports no remote
        // control.
        if (mDevice != null && !mDevice.hasRemoteControl(getActivity())) {
            StatusSection mStatusSection = getStatusSection();
            if (mStatusSection != null) {
                addSection(mStatusSection);
            }
        }

        addVersionSection();
        addSection(new RelaySettingsSection(getActivity()));
        addLocationSection();
        HelpSection mHelpSection = getHelpSection();
        if (mHelpSection != null) {
            addSection(mHelpSection);
        }
        mDeleteSection = getDeleteSection();
        if (mDeleteSection != null) {
            addSection(mDeleteSection);
        }
    }

    @Override
    public int deleteConfirmRes() {
        return mCurrentUserCanManageSharing ? R.string.device_delete_confirmation_message_relay_all : R.string.device_delete_confirmation_message_relay;
    }

    @Override
    public void loadContent() {

        // Only switches with radio_type "project_one" on this device's hub are kept. If two share
        // a position, the later one in the list replaces the earlier.
        for (BinarySwitch bs: BinarySwitch.retrieveList()) {

            if ("project_one".equals(bs.radio_type)) {
                if (mDevice != null && mDevice.getId().equals(bs.getHubId())) {
                    mRelaySwitches.put(bs.isTop() ? 0 : 1, bs);
                    log.debug("found " + (bs.isTop() ? "top" : "bottom") + " switch: " + bs.getId());
                }
            }
        }

        // If several relay sensors sit on this hub, the last one in the list is kept.
        for (SensorPod sensor: SensorPod.retrieveList()) {
            if (sensor.isRelay()) {
                if (mDevice != null && mDevice.getId().equals(sensor.getHubId())) {
                    mRelaySensor = sensor;
                    log.debug("found sensor: " + sensor.getId());
                }
            }
        }

        super.loadContent();
    }

    public class RelaySettingsSection extends Section {

        public final int ROW_COUNT = SettingRowType.values().length;

        public RelaySettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View contentView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(contentView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            return ROW_COUNT;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            SettingRowType type = SettingRowType.fromInteger(position);

            View listViewItem = null;
            switch (type) {
                case TOP_LIGHT_LOAD:
                    listViewItem = mFactory.getIconTextIconListViewItem(convertView, 0, 0, getString(R.string.top_light_load), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                    break;

                case BOTTOM_LIGHT_LOAD:
                    listViewItem = mFactory.getIconTextIconListViewItem(convertView, 0, 0, getString(R.string.bottom_light_load), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                    break;
            }
            return listViewItem;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            // Opens the light load screen for the tapped position, passing the argument keys that
            // LightLoadSettingFragment reads. switch_type "relay" makes that screen use top/bottom
            // headers and call the device a relay in its warning.
            SettingRowType type = SettingRowType.fromInteger(position);

            // With no device, or with no matching switch found at all, either row only logs and
            // shows a failure toast.
            if (mDevice != null && mRelaySwitches.size() > 0) {
                String id = null;
                boolean top = true;

                Bundle args = new Bundle();

                if (type.equals(SettingRowType.TOP_LIGHT_LOAD)) {
                    BinarySwitch swich = mRelaySwitches.get(0);
                    id = swich != null ? swich.getId() : null;
                } else if (type.equals(SettingRowType.BOTTOM_LIGHT_LOAD)) {
                    top = false;
                    BinarySwitch swich = mRelaySwitches.get(1);
                    id = swich != null ? swich.getId() : null;
                } else {
                    top = false;
                }

                // id is null when the tapped position has no switch. For example, if only the top
                // switch was found and the bottom row is tapped, get(1) returns null and a failure
                // toast is shown instead.
                if (id != null) {
                    args.putBoolean("top_load", top);
                    args.putString("object_id", id);
                    args.putString("switch_type", "relay");

                    GenericFragmentWrapperActivity.startWithFragment(mContext, LightLoadSettingFragment.class, args);
                } else {
                    log.error("onItemClick failed id = null");
                    Utils.showToast(getContext(), "Failure loading Light Load");
                }
            } else {
                log.error("onItemClick failed device null ?" + (mDevice == null) + " mRelaySwitches size=" + mRelaySwitches.size());
                Utils.showToast(getContext(), "Failure loading Light Load");
            }
        }

        @Override
        public String getRowViewType(int i) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "ICON_ICON",
            };
        }
    }

    // wraps any changes to the name of the relay to ALSO set the name on its sensor
    public class EditRelayNameSection extends EditNameSection {

        public EditRelayNameSection(Context context) {
            super(context);
        }

        @Override
        public void completeNameChange(String newName) {
            // set it on the sensor (too)
            if (mRelaySensor != null) {
                mRelaySensor.name = newName;
                mRelaySensor.update(RelaySettingsFragment.this.getActivity(),null);
                mRelaySensor.persist(RelaySettingsFragment.this.getActivity());
            }
            super.completeNameChange(newName);
        }
    }
}
