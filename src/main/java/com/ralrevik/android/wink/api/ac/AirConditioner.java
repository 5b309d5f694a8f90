/*
 * Client model of an air conditioner: gson fills its public fields, and its methods call REST
 * endpoints under /air_conditioners/{id} for stats, cost readings, projections and the smart
 * schedule. Fetched results go into transient fields, which Java serialization skips, and the
 * caller's handler then receives this device. Readings requests report through ReadingsForwarder,
 * which stores the list before notifying; the weekly fetch chains two forwarders so the handler
 * sees one start and one finish.
 */
package com.ralrevik.android.wink.api.ac;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceWithBudget;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A window air conditioner, with a monthly budget and a smart schedule.
 */
public class AirConditioner extends WinkDeviceWithBudget {
    /**
     * Id under the older naming, returned by getDeprecatedId.
     */
    public String air_conditioner_id;
    /**
     * enableSmartSchedule sends a new value to the server but does not change this field.
     */
    public boolean smart_schedule_enabled;

    /**
     * Cost figures from the stats endpoint; null until fetchStats succeeds.
     */
    public transient Stat stat;
    /**
     * Readings by month, keyed by the Calendar passed to fetchCostReadingsMonthly/Daily.
     */
    public transient HashMap<Calendar, List<BaseReading>> monthly_cost_readings = new HashMap<Calendar, List<BaseReading>>();
    /**
     * Keyed like monthly_cost_readings. Calendar equality compares time and settings, so a lookup
     * needs a Calendar equal to the one passed in, which is why the fetch methods store a clone.
     */
    public transient HashMap<Calendar, List<BaseReading>> daily_cost_readings = new HashMap<Calendar, List<BaseReading>>();
    /**
     * Daily cost and external temperature of the week from fetchCostAndExternalTemperatureByWeek:
     * readings up to today, projections after it.
     */
    public transient List<BaseReading> week_cost_and_temperature_readings = new ArrayList<BaseReading>();

    /**
     * Parsed from the stats response with GsonSingle; the fields are boxed, so a missing value
     * stays null rather than zero.
     */
    public static class Stat extends ApiElement {
        /**
         * Epoch seconds of the most expensive day.
         */
        public Long most_expensive_day;
        public Double average_daily_cost;
        public Double average_monthly_cost;
        public Double national_average_monthly_cost;
    }

    /**
     * Returns what WinkDevice.retrieve gives for the type air_conditioner and this id, cast to
     * this class.
     */
    public static AirConditioner retrieve(String id) {
        return (AirConditioner) WinkDevice.retrieve("air_conditioner", id);
    }

    public static List<AirConditioner> retrieveDevices() {
        return (List<AirConditioner>) (List) CacheableApiElement.retrieveList(Collections.singletonList("air_conditioner"));
    }

    public static void fetch(String id, Context context, WinkDevice.ResponseHandler handler) {
        CacheableApiElement.fetch("air_conditioners", id, context, handler);
    }

