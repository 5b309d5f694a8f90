/*
 * Describes the egg tray device type as a trigger only, and sets up two threshold notification
 * robots: eggs nearing expiry and low stock. Each robot's first cause holds its threshold as a
 * string. The static getters and setters read and write that first cause. The freshness robot
 * stores seconds but exposes whole days, at 86400 seconds per day. The stock robot stores a plain
 * egg count.
 */
package com.ralrevik.android.wink.api.eggminder;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.R;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.List;

public class Eggtray extends WinkDevice {
    public long[] eggs;
    public long freshness_period;
    public String eggtray_id;

    @Override
    public String getDeprecatedType() {
        return "eggtray";
    }

    @Override
    public String getDeprecatedId() {
        // The tray's own id field is returned as the deprecated id.
        return eggtray_id;
    }

    @Override
    public String getPluralType() {
        return "eggtrays";
    }

    public static List<Eggtray> retrieveDevices() {
        return (List<Eggtray>) CacheableApiElement.retrieveList("eggtray");
    }

    public static Eggtray retrieve(String deviceId) {
        return (Eggtray) WinkDevice.retrieve("eggtray", deviceId);
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    /**
     * The default rule fires when freshness_remaining drops below 3 × 86400 = 259200 seconds,
     * which is three days. A robot is named only if it has no id yet.
     */
    public Robot retrieveOrCreateFreshnessRobot(Context context) {
        Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(
                Condition.createThresholdCause(this,
                    "freshness_remaining", "<",
                    String.valueOf(3 * 86400)),
                this);

        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.em_eggs_nearing_expiration, getName());
        }

        return robot;
    }

    /**
     * The default rule fires when the inventory drops below 3 eggs.
     */
    public Robot retrieveOrCreateStockRobot(Context context) {
        Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(
                Condition.createThresholdCause(this,
                        "inventory", "<",
                        String.valueOf(3)),
                this);

        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.em_low_on_eggs, getName());
        }

        return robot;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    /**
     * Reads the first cause value and parses it as a double, then truncates it, so "3.0" gives 3.
     * A robot with no causes gives 0.
     */
    public static int getStockRobotThreshold(Robot robot) {
        return (robot.causes.length > 0) ? (int)Double.parseDouble(robot.causes[0].value) : 0;
    }

    /**
     * A robot with no causes is left unchanged.
     */
    public static void setStockRobotThreshold(Robot robot, int threshold) {
        if (robot.causes.length > 0) {
            robot.causes[0].value = String.valueOf(threshold);
        }
    }

    /**
     * The cast runs before the division, so the seconds are truncated and then divided as
     * integers. For example, "259200" gives 3, and 172799 gives 1.
     */
    public static int getFreshnessRobotDays(Robot robot) {
        return (robot.causes.length > 0) ?
                (int)Double.parseDouble(robot.causes[0].value) / 86400 : 0;
    }

    /**
     * Converts days back to seconds, so 3 days is stored as "259200". This pairs with
     * getFreshnessRobotDays.
     */
    public static void setFreshnessRobotDays(Robot robot, int days) {
        if (robot.causes.length > 0) {
            robot.causes[0].value = String.valueOf(days * 86400);
        }
    }
}
