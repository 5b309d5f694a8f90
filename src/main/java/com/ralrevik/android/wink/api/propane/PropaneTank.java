/*
 * Models a propane tank device that reports itself as a cause and maintains a low-fuel
 * notification robot for the signed-in user. The robot is found by its "remaining" cause, or it is
 * built disabled with a push effect.
 */
package com.ralrevik.android.wink.api.propane;

import android.content.Context;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.List;

public class PropaneTank extends WinkDevice {
    public String propane_tank_id;
    public Double tare;

    @Override
    public String getDeprecatedId() {
        return propane_tank_id;
    }

    @Override
    public String getDeprecatedType() {
        return "propane_tank";
    }

    @Override
    public String getPluralType() {
        return "propane_tanks";
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    /**
     * An existing robot has its causes replaced, so after this call the threshold is always the
     * given level. For example, a robot found at "20" becomes "remaining <= 10" when level is
     * "10".
     */
    public Robot retrieveOrCreateLowFuelRobot(String level) {
        Robot lowFuelRobot = retrieveLowFuelRobot();
        if (lowFuelRobot == null) {
            // Creation happens only in memory; the robot returned here is not sent to the server.
            lowFuelRobot = createLowFuelRobot(User.retrieveAuthUser().getUserId(), level);
        }
        lowFuelRobot.causes = new Condition[]{Condition.createThresholdCause(this, "remaining", "<=", level)};
        return lowFuelRobot;
    }

    public Robot retrieveLowFuelRobot() {
        return Robot.retrieveNotificationRobotByCause(this, User.retrieveAuthUser().getUserId(), "remaining");
    }

    public Robot createLowFuelRobot(String userId, String level) {
        Robot robot = new Robot();
        // New robots start disabled.
        robot.setState("enabled", false);
        Condition condition = Condition.createThresholdCause(this, "remaining", "<=", level);
        Effect effect = Effect.createPushEffect(userId);
        robot.causes = new Condition[]{condition};
        robot.effects = new Effect[]{effect};
        // The robot's name is the tank's display name followed by " has Low Fuel".
        robot.name = getName() + " has Low Fuel";
        return robot;
    }
}