    /**
     * since is in epoch seconds; 0 asks for all time. On success stat is set and handler gets
     * this device.
     */
    public void fetchStats(Context context, long since, final WinkDevice.ResponseHandler handler) {
        // Uri.Builder adds since as an encoded query parameter; since 86400 gives
        // /air_conditioners/<id>/stats?since=86400.
        Uri.Builder uri = Uri.parse(String.format("/air_conditioners/%s/stats", getId())).buildUpon();
        if (since > 0) {
            uri.appendQueryParameter("since", String.valueOf(since));
        }
        RestManager.getWithAuth(context, uri.build().toString(), new JsonResponseHandler() {
            @Override
            public void onStart() {
                // super.onStart keeps the base handler's progress counting; the caller's handler
                // is told afterwards.
                super.onStart();
                if (handler != null) {
                    handler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (handler != null) {
                    handler.onFailure(e, response);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                stat = GsonSingle.getInstance().fromJson(jsonObject, Stat.class);
                if (handler != null) {
                    // AirConditioner.this is needed because plain this would be the anonymous
                    // handler.
                    handler.onSuccess(AirConditioner.this);
                }
            }
        });
    }

    /**
     * The month's total cost, stored in monthly_cost_readings under month.
     */
    public void fetchCostReadingsMonthly(Context context, Calendar month, WinkDevice.ResponseHandler handler) {
        // Cloned so later changes to the caller's Calendar cannot move this map key or break its
        // hash lookup.
        final Calendar key = (Calendar) month.clone();
        // The range runs from BaseUtils' start to its end of the month containing month; only the
        // filter type differs from the daily fetch.
        fetchReadings(context, BaseUtils.getStartOfMonth(month.getTime()), BaseUtils.getEndOfMonth(month.getTime()), "monthly",
                new ReadingsForwarder(handler, true, true) {
                    @Override
                    public void store(List<BaseReading> readings) {
                        monthly_cost_readings.put(key, readings);
                    }
                });
    }

    /**
     * The cost of each day of the month, stored in daily_cost_readings under month.
     */
    public void fetchCostReadingsDaily(Context context, Calendar month, WinkDevice.ResponseHandler handler) {
        final Calendar key = (Calendar) month.clone();
        fetchReadings(context, BaseUtils.getStartOfMonth(month.getTime()), BaseUtils.getEndOfMonth(month.getTime()), "daily",
                new ReadingsForwarder(handler, true, true) {
                    @Override
                    public void store(List<BaseReading> readings) {
                        daily_cost_readings.put(key, readings);
                    }
                });
    }

    /**
     * Fills week_cost_and_temperature_readings: readings from weekStart to today, then
     * projections from today to nextWeekStart. handler sees one start, and one success or
     * failure, for both requests.
     */
    public void fetchCostAndExternalTemperatureByWeek(final Context context, Calendar weekStart, final Calendar today,
                                                      final Calendar nextWeekStart, final WinkDevice.ResponseHandler handler) {
        // Both halves are collected here and published only when the second request stores them,
        // so a failed projections request leaves the previous week list in place.
        final List<BaseReading> week = new ArrayList<BaseReading>();
        // First request: actual cost and temperature from weekStart until today; start is
        // forwarded, but finish is held back for the second request.
        RestManager.getWithAuth(context, readingsUrl("/air_conditioners/%s/readings", weekStart.getTime(), today.getTime(), "cost,external_temperature", "daily"),
                new ReadingsForwarder(handler, true, false) {
                    @Override
                    public void store(List<BaseReading> readings) {
                        week.addAll(readings);
                    }

                    // Overridden so success does not reach handler yet. A failure of this first
                    // request still goes through ReadingsForwarder, which sets mFailed and so
                    // forwards finish.
                    @Override
                    public void onSuccess(List<BaseReading> readings) {
                        store(readings);
                        // readingsUrl fills the %s in the projections endpoint with this id; the
                        // range continues from today, where the readings stop. This forwarder
                        // sends no second start, but it does send the single success and the
                        // finish.
                        RestManager.getWithAuth(context, readingsUrl(getProjectionsEndPoint(), today.getTime(), nextWeekStart.getTime(), "cost,external_temperature", "daily"),
                                new ReadingsForwarder(handler, false, true) {
                                    @Override
                                    public void store(List<BaseReading> readings) {
                                        week.addAll(readings);
                                        // Assigned only once both halves are in; 4 readings plus 3
                                        // projections give a 7-entry list.
                                        week_cost_and_temperature_readings = week;
                                    }
                                });
                    }
                });
    }

    public void fetchLastActivityElements(Context context, ActivityElement.ListResponseHandler handler) {
        ActivityElement.fetchActivitiesWithLimitForDevice(context, getPluralType(), getId(), 0, 1, handler);
    }

    public void enableSmartSchedule(Context context, boolean enabled, BaseResponseHandler handler) {
        JsonObject payload = new JsonObject();
        // Only this one field goes in the PUT to the device; the local smart_schedule_enabled is
        // not updated here.
        payload.addProperty("smart_schedule_enabled", enabled);
        RestManager.putWithAuth(context, String.format("/air_conditioners/%s", getId()), payload, handler);
    }

    /**
     * Drops what the smart schedule has learned, so it starts learning again.
     */
    public void resetSmartSchedule(Context context, BaseResponseHandler handler) {
        RestManager.postWithAuth(context, String.format("/air_conditioners/%s/smart_schedule/reset", getId()), new JsonObject(), handler);
    }

    /**
     * The enabled schedule with this unit as a member that runs soonest, or null.
     */
    public Robot getNextEnabledRobot() {
        return getNextScheduledRobot(false);
    }

    /**
     * Like getNextEnabledRobot, among the schedules that turn this unit on (a member state
     * without "powered" counts as on).
     */
    public Robot getNextPoweredRobot() {
        return getNextScheduledRobot(true);
    }

    /**
     * Skips disabled robots and, when poweringOnly, robots that don't set this unit powered, then
     * keeps the robot whose next occurrence is earliest.
     */
    private Robot getNextScheduledRobot(boolean poweringOnly) {
        Robot next = null;
        Date nextDate = null;
        for (Robot robot : Robot.retrieveAllEventsWithMember(getType(), getId())) {
            // A robot with no enabled value counts as enabled, because the default is true.
            if (!robot.getDisplayBooleanValue("enabled", true)) {
                continue;
            }
            Member member = robot.getMember(getType(), getId());
            // A missing member or a null desired state skips the robot, whereas a desired state
            // that lacks powered keeps it.
            if (poweringOnly && (member == null || member.desired_state == null || !member.desired_state.getBooleanValue("powered", true))) {
                continue;
            }
            Date date = robot.getCalendarEvent().getNextOccurrence();
            // Strict before keeps the first robot found when two robots share the same next date.
            if (date != null && (nextDate == null || date.before(nextDate))) {
                next = robot;
                nextDate = date;
            }
        }
        return next;
    }

    /**
     * Cost-only readings for the range, used by both month fetches.
     */
    private void fetchReadings(Context context, Date since, Date until, String filterType, BaseReading.ResponseHandler handler) {
        RestManager.getWithAuth(context, readingsUrl("/air_conditioners/%s/readings", since, until, "cost", filterType), handler);
    }

    /**
     * Adds since and until in epoch seconds, the keys, the phone's current time zone id and the
     * filter type; a since of 1,000,000 ms becomes since=1000.
     */
    private String readingsUrl(String endPoint, Date since, Date until, String keys, String filterType) {
        return Uri.parse(String.format(endPoint, getId())).buildUpon()
                .appendQueryParameter("since", String.valueOf(since.getTime() / 1000L))
                .appendQueryParameter("until", String.valueOf(until.getTime() / 1000L))
                .appendQueryParameter("keys", keys)
                .appendQueryParameter("timezone", Time.getCurrentTimezone())
                .appendQueryParameter("filter_type", filterType)
                .build().toString();
    }

    /**
     * Hands the readings to store, then this device to handler. forwardStart/forwardFinish let
     * two chained requests look like one to handler; a failure always ends it.
     */
    private abstract class ReadingsForwarder extends BaseReading.ResponseHandler {
        private final WinkDevice.ResponseHandler mHandler;
        private final boolean mForwardStart;
        private final boolean mForwardFinish;
        /**
         * Set by onFailure so that onFinish still notifies handler when this is the first of two
         * chained requests and the second never runs.
         */
        private boolean mFailed;

        ReadingsForwarder(WinkDevice.ResponseHandler handler, boolean forwardStart, boolean forwardFinish) {
            mHandler = handler;
            mForwardStart = forwardStart;
            mForwardFinish = forwardFinish;
        }

        public abstract void store(List<BaseReading> readings);

        @Override
        public void onStart() {
            // super runs first so the base handler's own start bookkeeping is kept.
            super.onStart();
            if (mHandler != null && mForwardStart) {
                mHandler.onStart();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // With (true, true) a single request finishes normally; with (true, false), the first
            // of a chain, it finishes only on failure; with (false, true), the second of a chain,
            // it always finishes.
            if (mHandler != null && (mForwardFinish || mFailed)) {
                mHandler.onFinish();
            }
        }

        @Override
        public void onFailure(Throwable e, String response) {
            mFailed = true;
            if (mHandler != null) {
                mHandler.onFailure(e, response);
            }
        }

        @Override
        public void onSuccess(List<BaseReading> readings) {
            // store runs before handler, so handler already sees the new readings on the device.
            store(readings);
            if (mHandler != null) {
                mHandler.onSuccess(AirConditioner.this);
            }
        }
    }

    @Override
    public String getPluralType() {
        return "air_conditioners";
    }

    @Override
    public String getDeprecatedType() {
        return "air_conditioner";
    }

    @Override
    public String getDeprecatedId() {
        return air_conditioner_id;
    }

    /**
     * Format patterns with %s for the device id, the same way readingsUrl fills the projections
     * endpoint.
     */
    @Override
    public String getBudgetEndPoint() {
        return "/air_conditioners/%s/budgets";
    }

    @Override
    public String getProjectionsEndPoint() {
        return "/air_conditioners/%s/projections";
    }

    /**
     * Can trigger robots and be set by them, but canCauseSelf rules out triggering itself.
     */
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
        return Arrays.asList("powered", "mode", "max_set_point", "fan_speed");
    }
}
