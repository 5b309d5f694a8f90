/*
 * Shows a list section of notification switches for one device, where each switch row is tied to a
 * Robot that sends one kind of notification. setDevice has to run first: it finds or creates the
 * robots that fit the device's kind and then refreshes the list. getRowCount then hands out row
 * indexes, in a fixed order, to each robot that applies. getRowView and onItemClick compare the
 * incoming row against those indexes. updateRobot and createRobot send a switch change to the
 * server, and both of their callbacks re-enable the switch item and, on success, refresh the list.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.settings.listeners.NotificationSwitchListener;
import app.settings.listeners.SubscriptionWarningClickListener;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.DesiredStateWrapper;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.doorbell.Doorbell;
import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationSection extends Section {
    public static final Logger log = LoggerFactory.getLogger(NotificationSection.class);

    public WinkDevice mDevice;

    public Robot mLowBatteryRobot;

    public Robot mOfflineRobot;

    public Robot mCallRobot;

    public Robot mMotionRobot;

    public Robot mLowFuelRobot;

    public Robot mTamperNotificationRobot;

    public Robot mFailureRobot;

    public String userId;

    public int mLowBatteryRow;

    public int mOfflineRow;

    public int mCallAlertRow;

    public int mMotionAlertRow;

    public int mLowFuelRow;

    public int mTamperAlertRow;

    public int mFailedOperationRow;

    /**
     * Each row index starts at -1. A row that getRowCount never assigns can then never equal a
     * real row number, since those start at 0.
     */
    public NotificationSection(Context context) {
        super(context);
        mLowBatteryRow = -1;
        mOfflineRow = -1;
        mCallAlertRow = -1;
        mMotionAlertRow = -1;
        mLowFuelRow = -1;
        mTamperAlertRow = -1;
        mFailedOperationRow = -1;
    }

    @Override
    public View getHeaderView(View recyclableView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(recyclableView, R.string.notifications);
    }

    @Override
    public int getRowCount() {
        // With no device yet the section is empty. The row fields keep whatever values they had
        // before.
        if (mDevice == null) {
            return 0;
        }

        // Indexes are handed out in this order: low battery, call, motion, low fuel, tamper,
        // offline, failed operation. For example, a doorbell that supports low battery and has
        // both its robots gets rows 0, 1 and 2, and a count of 3.
        int result = 0;
        if (mDevice.supportsLowBatteryRobot()) {
            mLowBatteryRow = result;
            result ++;
        }

        if (mDevice instanceof Doorbell) {
            if (mCallRobot != null) {
                mCallAlertRow = result;
                result ++;
            }

            if (mMotionRobot != null) {
                mMotionAlertRow = result;
                result ++;
            }
        }

        if ((mDevice instanceof PropaneTank) && mLowFuelRobot != null) {
            mLowFuelRow = result;
            result ++;
        }

        // The tamper row needs both the tamper_detected field and a robot, which setDevice creates
        // only when that field is supported.
        if (mDevice.supportsField("tamper_detected") && mTamperNotificationRobot != null) {
            mTamperAlertRow = result;
            result ++;
        }

        // Shutoff-valve devices always get two rows together: offline first, then failed
        // operation.
        if ("shutoff_value".equals(mDevice.getNavigationType())) {
            mOfflineRow = result;
            result ++;

            mFailedOperationRow = result;
            result ++;
        }

        return result;
    }

    @Override
    public String getRowViewType(int row) {
        return "SwitchListViewItem";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {"SwitchListViewItem"};
    }

    @Override
    public boolean isRowEnabled(int row) {
        return false;
    }

    @Override
    public View getRowView(int row, View recyclableView, ViewGroup parent) {
        View result;

        // The checks follow the order used by getRowCount. Any row that matches no assigned index
        // throws.
        if (row == mLowBatteryRow) {
            result = createSwitchListViewItem(recyclableView, mLowBatteryRobot, R.string.device_notification_low_battery_label);
        } else if (row == mCallAlertRow) {
            result = createSwitchListViewItem(recyclableView, mCallRobot, R.string.call_alert);
        }  else if (row == mMotionAlertRow) {
            result = createSwitchListViewItem(recyclableView, mMotionRobot, R.string.motion_alert);
        }  else if (row == mLowFuelRow) {
            result = createSwitchListViewItem(recyclableView, mLowFuelRobot, R.string.low_fuel_label);
        } else if (row == mTamperAlertRow) {
            result = createSwitchListViewItem(recyclableView, mTamperNotificationRobot, R.string.tamper_alert);
        } else if (row == mOfflineRow) {
            result = createSwitchListViewItem(recyclableView, mOfflineRobot, R.string.device_offline);
        } else if (row == mFailedOperationRow) {
            result = createSwitchListViewItem(recyclableView, mFailureRobot, R.string.failed_to_open_close);
        } else {
            throw new IllegalStateException("couldn't getRowView for row: " + row);
        }
        return result;
    }

    @Override
    public void onItemClick(boolean longClick, int row) {
        log.debug("onItemClick: row:{}", row);
        // Only the low battery row reacts to a click: it shows the hub-updating screen for the
        // device's hub. This cast requires mContext to be a BaseActivity.
        if (row == mLowBatteryRow) {
            Hub hub = Hub.retrieve(mDevice.hub_id);
            ((BaseActivity) mContext).showHubUpdatingFragment(Sets.newHashSet(hub), true);
        }
    }

    /**
     * Builds a switch row whose checked state comes from the robot's "enabled" display value, and
     * returns null when there is no robot. Subscribed customers get an enabled switch handled by
     * NotificationSwitchListener. Other customers get a disabled switch, and a click on it is
     * handled by SubscriptionWarningClickListener.
     */
    public final View createSwitchListViewItem(View recyclableView, Robot linkedRobot, int labelResource) {
        if (linkedRobot == null) {
            log.warn("createSwitchListViewItem: robot = null! label:{}", labelResource);
            return null;
        }

        boolean checked = linkedRobot.getDisplayBooleanValue("enabled");
        final SwitchListViewItem result = mFactory.getSwitchListViewItem(recyclableView, getString(labelResource), checked, null);
        if (EngineRoomFragment.isSubscribedCustomer()) {
            result.setOnCheckedChangeListener(new NotificationSwitchListener(this, linkedRobot, result));
        } else {
            result.setOnClickListener(new SubscriptionWarningClickListener(this));
        }

        if (EngineRoomFragment.isSubscribedCustomer()) {
            result.setSwitchEnabled(true);
        } else {
            result.setSwitchEnabled(false);
        }
        return result;
    }

    public void setDevice(WinkDevice device) {
        mDevice = device;
        // A null device is stored, but the robots are left as they were and the list is not
        // refreshed.
        if (device == null) {
            log.warn("setDevice: null device");
            return;
        }

        User user = User.retrieveAuthUser();
        if (user != null) {
            userId = user.getUserId();
        }

        if (mDevice.supportsLowBatteryRobot()) {
            mLowBatteryRobot = Robot.retrieveOrCreateLowBatteryRobot(mDevice);
        }

        // Doorbells get call and motion robots, and propane tanks get a low fuel robot. These two
        // kinds never overlap here because of the else branch.
        if (mDevice instanceof Doorbell) {
            Doorbell doorbell = (Doorbell) mDevice;
            mCallRobot = doorbell.retrieveOrCreateCallRobot(mContext);
            mMotionRobot = doorbell.retrieveOrCreateMotionRobot(mContext);
        } else if (mDevice instanceof PropaneTank) {
            mLowFuelRobot = ((PropaneTank) mDevice).retrieveOrCreateLowFuelRobot("0.125");
        }

        if (mDevice.supportsField("tamper_detected")) {
            mTamperNotificationRobot = mDevice.retrieveOrCreateTamperDetectedRobot(mContext);
        }

        if ("shutoff_value".equals(mDevice.getNavigationType())) {
            mOfflineRobot = Robot.retrieveOrCreateOfflineNotificationRobot(mDevice);

            // The failure robot's cause is last_event == valve_operation_failure. automation_mode
            // is set after retrieve-or-create, so the local object carries it on either path.
            mFailureRobot = Robot.retrieveOrCreateNotificationRobotByCause(
                    Condition.createThresholdCause(mDevice, "last_event", "==", "valve_operation_failure"), mDevice);
            mFailureRobot.automation_mode = "operation_failure_notification";
        }

        // Refreshing makes getRowCount run again and assign rows for the robots just set.
        notifyDataSetChanged();
    }


    /**
     * Sends the desired state {"enabled": enabled} for the robot. Both callbacks re-enable the
     * switch. The toast, the local persist and the refresh happen only while the activity is still
     * present.
     */
    public final void updateRobot(Robot robot, boolean enabled, final SwitchListViewItem switchItem) {
        DesiredStateWrapper dsw = getDesiredState("enabled", enabled);

        robot.updateDesiredState(mContext, dsw, new CacheableApiElement.ResponseHandler() {
            @Override
            public void onFailure(Throwable failure, String details) {
                switchItem.setEnabled(true);
                if (((BaseActivity) mContext).isPresent()) {
                    Utils.showToast(getContext(), R.string.failure_settings);
                }
            }

            @Override
            public void onSuccess(CacheableApiElement response) {
                switchItem.setEnabled(true);
                if (((BaseActivity) mContext).isPresent()) {
                    response.persist(mContext);
                    NotificationSection.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Creates the robot on the server. On success it copies the new robot_id onto the local robot,
     * so later updates through this object point at the server copy. Unlike updateRobot, the
     * failure toast is shown without checking isPresent.
     */
    public final void createRobot(final Robot robot, final SwitchListViewItem switchListViewItem) {
        robot.create(mContext, new Robot.ResponseHandler() {
            @Override
            public void onFailure(Throwable failure, String details) {
                switchListViewItem.setEnabled(true);
                Utils.showToast(getContext(), R.string.failure_settings);
            }

            @Override
            public void onSuccess(Robot response) {
                switchListViewItem.setEnabled(true);
                if (((BaseActivity) mContext).isPresent()) {
                    response.persist(mContext);
                    robot.robot_id = response.robot_id;
                    NotificationSection.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Wraps a one-key state, such as {"enabled": true}, in the form updateDesiredState expects.
     */
    public final DesiredStateWrapper getDesiredState(String label, boolean value) {
        ObjectState desiredState = new ObjectState();
        desiredState.setValue(label, value);

        return new DesiredStateWrapper(desiredState);
    }
}
