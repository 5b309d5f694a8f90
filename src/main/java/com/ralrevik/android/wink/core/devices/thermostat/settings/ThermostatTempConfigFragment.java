/*
 * Lets the user choose which temperature-reporting devices feed a thermostat's override
 * temperature group. When the view is created it loads the thermostat and fetches the override
 * group if the thermostat's override flag is set. It then collects every member of the ".sensors"
 * group that supports a "temperature" field and sets up the action bar. Checked devices go into
 * the fetched group, or into a pending list while no group exists; each pending add asks the
 * server to enable the override, and the group fetch that follows moves the pending devices into
 * the group. Done enables or disables the override from the group's members, then upserts the
 * group and closes the activity.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ThermostatTempConfigFragment extends SectionalListFragment {
    /**
     * Stays null until a group fetch succeeds; once set, later fetches never replace it, and Done
     * does nothing while it is null.
     */
    public Group mOverrideGroup = null;
    public Thermostat mThermostat;
    public ThermostatTempInfoSection mInfoSection = null;
    public ThermostatTempDevicesSection mDevicesSection = null;
    /**
     * Devices that report a temperature.
     */
    public List<WinkDevice> mDevices = new ArrayList<>();
    /**
     * when we don't have an override group yet (controlling a standalone sensor), we hold on
     * to the newly selected devices within a list.
     */
    public List<WinkDevice> mOverrideDevices = null;

    /**
     * The info section is added before the devices section, so the explanation row comes before
     * the checkbox rows.
     */
    @Override
    public void createSections() {
        mInfoSection = new ThermostatTempInfoSection(getActivity());
        mDevicesSection = new ThermostatTempDevicesSection(getActivity());
        addSection(mInfoSection);
        addSection(mDevicesSection);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Multiple choice lets several device rows be checked at once, matching the devices
        // section's own choice mode.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects an "object_id" string argument naming the thermostat to load.
        String objectId = getArguments().getString("object_id");
        // The thermostat must be loaded before initActionBar, which reads its name for the title.
        initThermostat(objectId);
        initDevices();
        initActionBar();
    }

    public final void initThermostat(String objectId) {
        mThermostat = Thermostat.retrieve(objectId);
        // When the flag is off no fetch happens, so selections collect in mOverrideDevices until a
        // group is obtained.
        boolean overrideEnable = mThermostat.getDisplayBooleanValue("override_temperature_group_enabled");
        if (overrideEnable) {
            getOverrideGroup();
        }
    }

    public final void initActionBar() {
        // Hides the host activity's bar so the fragment's configurable bar takes its place; the
        // host must be a BaseActivity for this cast.
        ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mThermostat.getName());
        mActionBar.setSubTitle(getString(R.string.internal_temperature));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // Without a fetched group there is nothing to save, so the bar stays as it is.
                if (mOverrideGroup == null) {
                    return;
                }
                // Progress shows and both buttons hide until a failure callback restores them or a
                // successful save finishes the activity.
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);
                int memberCount = mOverrideGroup.members != null ? mOverrideGroup.members.length : 0;
                // The override stays on only if some device other than the thermostat is a member;
                // for example, zero members or a single member that is the thermostat disables it,
                // while two members enable it.
                if (memberCount <= 0 || (memberCount == 1 && mOverrideGroup.hasMember(mThermostat))) {
                    setOverrideEnabled(false);
                } else {
                    setOverrideEnabled(true);
                }
            }
        });
    }

    public final void initDevices() {
        ArrayList<String> names = new ArrayList<>();
        // Candidate devices come from the group named ".sensors".
        names.add(".sensors");
        List<Group> groups = Group.retrieveByNames(names);
        if (groups.size() > 0) {
            Group overallSensors = groups.get(0);
            if (overallSensors != null) {
                // A group with null members is treated as empty.
                Member[] members = overallSensors.members != null ? overallSensors.members : new Member[0];
                for (Member member : members) {
                    ObjectWithState line_device = member.retrieveObject();
                    if (line_device == null) {
                        continue;
                    }
                    if (line_device instanceof WinkDevice) {
                        WinkDevice wd = (WinkDevice) line_device;
                        // Only devices with a "temperature" field are listed, kept in the order
                        // the group returns them; row indexes point into this list.
                        if (wd.supportsField("temperature")) {
                            mDevices.add(wd);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public final void getOverrideGroup() {
        // The group id is read from the thermostat's display state.
        String id = mThermostat.getDisplayStringValue("override_temperature_group_id");
        Group.fetch(id, getActivity(), new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
                // The callback may arrive after the fragment is gone, so the UI is restored only
                // while it is present.
                if (isPresent()) {
                    Utils.showToast(getContext(), R.string.failure_server, false);
                    mActionBar.showProgress(false);
                    mActionBar.setLeftVisible(true);
                    mActionBar.setRightVisible(true);
                }
            }

            @Override
            public void onSuccess(WinkDevice device) {
                super.onSuccess(device);
                // The callback can arrive after the fragment has gone, so state and views are
                // touched only while it is present. A group already fetched is kept as it is.
                if (isPresent() && device instanceof Group && mOverrideGroup == null) {
                    mOverrideGroup = (Group) device;
                    // Pending devices are re-added through addMember, which now takes the group
                    // branch; the list is then cleared so isSelected answers from the group alone.
                    if (mOverrideGroup != null && mOverrideDevices != null && !mOverrideDevices.isEmpty()) {
                        for (WinkDevice mOverrideDevice : mOverrideDevices) {
                            addMember(mOverrideDevice);
                        }
                        mOverrideDevices = null;
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Checks the group first, then the pending list, and falls back to the thermostat itself only
     * when neither exists.
     */
    public final boolean isSelected(WinkDevice device) {
        if (device == null) {
            return false;
        }
        if (mOverrideGroup != null && mOverrideGroup.hasMember(device)) {
            return true;
        }
        if (mOverrideDevices != null && mOverrideDevices.contains(device)) {
            return true;
        }
        //this is if we've created a new override, but haven't saved it yet.
        return mOverrideDevices == null && mOverrideGroup == null && device.equals(mThermostat) && mThermostat.isNorm();

    }


    /**
     * With no group, every call appends to the pending list and sends another enable request to
     * the thermostat; with a group, the device is added locally and reaches the server on the next
     * upsert.
     */
    public final void addMember(WinkDevice device) {
        if (mOverrideGroup == null) {
            if (mOverrideDevices == null) {
                mOverrideDevices = new ArrayList<>();
            }
            //if none exists yet, enable the override && create.
            mOverrideDevices.add(device);
            setOverrideEnabled(true);
        } else {
            // Each new member carries its own state with the override flag set to true.
            ObjectState ledState = new ObjectState();
            ledState.setValue("override_temperature_group_enabled", Boolean.TRUE);
            mOverrideGroup.putMember(new Member(device, ledState));
        }
    }

    /**
     * Changes the pending list or the local group only; nothing is sent until Done upserts the
     * group.
     */
    public final void removeMember(WinkDevice device) {
        if (mOverrideGroup == null) {
            if (mOverrideDevices != null) {
                mOverrideDevices.remove(device);
            }
            return;
        }
        mOverrideGroup.removeMember(device);
    }

    /**
     * On success the returned device is persisted and updateOverrideGroup runs, which either
     * fetches the group or saves it and closes the screen.
     */
    public final void setOverrideEnabled(boolean enabled) {
        mThermostat.getDesiredState().setValue("override_temperature_group_enabled", enabled);
        mThermostat.updateState(getActivity(), new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                if (isPresent()) {
                    device.persist(getActivity());
                    updateOverrideGroup();
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
                if (isPresent()) {
                    Utils.showToast(getContext(), R.string.failure_server, false);
                    mActionBar.showProgress(false);
                    mActionBar.setLeftVisible(true);
                    mActionBar.setRightVisible(true);
                }
            }
        });
    }

    /**
     * Serves both paths: with no group yet it fetches one, otherwise it saves the group's members
     * and closes the activity.
     */
    public final void updateOverrideGroup() {
        if (mOverrideGroup == null) {
            getOverrideGroup();
        } else {
            mOverrideGroup.upsert(getActivity(), new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable error, String response) {
                    super.onFailure(error, response);
                    if (isPresent()) {
                        Utils.showToast(getContext(), R.string.failure_server, false);
                        mActionBar.showProgress(false);
                        mActionBar.setLeftVisible(true);
                        mActionBar.setRightVisible(true);
                    }
                }

                @Override
                public void onSuccess(WinkDevice device) {
                    super.onSuccess(device);
                    if (isPresent()) {
                        // Closing happens only after the group is saved, so Done ends the screen
                        // only on a full success.
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Shows one checkbox row per entry in mDevices, in multiple-choice mode.
     */
    public class ThermostatTempDevicesSection extends Section {

        public ThermostatTempDevicesSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"CheckBoxListViewItem"};
        }

        @Override
        public String getRowViewType(int index) {
            return "CheckBoxListViewItem";
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.internal_temperature);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_MULTIPLE;
        }

        @Override
        public int getRowCount() {
            return mDevices.size();
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            WinkDevice device = mDevices.get(index);
            CheckBoxListViewItem item = mFactory.getCheckBoxListViewItem(convertView, device.getName());
            // The checked state is worked out again each time a row is drawn and copied into the
            // section's choice state, so rows match the group and pending list after each
            // notifyDataSetChanged.
            boolean checked = isSelected(device);
            item.setChecked(checked);
            setItemChecked(index, checked);
            return item;
        }

        /**
         * The new state comes from isSelected, not from isChecked, so the model decides whether a
         * tap adds or removes.
         */
        @Override
        public void onItemClick(boolean isChecked, int position) {
            WinkDevice device = mDevices.get(position);
            if (isSelected(device)) {
                removeMember(device);
                setItemChecked(position, false);
                // The list view keeps its own checked flags in multiple-choice mode, so this flag
                // is cleared as well.
                getListView().setItemChecked(position, false);
            } else {
                addMember(device);
                setItemChecked(position, true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A single explanation row under a blank header, shown above the device list.
     */
    public class ThermostatTempInfoSection extends Section {
        public ThermostatTempInfoSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int index) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.blank);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            String explanationText = getString(R.string.ac_config_temp_explaination);
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, explanationText);
            // The row uses a transparent background and a light slate title color.
            item.setBackground(R.color.transparent);
            item.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return item;
        }
    }
}
