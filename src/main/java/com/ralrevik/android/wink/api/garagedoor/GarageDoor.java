/*
 * Models a garage door as a device whose state is the single "position" field, read through the
 * display-value helpers it inherits and written with setState. The open, closed, closing and
 * opening checks all derive from that one value, and the two transition checks first drop an
 * expired pending transition. It can also look up or build a notification robot that fires when
 * the door has stayed open for a set delay.
 */
package com.ralrevik.android.wink.api.garagedoor;

import android.content.Context;

import com.ralrevik.android.wink.api.R;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.Arrays;
import java.util.List;

public class GarageDoor extends WinkDevice {

    public String garage_door_id;

    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("position");
    }

    public boolean canBeShared(Context context) {
        // Doors from the "chamberlain" manufacturer are never shareable; any other door defers to
        // the inherited rule.
        return !"chamberlain".equals(getDeviceManufacturer()) && super.canBeShared(context);
    }

    public String getDeprecatedId() {
        return garage_door_id;
    }

    public boolean hasRemoteControl(Context context) {
        // Control is assumed available (true) when "control_enabled" is absent from the display
        // values.
        return getDisplayBooleanValue("control_enabled", true);
    }

    public boolean isAscend() {
        return "quirky_ge_ascend".equals(getModel());
    }

    public boolean isClosed() {
        // Any position below 1.0 counts as closed, so 0.0 and also 0.5 both report closed.
        return getDisplayDoubleValue("position") < 1.0;
    }

    public boolean isClosing() {
        // Unless the user changed state, an expired transition marker on "position" is cleared
        // first, so a stale pending move stops reporting as closing.
        if (!userChangedState()) {
            clearTransitionaryStateIfExpired("position");
        }
        // Closing means a transition is pending while the displayed position is already below 1,
        // for example a pending move with position 0.0.
        return getIsInTransitionaryState("position") && getDisplayDoubleValue("position") < 1;
    }

    public boolean isOpening() {
        if (!userChangedState()) {
            clearTransitionaryStateIfExpired("position");
        }
        // Opening is the mirror case: a pending transition with the displayed position exactly 1.
        return getIsInTransitionaryState("position") && getDisplayDoubleValue("position") == 1;
    }

    public boolean isRestrictedToShortcuts() {
        return isAscend();
    }

    public Robot retrieveOrCreateStillOpenRobot(Context context) {
        // 15 * 60 gives 900, used as the cause delay.
        long delay = 15 * 60;//15 minutes
        Condition garageDoorOpenCause = Condition.causeForDevice(this, "position");
        garageDoorOpenCause.value = "1.0";
        garageDoorOpenCause.operator = "==";
        garageDoorOpenCause.delay = delay;
        Robot stillOpenRobot = Robot.retrieveOrCreateNotificationRobotByCauseAndAutomationModes(garageDoorOpenCause, "garage_door_ajar_notification", this);
        // Only a robot that has no id yet, and so was just built here, gets the localized "still
        // open" name; an existing robot keeps its own name.
        if (stillOpenRobot.robot_id == null) {
            stillOpenRobot.name = context.getString(R.string.still_open, getName());
        }
        // An existing robot's delay is kept; the 900 default only fills a missing one.
        if (stillOpenRobot.causes[0].delay == null) {
            stillOpenRobot.causes[0].delay = delay;
        }
        return stillOpenRobot;
    }

    public void setPosition(double position) {
        setState("position", position);
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override public String getDeprecatedType() {
        return "garage_door";
    }

    public String getPluralType() {
        return "garage_doors";
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

}
