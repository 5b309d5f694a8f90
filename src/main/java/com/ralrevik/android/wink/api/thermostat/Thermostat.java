package com.ralrevik.android.wink.api.thermostat;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A thermostat: heats or cools to its set points and runs its fan.
 */
public class Thermostat extends WinkDevice {
    public String thermostat_id;
    public boolean smart_schedule_enabled;

    public static Thermostat retrieve(String id) {
        return (Thermostat) WinkDevice.retrieve("thermostat", id);
    }

    public static List<Thermostat> retrieveList() {
        return (List<Thermostat>) (List) CacheableApiElement.retrieveList(Collections.singletonList("thermostat"));
    }

    public static void fetch(String id, Context context, WinkDevice.ResponseHandler handler) {
        CacheableApiElement.fetch("thermostats", id, context, handler);
    }

    /**
     * Turns the learned schedule on or off on the server; the caller updates
     * smart_schedule_enabled itself.
     */
    public void enableSmartSchedule(Context context, boolean enabled, BaseResponseHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("smart_schedule_enabled", enabled);
        RestManager.putWithAuth(context, String.format("/thermostats/%s", getId()), payload, handler);
    }

    /**
     * Drops what the smart schedule has learned, so it starts learning again.
     */
    public void resetSmartSchedule(Context context, BaseResponseHandler handler) {
        RestManager.postWithAuth(context, String.format("/thermostats/%s/smart_schedule/reset", getId()), new JsonObject(), handler);
    }

    public boolean supportsFanTimer() {
        return getCapabilities() != null && getCapabilities().getFieldType("fan_timer_active") != null;
    }

    /**
     * The fan timer was asked to start and the thermostat has not reported it running yet.
     */
    public boolean isFanStarting() {
        return getIsInTransitionaryState("fan_timer_active") && desired_state.getBooleanValue("fan_timer_active")
                && !getLastReading().getBooleanValue("fan_timer_active");
    }

    /**
     * The fan timer was asked to stop and the thermostat still reports it running.
     */
    public boolean isFanStopping() {
        return getIsInTransitionaryState("fan_timer_active") && !desired_state.getBooleanValue("fan_timer_active")
                && getLastReading().getBooleanValue("fan_timer_active");
    }

    /**
     * The timer runs for fan_duration seconds from when fan_timer_active last turned on. 0 when
     * it is not running or the thermostat reports no start time.
     */
    public long getFanTimerSecondsRemaining() {
        Long startedAt = getChangedAt("fan_timer_active");
        Long duration = getLastReading().getLongValueAllowNull("fan_duration");
        if (!getLastReading().getBooleanValue("fan_timer_active") || startedAt == null || duration == null) {
            return 0;
        }
        long remaining = startedAt + duration - System.currentTimeMillis() / 1000;
        return Math.max(0, remaining);
    }

    public Robot retrieveOrCreateAuxActiveAlertNotificationRobot(Context context) {
        return Robot.retrieveOrCreateNotificationRobotByCause(Condition.createThresholdCause(this, "aux_active", "==", "true"), this);
    }

    /**
     * Notifies when the room temperature (Celsius) rises above value.
     */
    public Robot retrieveOrCreateAboveTemperatureAlertNotificationRobot(Context context, String value) {
        return Robot.retrieveOrCreateNotificationRobotByCauseAndOperator(Condition.createThresholdCause(this, "temperature", ">", value), ">", this);
    }

    /**
     * Notifies when the room temperature (Celsius) falls below value.
     */
    public Robot retrieveOrCreateBelowTemperatureAlertNotificationRobot(Context context, String value) {
        return Robot.retrieveOrCreateNotificationRobotByCauseAndOperator(Condition.createThresholdCause(this, "temperature", "<", value), "<", this);
    }

    @Override
    public String getPluralType() {
        return "thermostats";
    }

    @Override
    public String getDeprecatedType() {
        return "thermostat";
    }

    @Override
    public String getDeprecatedId() {
        return thermostat_id;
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
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("powered", "mode", "min_set_point", "max_set_point", "fan_mode");
    }
}
