/*
 * Describes the doorbell device type as a trigger that nothing can command. It also sets up two
 * notification robots, one for button presses and one for motion. hasDelay reports false only for
 * a button_pressed cause whose value is exactly "true". Each robot method looks up an existing
 * robot, or gets a new one, by its boolean cause. A localized name is given only to a robot that
 * has no id yet.
 */
package com.ralrevik.android.wink.api.doorbell;

import android.content.Context;

import com.ralrevik.android.wink.api.R;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.List;

public class Doorbell extends WinkDevice {
    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean hasDelay(Condition cause) {
        boolean ret = false;
        if (cause != null) {
            if (cause.getObservedField().equals("button_pressed")) {
                ret = !"true".equals(cause.value);
            } else {
                ret = true;
            }

        }
        return ret;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public String getDeprecatedType() {
        return "door_bell";
    }

    @Override
    public String getPluralType() {
        return "door_bells";
    }

    /**
     * The lookup key is the cause button_pressed == true. Calling this again returns the same
     * robot rather than a duplicate.
     */
    public Robot retrieveOrCreateCallRobot(Context context) {
        Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(Condition.createBooleanCause(this,
                "button_pressed", true), this);

        // A robot with no id has not been stored yet, so it gets a default name. A robot that
        // already exists keeps its current name.
        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.device_call_incoming, getName());
        }

        // This is set on every call, so an existing robot is also switched to the call mode.
        robot.automation_mode = "doorbell_call";

        return robot;
    }

    /**
     * Motion robots are matched by both the motion == true cause and the "doorbell_motion" mode.
     * Unlike the call robot, the mode is not assigned here.
     */
    public Robot retrieveOrCreateMotionRobot(Context context) {
        Robot robot = Robot.retrieveOrCreateNotificationRobotByCauseAndAutomationModes(Condition.createBooleanCause(this,
                "motion", true), "doorbell_motion", this);

        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.device_detect_motion, getName());
        }

        return robot;
    }

    @Override
    public boolean hasBatteryPercentagePostbacks() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    @Override
    public boolean isNameable() {
        return false;
    }
}
