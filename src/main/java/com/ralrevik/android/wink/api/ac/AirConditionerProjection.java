package com.ralrevik.android.wink.api.ac;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.reading.BaseReading;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Per-day figures of a week, built from the air conditioners'
 * week_cost_and_temperature_readings (see AirConditioner.fetchCostAndExternalTemperatureByWeek).
 * Days are keyed by local midnight, as BaseUtils.getDay gives them.
 */
public class AirConditionerProjection {

    /**
     * The outside temperature of each day. All units are in the same home, so the first one
     * reporting a day gives its value.
     */
    public static HashMap<Calendar, Double> getExternalTemperature(List<AirConditioner> airConditioners) {
        HashMap<Calendar, Double> result = new HashMap<Calendar, Double>();
        for (AirConditioner ac : airConditioners) {
            for (BaseReading reading : ac.week_cost_and_temperature_readings) {
                Calendar day = BaseUtils.getDay(reading.getCreatedAtCalendar());
                if (reading.isExternalTemperature() && reading.getDouble() != null && !result.containsKey(day)) {
                    result.put(day, reading.getDouble());
                }
            }
        }
        return result;
    }

    /**
     * The cost of each day, summed over all units.
     */
    public static HashMap<Calendar, Double> getTotalCost(List<AirConditioner> airConditioners) {
        HashMap<Calendar, Double> result = new HashMap<Calendar, Double>();
        for (AirConditioner ac : airConditioners) {
            for (BaseReading reading : ac.week_cost_and_temperature_readings) {
                if (reading.isCost()) {
                    Calendar day = BaseUtils.getDay(reading.getCreatedAtCalendar());
                    Double total = result.get(day);
                    result.put(day, (total != null ? total : 0) + reading.getDoubleValue());
                }
            }
        }
        return result;
    }
}
