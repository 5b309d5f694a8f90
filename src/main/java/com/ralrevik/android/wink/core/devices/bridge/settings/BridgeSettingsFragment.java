/*
 * Builds the settings list for a bridge: header, device info, an offline-alert switch, a block
 * with a sleep-mode switch and a beep-volume row, then location and the users, help and delete
 * sections. Once content loads, it finds or creates the notification robot tied to the device's
 * "connection" becoming false and redraws so the alert switch can show it. Each switch writes the
 * new value into local state, sends it, and on success keeps the server's copy if the fragment is
 * still present. The beep-volume row opens BeepVolumeFragment for the actual choice.
 */
package com.ralrevik.android.wink.core.devices.bridge.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class BridgeSettingsFragment extends SettingsFragment {

    public Robot mOfflineAlertRobot;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new BridgeNotificationsSection(getActivity()));
        addSection(new BeepVolumeRowSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // The cause ties the robot to this device's connection being false; until this runs the
        // robot is null and the alert switch shows off.
        mOfflineAlertRobot = Robot.retrieveOrCreateNotificationRobotByCause(Condition.createBooleanCause(mDevice, "connection", false), mDevice);
        // Set on every load, whether the robot was retrieved or newly created.
        mOfflineAlertRobot.automation_mode = "offline_notification";
        notifyDataSetChanged();
    }

    public class BeepVolumeRowSection extends Section {
        public int mDisableLightsRow;
        public int mBeepVolumeRow;

        public BeepVolumeRowSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Row indices are fixed here: row 0 is the sleep-mode switch and row 1 the beep-volume
            // summary. The other methods compare against these fields rather than literals.
            mDisableLightsRow = 0;
            mBeepVolumeRow = 1;
            return 2;
        }


        @Override
        public View getRowView(int row, View previousView, ViewGroup parent) {
            View result = null;
            if (row == mDisableLightsRow) {
                String title = getString(R.string.disable_light_and_sound);
                boolean enabled = mDevice.getDisplayBooleanValue("sleep_mode");
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checked turns sleep_mode on. Unlike the offline-alert switch, no list
                        // redraw follows the reply.
                        mDevice.setState("sleep_mode", isChecked);
                        mDevice.update(getActivity(), new WinkDevice.ResponseHandler() {
                            @Override
                            public void onSuccess(WinkDevice object) {
                                // Guards against the reply landing after the fragment is gone;
                                // only then is the server's copy kept and persisted.
                                if (isPresent()) {
                                    mDevice = object;
                                    mDevice.persist(getActivity());
                                }
                            }
                        });
                    }
                };
                result = mFactory.getSwitchListViewItem(previousView, title, enabled, listener);
            } else if (row == mBeepVolumeRow) {
                String title = mContext.getString(R.string.beep_volume);
                double value = mDevice.getDisplayDoubleValue("buzzer_volume");
                // Only exact matches give normal or off; a value equal to neither constant reads
                // as quiet.
                String detail = value == ObjectState.BUZZER_VOLUME_NORMAL ? getString(R.string.normal) : value == ObjectState.BUZZER_VOLUME_OFF ? getString(R.string.off) : getString(R.string.quiet);
                result = mFactory.getIconDetailTextListViewItem(previousView, title, detail, R.color.wink_light_slate, 0, R.color.wink_light_slate);
            } else {
                // Only rows 0 and 1 exist, so any other index means the row count and the views
                // disagree.
                throw new IllegalStateException("Could not determine view for row: " + row);
            }
            return result;
        }

        @Override
        public String[] getRowViewTypes() {
            // Must contain every string getRowViewType returns for this section.
            return new String[]{"IconTextDetailListViewItem-Horiz", "SwitchListViewItem"};
        }

        @Override
        public String getRowViewType(int row) {
            String viewType = null;
            if (row == mDisableLightsRow) {
                viewType = "SwitchListViewItem";
            } else if (row == mBeepVolumeRow) {
                viewType = "IconTextDetailListViewItem-Horiz";
            } else {
                throw new IllegalStateException("Could not determine type for row: " + row);
            }
            return viewType;
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.settings);
        }

        @Override
        public boolean isRowEnabled(int row) {
            // Only the beep-volume row reacts to taps; the sleep-mode row is changed through its
            // switch.
            return row == mBeepVolumeRow;
        }

        @Override
        public void onItemClick(boolean selected, int row) {
            if (row == mBeepVolumeRow) {
                Bundle bundle = new Bundle();
                bundle.putString("object_key", mDevice.getKey());
                // Passes the device key under "object_key", the argument BeepVolumeFragment reads
                // to look the device up.
                GenericFragmentWrapperActivity.startWithFragment(mContext, BeepVolumeFragment.class, bundle);
            }
        }

    }

    public class BridgeNotificationsSection extends Section {

        public BridgeNotificationsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View previousView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(previousView, R.string.notifications);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int row, View previousView, ViewGroup parent) {
            View result = null;

            String label = getString(R.string.offline_alert);

            // Shows off until loadContent has set the robot.
            boolean checked = mOfflineAlertRobot != null && mOfflineAlertRobot.getDisplayBooleanValue("enabled");
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes the robot's enabled state locally and upserts it. On success the
                    // returned robot replaces the field and the list redraws, so the switch
                    // reflects the server's value.
                    mOfflineAlertRobot.setState("enabled", isChecked);
                    mOfflineAlertRobot.upsert(mContext, new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot object) {
                            if (isPresent()) {
                                mOfflineAlertRobot = object;
                                mOfflineAlertRobot.persist(mContext);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            result = mFactory.getSwitchListViewItem(previousView, label, checked, listener);

            return result;
        }

        @Override
        public String[] getRowViewTypes() {
            // One row and one type, which must match what getRowViewType returns.
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }
    }


}
