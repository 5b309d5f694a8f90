package com.ralrevik.android.wink.api.lock;

import android.content.Context;

import com.ralrevik.android.wink.api.R;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.Arrays;
import java.util.List;

/**
 * Can be both a cause and an effect, but cannot cause itself. Only the "locked" field is set by
 * automations.
 */
public class Lock extends WinkDevice {

    public String lock_id;

    @Override
    public String getPluralType() {
        return "locks";
    }

    @Override
    public String getDeprecatedId() {
        return lock_id;
    }

    @Override
    public String getDeprecatedType() {
        return "lock";
    }

    @Override
    public String getHubId() {
        return hub_id;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("locked");
    }

    /**
     * @return true if this lock is currently transitioning to the locked state.
     * Note that this will return false once it's in a locked state
     */
    public boolean isLocking() {
        // Unless the user changed the state, an expired transition on "locked" is cleared first,
        // so a stale one does not keep reporting locking.
        if (!userChangedState()) {
            clearTransitionaryStateIfExpired("locked");
        }
        return getIsInTransitionaryState("locked") && getDisplayBooleanValue("locked");
    }

    /**
     * @return true if this lock is currently transitioning to the unlocked state.
     * Note that this will return false once it's in an unlocked state
     */
    public boolean isUnLocking() {
        // Both directions share one transition on "locked"; the displayed value tells locking
        // (true) from unlocking (false).
        if (!userChangedState()) {
            clearTransitionaryStateIfExpired("locked");
        }
        return getIsInTransitionaryState("locked") && !getDisplayBooleanValue("locked");
    }

    /**
     * @param state the locked boolean value to set this lock to
     */
    public void setLocked(boolean state) {
        setState("locked", state);
    }

    /**
     * Builds a robot that fires when alarm_activated becomes true. The name is set only for a new
     * robot (no robot_id), so an existing name is kept; automation_mode is always overwritten.
     */
    public Robot retrieveOrCreateNotificationRobot(Context context) {
        Condition cause = Condition.createBooleanCause(this, "alarm_activated", true);
        Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(cause, this);
        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.device_alarm_activated_alert, getName());
        }
        robot.automation_mode = "alarm_activated_notification";

        return robot;
    }

    public boolean isAugust() {
        return "august".equals(this.getDeviceManufacturer());
    }
}
