/*
 * Models a binary switch, including water-valve and paired-relay variants, as a budgeted device.
 * It keeps per-granularity caches of cost readings keyed by the start time of the requested range.
 * The cost fetchers widen the caller's range to whole months, then hand off to fetchReadings,
 * which builds the readings query, stores the result in the chosen cache and reports back with the
 * device itself rather than the readings. Valve-specific helpers find or build an automation that
 * closes this valve when a liquid sensor fires.
 */
package com.ralrevik.android.wink.api.binaryswitch;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceWithBudget;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BinarySwitch extends WinkDeviceWithBudget {

    /**
     * Identifier used in the readings endpoint and returned as the deprecated id.
     */
    public String binary_switch_id;

    /**
     * Each map is keyed by the start Calendar's epoch milliseconds after month normalisation.
     * Being transient keeps them out of serialized device JSON. fetchReadings also uses the
     * identity of the map passed in to pick its filter_type.
     */
    public transient HashMap<Long, List<BaseReading>> monthly_cost_readings = new HashMap<>();
    public transient HashMap<Long, List<BaseReading>> daily_cost_readings = new HashMap<>();
    public transient HashMap<Long, List<BaseReading>> week_cost_readings = new HashMap<>();

    @Override
    public String getDeprecatedId() {
        return binary_switch_id;
    }

    @Override
    public String getDeprecatedType() {
        return "binary_switch";
    }

    @Override
    public String getProjectionsEndPoint() {
        // The %s placeholder is filled with the device id by the caller of this format string.
        return "/binary_switches/%s/projections";
    }

    @Override
    public String getPluralType() {
        return "binary_switches";
    }

    @Override
    public String getBudgetEndPoint() {
        return "/binary_switches/%s/budgets";
    }

    public static BinarySwitch retrieve(String id) { return (BinarySwitch) WinkDevice.retrieve("binary_switch", id); }
    public static List<BinarySwitch> retrieveList() { return (List<BinarySwitch>) CacheableApiElement.retrieveList(Collections.singletonList("binary_switch")); }

    /**
     *  BINARY SWITCH HELPERS
     */

    public void fetchReadings(final Context context,
                              final Calendar start,
                              final Calendar end,
                              String readingKeys,
                              final HashMap<Long, List<BaseReading>> cachedCostReadings,
                              final WinkDevice.ResponseHandler responseHandler) {

        // A cached entry for this exact start time makes the handler get an immediate start,
        // success and finish sequence. With a null handler the check has no effect.
        if (cachedCostReadings.get(start.getTimeInMillis()) != null && responseHandler != null) {
            responseHandler.onStart();
            responseHandler.onSuccess(this);
            responseHandler.onFinish();
        }

        // since and until are Unix seconds, e.g. 1,700,000,000,000 ms becomes "1700000000".
        // filter_type is chosen by reference equality with the three cache maps. Only the daily
        // map yields "daily", and every other map yields "monthly".
        String endPoint = Uri.parse(String.format("/binary_switches/%s/readings", binary_switch_id)).buildUpon()
                .appendQueryParameter("since", String.format("%d", start.getTimeInMillis() / 1000))
                .appendQueryParameter("until", String.format("%d", end.getTimeInMillis() / 1000))
                .appendQueryParameter("keys", readingKeys)
                .appendQueryParameter("timezone", Time.getCurrentTimezone())
                .appendQueryParameter("filter_type", cachedCostReadings == monthly_cost_readings ? "monthly" : cachedCostReadings == week_cost_readings ? "monthly" : cachedCostReadings == daily_cost_readings ? "daily" : "monthly")
                .build().toString();


        RestManager.getWithAuth(context, endPoint, new BaseReading.ResponseHandler() {
            @Override
            public void onFailure(Throwable e, String message) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e, message);
                }
            }

            @Override
            public void onSuccess(List<BaseReading> readings) {
                // Overwrites any earlier list for the same start key. The handler receives the
                // device, not the readings, so callers read the readings back from the map they
                // passed.
                cachedCostReadings.put(start.getTimeInMillis(), readings);

                if (responseHandler != null) {
                    responseHandler.onSuccess(BinarySwitch.this);
                }
            }

            @Override
            public void onStart() {
                // Calling super keeps the base handler's own start and finish behaviour before
                // forwarding to the caller's handler.
                super.onStart();

                if (responseHandler != null) {
                    responseHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }
        });
    }


    public void fetchCostReadingsMonthly(final Context context,
                                         final Calendar start,
                                         final Calendar end,
                                         final WinkDevice.ResponseHandler responseHandler) {

        // Mutates the caller's Calendar objects. A start on the 15th moves to the start of that
        // month, so every request within one month shares one cache key.
        start.setTime(BaseUtils.getStartOfMonth(start.getTime()));
        end.setTime(BaseUtils.getEndOfMonth(end.getTime()));


        fetchReadings(context, start, end, "cost", monthly_cost_readings, responseHandler);
    }

    public void fetchCostReadingsDaily(final Context context,
                                       final Calendar start,
                                       final Calendar end,
                                       final WinkDevice.ResponseHandler responseHandler) {
        // Also widens the range to whole months. This fetch differs from the monthly one only in
        // the cache map it passes, which yields filter_type "daily".
        start.setTime(BaseUtils.getStartOfMonth(start.getTime()));
        end.setTime(BaseUtils.getEndOfMonth(end.getTime()));

        fetchReadings(context, start, end, "cost", daily_cost_readings, responseHandler);
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        // Valves are automated through their "opened" field, and all other switches through
        // "powered".
        if (isWaterValve()) {
            return Arrays.asList("opened");
        }
        return Arrays.asList("powered");
    }

    /**
     * Relay helpers
     */
    public boolean isTapt() {
        // A null manufacturer gives false. Otherwise either manufacturer string matches
        // case-insensitively, and a gang_id must also be present.
        return getDeviceManufacturer() != null &&
                ("quirky".equals(getDeviceManufacturer().toLowerCase()) ||
                "quirky_ge".equals(getDeviceManufacturer().toLowerCase())) && gang_id != null;
    }

    public boolean isRelay() {
        return "project_one".equals(radio_type);
    }

    public boolean isTop() {
        return "1".equals(getLocalId());
    }

    public boolean hasParent() {
        return isRelay() || isTapt();
    }

    @Override
    public boolean shouldDisplay() {
        // A switch whose powering_mode is set to anything but "dumb" is hidden, and it is neither
        // a cause nor an effect.
        if (isConfiguredSmart()) return false;
        return super.shouldDisplay();
    }

    @Override
    public boolean isCause() {
        return !isConfiguredSmart();
    }

    @Override
    public boolean isEffect() {
        return !isConfiguredSmart();
    }

    @Override
    public String getNavigationType() {
        if (isWaterValve()) {
            return "shutoff_value";
        }
        return super.getNavigationType();
    }

    @Override
    public boolean canBeGroupMember() {
        return !isWaterValve();
    }

    public boolean isDomeSwitch() {
        return isDome() && !isWaterValve();
    }

    /**
     * Returns false when powering_mode has no display value.
     */
    public boolean isConfiguredSmart() {
        return getDisplayStringValue("powering_mode") != null && !"dumb".equals(getDisplayStringValue("powering_mode"));
    }

    @Override
    public boolean hasDelay(Condition condition) {
        return true;
    }

    @Override
    public boolean reportsState(Context context) {
        // Unlike isTapt, this manufacturer comparison is case-sensitive.
        return !"tcp".equals(getDeviceManufacturer()) && super.reportsState(context);
    }

    @Override
    public boolean canBeShared(Context context) {
        return !isTapt();
    }

    public boolean isWaterValve() {
        // A null capabilities object gives false.
        return capabilities != null && capabilities.hasField("opened");
    }

    public Robot createAutoCloseRobot() {
        // sensors.get(0) requires at least one group named ".sensors". An empty result throws
        // IndexOutOfBoundsException.
        List<Group> sensors = Group.retrieveByNames(Arrays.asList(".sensors"));
        Robot robot = new Robot();
        // The mode string is what retrieveOrCreateAutoCloseRobot searches for, and the robot
        // starts disabled.
        robot.automation_mode = "valve_auto_close";
        robot.setState("enabled", Boolean.FALSE);
        Condition condition = Condition.createBooleanCause(sensors.get(0), "liquid_detected.or", true);
        robot.causes = new Condition[] {condition};

        Scene closeValveScene = new Scene();
        ObjectState objectState = new ObjectState();
        // The effect's scene has one member, this device, with opened set to false, which closes
        // the valve.
        objectState.setValue("opened", Boolean.FALSE);
        closeValveScene.members = new Member[] {new Member(this, objectState)};

        Effect effect = new Effect();
        effect.scene = closeValveScene;

        robot.effects = new Effect[]{effect};

        return robot;
    }

    public Robot retrieveOrCreateAutoCloseRobot() {
        Robot robot = null;
        // Takes the first robot with the auto-close mode that already has this device as an
        // effect. A newly built robot is only returned here, not saved.
        for (Robot r : Robot.retrieveAll()) {
            if ("valve_auto_close".equals(r.automation_mode) && r.hasElementAsEffect(this)) {
                robot = r;
                break;
            }
        }

        // Didn't find one, create new one.
        if (robot == null) {
            robot = createAutoCloseRobot();
        }

        return robot;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }
}
