/*
 * Holds the state of a device or object as a map from field names to typed values, checked against
 * a static, lazily built table that gives the Java type each base field name must have. Field
 * names may carry the affixes desired_, _updated_at, _changed_at and _true. getBaseKey strips
 * these to find the table entry, while timestamp and _true names get Long and Boolean types
 * directly. JSON comes in through setValues, which parses each known field with Gson, and single
 * values come in through setValue, which checks the value's class; both store null as a shared
 * EmptyElement so a field can be present yet read as null. Typed getters fall back to a default or
 * null, the reconcile methods combine several states field by field, and serializeValues turns the
 * map back into JSON.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.speaker.PlaybackActions;
import com.ralrevik.android.wink.api.speaker.PlaybackMetadata;
import com.ralrevik.android.wink.api.sprinkler.RoutineZone;
import com.ralrevik.android.wink.api.util.ColorUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All devices and other objects have state represented by this class.
 *
 */
public class ObjectState extends ApiElement {

    /**
     * Used by setValue to report a rejected key or value instead of throwing it to the caller.
     */
    public static final Logger log = LoggerFactory.getLogger(ObjectState.class);

    /**
     * Stays null until the first classMap() call, which fills it once. setValues reads this field
     * directly, which is why it calls classMap() first.
     */
    public static SimpleArrayMap<String, TypeToken<?>> sClassMap;
    public static final Double LOW_BATTERY_ALERT_THRESHOLD = 0.2d;
    public static final Double BUZZER_VOLUME_NORMAL = 1d;
    public static final Double BUZZER_VOLUME_QUIET = 0.03d;
    public static final Double BUZZER_VOLUME_OFF = 0.0d;

    /**
     * Thrown and caught only inside setValue, so it never reaches callers; only its message is
     * logged.
     */
    public class NullFieldException extends Exception {
        public NullFieldException() {
            super("Cannot have null field name");
        }
    }
    /**
     * Also caught inside setValue. Its message names the key and the rejected class, e.g. "Cannot
     * set brightness as java.lang.Integer".
     */
    public class IllegalClassException extends Exception {
        public IllegalClassException(String key, Class cls) {
            super("Cannot set " + key + " as " + cls.getName());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //////  The following section contains special classes used internally by Class Map
    //////

    public static class EmptyElement {
        // Special class to hold onto empty values that should not be boolean false
        private EmptyElement() {}
    }
    /**
     * One shared sentinel is stored in place of null. getValue turns it back into null while
     * hasField still reports the key, so a field that was cleared on purpose differs from one that
     * was never received.
     */
    public static final EmptyElement sEmptyElement = new EmptyElement();

    //////////////////////////////////////////////////////////////////////////////////////////
    //////  Class Map
    //////  This section contains the large list of all possible object/device fields

    // Lazy load
    public static synchronized SimpleArrayMap<String, TypeToken<?>> classMap() {
        // Because the method is synchronized and returns early here, the table is built on the
        // first call and every later call returns that same map.
        if (sClassMap != null)
            return sClassMap;

        TypeToken<ArrayList<Long>> oneTier = new TypeToken<ArrayList<Long>>() {};
        TypeToken<ArrayList<Integer>> arrayIntList = new TypeToken<ArrayList<Integer>>() {};
        // The raw type of a list token is ArrayList, so setValue accepts only an actual ArrayList
        // for such fields and not another List implementation.
        TypeToken<ArrayList<String>> arrayStringList = new TypeToken<ArrayList<String>>() {};

        // setValue compares the raw type of these tokens with the value's exact class, so a Double
        // field rejects Integer 1 and needs 1.0.
        TypeToken<Double> doubleToken = TypeToken.get(Double.class);
        TypeToken<Boolean> booleanToken = TypeToken.get(Boolean.class);
        TypeToken<String> stringToken = TypeToken.get(String.class);
        TypeToken<Long> longToken = TypeToken.get(Long.class);
        TypeToken<Integer> integerToken = TypeToken.get(Integer.class);
        TypeToken<Object> objectToken = TypeToken.get(Object.class);

        // Keys are base names with no desired_, _updated_at, _changed_at or _true affix;
        // getBaseKey maps every such variant onto one of these entries.
        sClassMap = new SimpleArrayMap<>();
        sClassMap.put("brightness", doubleToken);
        sClassMap.put("hue", doubleToken);
        sClassMap.put("saturation", doubleToken);
        sClassMap.put("color_x", doubleToken);
        sClassMap.put("color_y", doubleToken);
        sClassMap.put("color_model", stringToken);
        sClassMap.put("color_temperature", integerToken);
        sClassMap.put("fan_speed", doubleToken);
        // Fields with the Object token pass setValue's check with any class, and Gson chooses the
        // Java type from the JSON itself when parsing them.
        sClassMap.put("powered", objectToken);
        sClassMap.put("away", booleanToken);
        sClassMap.put("min_set_point", doubleToken);
        sClassMap.put("max_set_point", doubleToken);
        sClassMap.put("eco_min_set_point", doubleToken);
        sClassMap.put("eco_max_set_point", doubleToken);
        sClassMap.put("automation_mode", stringToken);
        sClassMap.put("color", stringToken);
        sClassMap.put("locked", booleanToken);
        sClassMap.put("position", doubleToken);
        sClassMap.put("schedule_enabled", booleanToken);
        sClassMap.put("connection", booleanToken);
        sClassMap.put("identify_mode", booleanToken);
        sClassMap.put("pairing_mode", stringToken);
        sClassMap.put("pairing_mode_duration", longToken);
        sClassMap.put("capturing_audio", booleanToken);
        sClassMap.put("capturing_video", booleanToken);
        sClassMap.put("mode", stringToken);
        sClassMap.put("remote_pairable", booleanToken);
        sClassMap.put("refrigerator_set_point", doubleToken);
        sClassMap.put("freezer_set_point", doubleToken);
        sClassMap.put("refrigerator_ice_maker_enabled", booleanToken);
        sClassMap.put("freezer_ice_maker_enabled", booleanToken);
        sClassMap.put("refrigerator_left_door_ajar", booleanToken);
        sClassMap.put("refrigerator_right_door_ajar", booleanToken);
        sClassMap.put("refrigerator_door_ajar", booleanToken);
        sClassMap.put("freezer_door_ajar", booleanToken);
        sClassMap.put("unknown_device", booleanToken);
        sClassMap.put("sabbath_mode_enabled", booleanToken);
        sClassMap.put("min_refrigerator_set_point_allowed", doubleToken);
        sClassMap.put("max_refrigerator_set_point_allowed", doubleToken);
        sClassMap.put("min_freezer_set_point_allowed", doubleToken);
        sClassMap.put("max_freezer_set_point_allowed", doubleToken);
        sClassMap.put("freezer_temperature", doubleToken);
        sClassMap.put("refrigerator_temperature", doubleToken);
        sClassMap.put("water_filter_remaining", doubleToken);
        sClassMap.put("set_point", doubleToken);
        sClassMap.put("vacation_mode", booleanToken);
        sClassMap.put("fan_timer_active", booleanToken);
        sClassMap.put("users_away", booleanToken);
        sClassMap.put("pressed", booleanToken);
        sClassMap.put("long_pressed", booleanToken);
        sClassMap.put("powering_mode", stringToken);
        sClassMap.put("laser", booleanToken);
        sClassMap.put("calibration_enabled", booleanToken);
        sClassMap.put("calibrated", booleanToken);
        sClassMap.put("cooling_system_stage", stringToken);
        sClassMap.put("heating_system_type", stringToken);
        sClassMap.put("heating_system_stage", stringToken);
        sClassMap.put("heating_fuel_source", stringToken);
        sClassMap.put("modes_allowed", objectToken);
        sClassMap.put("auto_shutoff", longToken);
        sClassMap.put("override_temperature_group_enabled", booleanToken);
        sClassMap.put("override_temperature_group_id", stringToken);
        sClassMap.put("accelerometer_enable", booleanToken);
        sClassMap.put("setpoint_increment_value", longToken);
        sClassMap.put("alarm_mode", stringToken);
        sClassMap.put("alarm_sensitivity", doubleToken);
        sClassMap.put("auto_lock_enabled", booleanToken);
        sClassMap.put("beeper_enabled", booleanToken);
        sClassMap.put("enabled", booleanToken);
        sClassMap.put("vacation_mode_enabled", booleanToken);
        sClassMap.put("alarm_activated", booleanToken);
        sClassMap.put("key_code_length", longToken);
        sClassMap.put("motion_enabled", booleanToken);
        sClassMap.put("brightness_enabled", booleanToken);
        sClassMap.put("vibration_enabled", booleanToken);
        sClassMap.put("loudness_enabled", booleanToken);
        sClassMap.put("temperature_enabled", booleanToken);
        sClassMap.put("humidity_enabled", booleanToken);
        sClassMap.put("timer", integerToken);
        sClassMap.put("direction", stringToken);
        // Fields with a class token are stored as the parsed objects; serializeValues has no
        // direct case for them and falls back to Gson.
        sClassMap.put("units", TypeToken.get(UnitConfiguration.class));
        sClassMap.put("kidde_radio_code", integerToken);
        sClassMap.put("co_detected", booleanToken);
        sClassMap.put("smoke_detected", booleanToken);
        sClassMap.put("battery", doubleToken);
        sClassMap.put("test_activated", booleanToken);
        sClassMap.put("remaining", doubleToken);
        sClassMap.put("temperature", doubleToken);
        sClassMap.put("external_temperature", doubleToken);
        sClassMap.put("humidity", doubleToken);
        sClassMap.put("fault", booleanToken);
        sClassMap.put("control_enabled", booleanToken);
        sClassMap.put("max_set_point_allowed", doubleToken);
        sClassMap.put("min_set_point_allowed", doubleToken);
        sClassMap.put("scald_message", stringToken);
        sClassMap.put("updating_firmware", booleanToken);
        sClassMap.put("update_needed", booleanToken);
        sClassMap.put("firmware_version", stringToken);
        sClassMap.put("motion", booleanToken);
        sClassMap.put("loudness", booleanToken);
        sClassMap.put("vibration", booleanToken);
        sClassMap.put("orientation", stringToken);
        sClassMap.put("inventory", integerToken);
        sClassMap.put("freshness_remaining", longToken);
        sClassMap.put("opened", booleanToken);
        sClassMap.put("liquid_detected", booleanToken);
        sClassMap.put("has_recording_plan", booleanToken);
        sClassMap.put("last_error", stringToken);
        sClassMap.put("symbiote_updating_firmware", booleanToken);
        sClassMap.put("symbiote_update_needed", booleanToken);
        sClassMap.put("symbiote_firmware_version", stringToken);
        sClassMap.put("min_min_set_point", doubleToken);
        sClassMap.put("max_min_set_point", doubleToken);
        sClassMap.put("min_max_set_point", doubleToken);
        sClassMap.put("max_max_set_point", doubleToken);
        sClassMap.put("deadband", doubleToken);
        sClassMap.put("SW_pressed", booleanToken);
        sClassMap.put("NW_pressed", booleanToken);
        sClassMap.put("SE_pressed", booleanToken);
        sClassMap.put("NE_pressed", booleanToken);
        sClassMap.put("feature_flags", arrayStringList);
        sClassMap.put("fan_mode", stringToken);
        sClassMap.put("aux_active", booleanToken);
        sClassMap.put("assignment_mode", stringToken);
        sClassMap.put("controller_error", stringToken);
        sClassMap.put("tilt_sensor_error", stringToken);
        sClassMap.put("alarm_message", stringToken);
        sClassMap.put("group_id", stringToken);
        sClassMap.put("button_on_pressed", booleanToken);
        sClassMap.put("button_up_pressed", booleanToken);
        sClassMap.put("button_down_pressed", booleanToken);
        sClassMap.put("button_off_pressed", booleanToken);
        sClassMap.put("outlet_0_powered", booleanToken);
        sClassMap.put("outlet_1_powered", booleanToken);
        sClassMap.put("activity_detected", stringToken);
        sClassMap.put("co_severity", doubleToken);
        sClassMap.put("eco_target", booleanToken);
        sClassMap.put("external_power", booleanToken);
        sClassMap.put("fan_duration", longToken);
        sClassMap.put("freezer_ice_maker_full", booleanToken);
        sClassMap.put("has_fan", booleanToken);
        sClassMap.put("override_temperature", doubleToken);
        sClassMap.put("refrigerator_ice_maker_full", booleanToken);
        sClassMap.put("rheem_type", stringToken);
        sClassMap.put("smoke_severity", doubleToken);
        sClassMap.put("tamper_detected", booleanToken);
        sClassMap.put("humidifier_mode", stringToken);
        sClassMap.put("humidifier_set_point", doubleToken);
        sClassMap.put("dehumidifier_mode", stringToken);
        sClassMap.put("dehumidify_overcool_offset", doubleToken);
        sClassMap.put("dehumidifier_set_point", doubleToken);
        sClassMap.put("fan_run_time", integerToken);
        sClassMap.put("technician_name", stringToken);
        sClassMap.put("technician_phone", stringToken);
        sClassMap.put("profile", stringToken);
        sClassMap.put("button_pressed", booleanToken);
        // Gson parses this list into an ArrayList, so serializeValues writes it back out as a JSON
        // array.
        TypeToken<ArrayList<WinkObjectReference>> objectReferenceList = new TypeToken<ArrayList<WinkObjectReference>>() {};
        sClassMap.put("locally_activated_objects", objectReferenceList);
        // Putting a key that is already in the map replaces its token. These entries repeat
        // earlier keys with the same tokens, so the table's contents stay the same.
        sClassMap.put("outlet_0_powered", booleanToken);
        sClassMap.put("outlet_1_powered", booleanToken);
        sClassMap.put("activity_detected", stringToken);
        sClassMap.put("co_severity", doubleToken);
        sClassMap.put("eco_target", booleanToken);
        sClassMap.put("external_power", booleanToken);
        sClassMap.put("fan_duration", longToken);
        sClassMap.put("freezer_ice_maker_full", booleanToken);
        sClassMap.put("has_fan", booleanToken);
        sClassMap.put("override_temperature", doubleToken);
        sClassMap.put("refrigerator_ice_maker_full", booleanToken);
        sClassMap.put("rheem_type", stringToken);
        sClassMap.put("smoke_severity", doubleToken);
        sClassMap.put("tamper_detected", booleanToken);
        sClassMap.put("buzzer_volume", doubleToken);
        sClassMap.put("sleep_mode", booleanToken);
        sClassMap.put("discovery_mode", booleanToken);
        sClassMap.put("local_control_id", stringToken);
        sClassMap.put("local_control_public_key_hash", stringToken);
        sClassMap.put("fired", booleanToken);
        sClassMap.put("fired_limit", integerToken);
        sClassMap.put("ready", booleanToken);
        sClassMap.put("location_name", stringToken);
        sClassMap.put("occupied", booleanToken);
        sClassMap.put("smart_temperature", doubleToken);
        sClassMap.put("last_event", stringToken);
        sClassMap.put("home_geofence_id", stringToken);
        sClassMap.put("robot_subscription", booleanToken);
        sClassMap.put("active", booleanToken);
        sClassMap.put("summary", stringToken);
        sClassMap.put("duration", longToken);
        sClassMap.put("zones", new TypeToken<ArrayList<RoutineZone>>(){});
        sClassMap.put("sort_order", integerToken);
        sClassMap.put("ip_address", stringToken);
        sClassMap.put("private", booleanToken);
        sClassMap.put("current_location", stringToken);
        sClassMap.put("transfer_mode", stringToken);
        sClassMap.put("needs_repair", booleanToken);
        sClassMap.put("mac_address", stringToken);
        sClassMap.put("metering_mode", stringToken);
        sClassMap.put("energy_ratio", doubleToken);
        sClassMap.put("energy", doubleToken);
        sClassMap.put("net_power_export", doubleToken);
        sClassMap.put("net_power_import", doubleToken);
        sClassMap.put("sum_energy_today", doubleToken);
        sClassMap.put("inverted", booleanToken);
        sClassMap.put("pairing_state", stringToken);
        sClassMap.put("pairing_device_type_selector", stringToken);
        sClassMap.put("realtime_active", booleanToken);
        sClassMap.put("realtime_channel", stringToken);
        sClassMap.put("base_consumption", doubleToken);
        sClassMap.put("technician_image_url", stringToken);
        sClassMap.put("technician_name", stringToken);
        sClassMap.put("technician_website", stringToken);
        sClassMap.put("technician_email", stringToken);
        sClassMap.put("technician_phone", stringToken);
        sClassMap.put("technician_address_line1", stringToken);
        sClassMap.put("technician_address_line2", stringToken);
        sClassMap.put("pending_action", stringToken);
        sClassMap.put("dismissed", longToken);
        sClassMap.put("motion_sensitivity", doubleToken);
        sClassMap.put("siren_volume", stringToken);
        sClassMap.put("siren_sound", stringToken);
        sClassMap.put("chime_volume", stringToken);
        sClassMap.put("activate_chime", stringToken);
        sClassMap.put("strobe_enabled", booleanToken);
        sClassMap.put("chime_strobe_enabled", booleanToken);
        sClassMap.put("ota_enabled", booleanToken);
        sClassMap.put("ota_window_start", integerToken);
        sClassMap.put("ota_window_end", integerToken);
        sClassMap.put("muted", booleanToken);
        sClassMap.put("playback_state", stringToken);
        sClassMap.put("sonos_household_id", stringToken);
        sClassMap.put("group_volume", integerToken);
        sClassMap.put("favorite_id", stringToken);
        sClassMap.put("playback_metadata", TypeToken.get(PlaybackMetadata.class));
        sClassMap.put("allowed_playback_actions", TypeToken.get(PlaybackActions.class));
        sClassMap.put("enabled_http_modules", arrayStringList);
        sClassMap.put("present_devices", arrayStringList);
        sClassMap.put("is_group_coordinator", booleanToken);
        sClassMap.put("skip_to_next_track", booleanToken);
        sClassMap.put("skip_to_previous_track", booleanToken);
        sClassMap.put("player_name", stringToken);
        sClassMap.put("pest_control_state", stringToken);
        sClassMap.put("led_indicator", stringToken);
        sClassMap.put("player_ids", arrayStringList);
        sClassMap.put("player_id", stringToken);

        return sClassMap;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //////  Instance variables and constructors
    //////

    private SimpleArrayMap<String, Object> mValueHash = new SimpleArrayMap<>();

    /**
     * Timestamp names resolve to Long and _true names to Boolean; any other name resolves through
     * its base key, e.g. "desired_hue" becomes "hue" and then Double. The base key must be in the
     * table, or the lookup gives null and getType throws a NullPointerException; setValues checks
     * this before calling.
     */
    public Type expectedTypeForField(String field) {
        TypeToken type;
        if (field.contains("_updated_at") || field.contains("_changed_at"))
            type = TypeToken.get(Long.class);
        else if (field.contains("_true"))
            type = TypeToken.get(Boolean.class);
        else
            type = classMap().get(getBaseKey(field));
        return type.getType();
    }

    /**
     * Each affix is removed wherever it appears in the name, in this order. For example,
     * "desired_brightness_updated_at" becomes "brightness" and "locked_true" becomes "locked".
     */
    public final String getBaseKey(String key) {
        return key.replace("_updated_at", "").
                replace("_changed_at", "").
                replace("desired_", "").
                replace("_true", "");
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //////  Public interface
    //////

    public void clear() {
        // This also drops cleared entries, so hasField is false for every key afterwards.
        mValueHash.clear();
    }

    public Long getChangedAt(String field) {
        // Reads the companion timestamp, e.g. "locked_changed_at" for "locked". Returns null when
        // that entry is absent, cleared or not a Long.
        return getLongValueAllowNull(field + "_changed_at");
    }


    ///////////////////////////////////////////////////////////////////////
    ///// Public accessors
    /////

    public <T> List<T> getArrayValue(String key) {
        // The cast is unchecked and the elements are never inspected, so a wrong T only fails
        // later, with a ClassCastException when an element is used.
        Object value = getValue(key);
        if (value == null || !(value instanceof List<?>))
            return null;
        return (List<T>)value;
    }

    public boolean getBooleanValue(String key) {
        // An absent key, a cleared key and a non-Boolean value all read as false.
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Boolean))
            return defaultValue;
        return ((Boolean)temp).booleanValue();
    }

    public Boolean getBooleanValueAllowNull(String key) {
        // Returns null where getBooleanValue would return its default, so a caller can tell a
        // missing value from false.
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Boolean))
            return null;
        return ((Boolean)temp).booleanValue();
    }

    public int getColorFromHSB() {
        Double hue = getDoubleValueAllowNull("hue");
        Double saturation = getDoubleValueAllowNull("saturation");

        int color = 0;
        if (hue != null && saturation != null) {
            float hsb[] = new float[3];
            // Hue is scaled by 360 to give degrees for HSVToColor, and the stored brightness is
            // ignored because the value channel is fixed at 1. For example, hue 0.5 and saturation
            // 1.0 give 180 degrees, which is opaque cyan 0xFF00FFFF.
            hsb[0] = (float)(hue * 360.0);
            hsb[1] = saturation.floatValue();
            hsb[2] = 1.0f;
            color = android.graphics.Color.HSVToColor(hsb);
        }
        // Stays 0, a fully transparent color, when hue or saturation is missing.
        return color;
    }

    /**
     * Gets color value for the given temperature and device
     *
     * Returns Color.TRANSPARENT (r: 0, g: 0, b: 0, a: 0) if we don't have enough information to
     * generate a color
     */
    public int getColorFromTemperature(Context context, int[] sensedTempRange) {
        int color = 0;
        Integer colorTemperature = getIntegerValueAllowNull("color_temperature");

        // The range must be exactly a two-element array of minimum then maximum; anything else
        // leaves the result at 0, which is transparent.
        if (colorTemperature != null && sensedTempRange != null && sensedTempRange.length == 2) {
            int minTemp = sensedTempRange[0];
            int maxTemp = sensedTempRange[1];
            int constrainedColorTemp = BaseUtils.middle(colorTemperature, minTemp, maxTemp);

            color = ColorUtil.getDiscreteColorForTemperature(context,
                    constrainedColorTemp,
                    minTemp, maxTemp);
        }

        return color;
    }

    public int getColorFromXY(String colorModel) {
        Double x = getDoubleValueAllowNull("color_x");
        Double y = getDoubleValueAllowNull("color_y");

        // A null model becomes an empty string, so the Philips SDK call never receives null.
        if (colorModel == null) {
            colorModel = "";
        }

        int color = 0;
        if (x != null && y != null) {
            float[] temp = new float[] {x.floatValue(), y.floatValue()};
            // The SDK converts the x/y pair to a color, which is then raised to full brightness so
            // a dimmed lamp still shows its hue at full strength.
            color = getColorWithFullBrightness(com.philips.lighting.hue.sdk.utilities.PHUtilities.colorFromXY(temp, colorModel));
        }

        return color;
    }

    /**
     * Round-trips through HSV, keeping hue and saturation but setting the value to 1. For example,
     * dark red 0xFF800000 becomes 0xFFFF0000. HSVToColor(float[]) returns an opaque color, so any
     * input alpha is lost.
     */
    public final int getColorWithFullBrightness(int color) {
        float[] colorHSV = new float[3];
        android.graphics.Color.colorToHSV(color, colorHSV);
        colorHSV[2] = 1.0f;
        return android.graphics.Color.HSVToColor(colorHSV);
    }

    public double getDoubleValue(String key) {
        // Only an exact Double counts, so an Integer or Long stored under this key reads as 0.0.
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Double))
            return 0.0;
        return ((Double)temp).doubleValue();
    }

    public Double getDoubleValueAllowNull(String key) {
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Double))
            return null;
        return ((Double)temp).doubleValue();
    }

    public int getIntegerValue(String key) {
        Object temp = getValue(key);
        // Only an exact Integer counts, so a Long holding the same number reads as 0.
        if (temp == null || !(temp instanceof Integer))
            return 0;
        return ((Integer)temp).intValue();
    }

    public Integer getIntegerValueAllowNull(String key) {
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Integer))
            return null;
        return ((Integer)temp).intValue();
    }

    public long getLongValue(String key) {
        Object temp = getValue(key);
        // Only an exact Long counts; an Integer reads as 0.
        if (temp == null || !(temp instanceof Long))
            return 0;
        return ((Long)temp).longValue();
    }

    public Long getLongValueAllowNull(String key) {
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof Long))
            return null;
        return ((Long)temp).longValue();
    }

    /**
     * There is no default: a missing, cleared or non-String value gives null.
     */
    public String getStringValue(String key) {
        Object temp = getValue(key);
        if (temp == null || !(temp instanceof String))
            return null;
        return (String)temp;
    }

    /**
     * Stored temperatures are Celsius and are converted to the user's preferred unit. A missing
     * value passes null into TempUtil; setTemperatureValue does the reverse conversion.
     */
    public Double getTemperatureValue(String key) {
        return TempUtil.celsiusToPreferred(getDoubleValueAllowNull(key));
    }

    public Object getValue(String key) {
        Object result = mValueHash.get(key);
        // Hides the sentinel. Callers who need to tell cleared from absent use hasField or
        // getValues.
        return (result instanceof EmptyElement) ? null : result;
    }

    public SimpleArrayMap<String, Object> getValues() {
        // Returns the live map, not a copy, so sentinels are visible and writes through it skip
        // setValue's type check.
        return mValueHash;
    }


    ///////////////////////////////////////////////////////////////////////
    ///// Mutation
    /////
    public void remove(String key) {
        // Deletes the entry entirely so that hasField becomes false, unlike setValue(key, null),
        // which keeps the key as cleared.
        mValueHash.remove(key);
    }

    /**
     * This is the checked single-value write. Nothing is thrown: a rejected key or value is logged
     * and the map is left unchanged.
     */
    public void setValue(String key, Object value) {
        try {
            if (key == null)
                throw new NullFieldException();

            classMap().containsKey(getBaseKey(key));
            String baseKey = getBaseKey(key);
            // A null value skips the type check and is always stored as the sentinel.
            if (value != null) {
                boolean valid = false;
                // The affixes are checked in this order, so a name containing both _true and
                // _changed_at is treated as a timestamp and must hold an exact Long; Integer 5 is
                // rejected.
                if (key.contains("_updated_at") || key.contains("_changed_at")) {
                    if (value.getClass().equals(Long.class))
                        valid = true;
                } else if (key.contains("_true")) {
                    if (value.getClass().equals(Boolean.class))
                        valid = true;
                } else if (classMap().get(baseKey).getRawType().equals(Object.class) ||
                            classMap().get(baseKey).getRawType().equals(value.getClass())) {
                    valid = true;
                }

                // The key keeps whatever value it had before.
                if (!valid)
                    throw new IllegalClassException(key, value.getClass());
            }

            mValueHash.put(key, (value == null) ? sEmptyElement : value);
        }  catch (NullFieldException e) {
            log.error(e.getMessage());
        } catch (IllegalClassException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Combines values from several states into one: booleans end up true if any input was true,
     * numbers keep the largest value, and strings survive only while all inputs agree. For
     * example, battery 0.4 and then 0.7 gives 0.7.
     */
    public void setReconciledValue(String key, Object value) {

        if (value == null ||
                value.getClass().equals(EmptyElement.class)) {
            // A null or sentinel input clears the field whatever it held.
            setValue(key, null);
        } else if (value.getClass().equals(Boolean.class)) {
            // An absent, cleared or false field all read as false here, so any incoming value
            // replaces them, while a stored true is never replaced.
            if (!hasField(key) || getBooleanValue(key) == false) {
                setValue(key, value);
            }
        } else if (value.getClass().equals(Long.class)) {
            // The existing value is read through the getter, which defaults to 0. A cleared field
            // is therefore replaced by any positive value, but a negative value leaves it cleared.
            if (!hasField(key) || getLongValue(key) < ((Long)value).longValue()) {
                setValue(key, value);
            }
        } else if (value.getClass().equals(Integer.class)) {
            if (!hasField(key) || getIntegerValue(key) < ((Integer)value).intValue()) {
                setValue(key, value);
            }
        } else if (value.getClass().equals(Double.class)) {
            if (!hasField(key) || getDoubleValue(key) < ((Double)value).doubleValue()) {
                setValue(key, value);
            }
        } else if (value.getClass().equals(String.class)) {
            // The first string is stored and a different later string clears the field. Once
            // cleared, getStringValue gives null, so the field stays cleared even when later
            // inputs agree: "heat", "cool", "heat" ends as null.
            if (!hasField(key)) {
                setValue(key, value);
            } else {
                if (getStringValue(key) != null && !getStringValue(key).equals(value)) {
                    setValue(key, null); // conflicting strings are cleared
                }
            }
        }
    }

    /**
     * Keeps a value only when every input agrees and clears the field on any disagreement, except
     * for the set-point bounds handled below, which are narrowed instead.
     */
    public void setReconciledValueAllowNull(String key, Object value) {
        if (value == null ||
                value.getClass().equals(EmptyElement.class)) {
            setValue(key, null);
        } else if (value.getClass().equals(Boolean.class)) {
            // A cleared field reads as false. An incoming true therefore differs and clears it
            // again, and an incoming false matches and changes nothing, so the field stays
            // cleared.
            if (!hasField(key))
                setValue(key, value);
            else if (getBooleanValue(key) != ((Boolean)value).booleanValue())
                setValue(key, null);
        } else if (value.getClass().equals(Long.class)) {
            if (!hasField(key))
                setValue(key, value);
            else if (getLongValue(key) != ((Long)value).longValue())
                setValue(key, null);
        } else if (value.getClass().equals(Integer.class)) {
            if (!hasField(key))
                setValue(key, value);
            else if (getIntegerValue(key) != ((Integer)value).intValue())
                setValue(key, null);
        } else if (value.getClass().equals(Double.class)) {
            if (!hasField(key)) {
                setValue(key, value);
            } else if (key.equals("deadband") || key.equals("min_min_set_point") || key.equals("min_max_set_point")) {
                if (getDoubleValue(key) < ((Double)value).doubleValue()) {
                    setValue(key, value);
                }
            } else if (key.equals("max_max_set_point") || key.equals("max_min_set_point")) {
                if (getDoubleValue(key) > ((Double)value).doubleValue()) {
                    setValue(key, value);
                }
            } else if (getDoubleValue(key) != ((Double)value).doubleValue()){
                setValue(key, null);
            }
        } else if (value.getClass().equals(String.class)) {
            // A cleared field reads as null and therefore stays cleared.
            if (!hasField(key))
                setValue(key, value);
            else if (getStringValue(key) == null || !getStringValue(key).equals(value))
                setValue(key, null);
        }
    }

    public void setTemperatureValue(String key, Double temperatureValue) {
        // Converts from the preferred unit to Celsius before storing, and setValue's Double check
        // still applies to the result.
        setValue(key, TempUtil.preferredToCelsius(temperatureValue));
    }

    /**
     * Keys whose base name is not in the table are skipped silently. Parsed values are stored
     * directly, without setValue's class check, and a JSON null is stored as the sentinel.
     */
    public void setValues(JsonObject values) {
        // pre-load class map
        classMap();

        Gson gson = GsonSingle.getInstance();
        Iterator<Map.Entry<String, JsonElement>> i = values.entrySet().iterator();
        while (i.hasNext()) {
            try {
                Map.Entry<String, JsonElement> entry = i.next();

                String key = entry.getKey();
                if (!sClassMap.containsKey(getBaseKey(key)))
                    continue;

                // If parsing fails, for example a JSON string for a Double field, the exception is
                // caught below, the entry is skipped and the previous value is kept.
                Object value = gson.fromJson(entry.getValue(), expectedTypeForField(key));
                mValueHash.put(key, (value == null) ? sEmptyElement : value);
            } catch (Exception e) {
                // values that fail to parse are skipped
            }
        }
    }

    /**
     * Overwrites this state with every entry of newState, with no reconciling. Keys missing from
     * newState keep their current values.
     */
    public void merge(ObjectState newState, @Nullable WinkDevice device) {
        for (int i = 0, size = newState.mValueHash.size(); i < size; i++) {
            Object value = newState.mValueHash.valueAt(i);
            if (value instanceof EmptyElement) {
                // The sentinel is unwrapped because setValue wraps null again. Passing the
                // sentinel itself would go through the type check and be rejected for most fields.
                value = null;
            }

            String key = newState.mValueHash.keyAt(i);
            // With no device every key is copied; with a device only the fields it supports are
            // copied, plus "powered".
            if (device == null || device.supportsField(key) || device == null || key.equals("powered")) {
                // Values pass through setValue, so a value of the wrong class is logged and
                // skipped rather than copied.
                setValue(key, value);
            }
        }
    }

    @Override
    public String toString() {
        return "ObjectState{" +
                "mValueHash=" + mValueHash +
                '}';
    }

    public boolean hasField(String key) {
        // This is true for cleared fields too; the reconcile methods depend on that to tell
        // cleared from never set.
        return mValueHash.containsKey(key);
    }

    public boolean isEmpty() {
        return mValueHash.size() == 0;
    }

    public JsonObject serializeValues() {
        JsonObject root = new JsonObject();
        Gson gson = GsonSingle.getInstance();
        for (int i = 0, size = mValueHash.size(); i < size; i++) {
            Object value = mValueHash.valueAt(i);
            String key = mValueHash.keyAt(i);

            boolean hasAdded = false;
            if (value != null && key != null) {
                // Booleans, Strings, Doubles and Longs are written as JSON primitives, and an
                // ArrayList is converted by Gson into a JSON array.
                if (value instanceof Boolean) {
                    root.addProperty(key, (Boolean)value);
                    hasAdded = true;
                } else if (value instanceof String) {
                    root.addProperty(key, (String)value);
                    hasAdded = true;
                } else if (value instanceof Double) {
                    root.addProperty(key, (Double)value);
                    hasAdded = true;
                } else if (value instanceof Long) {
                    root.addProperty(key,(Long)value);
                    hasAdded = true;
                } else if (value instanceof ArrayList<?>) {
                    root.add(key, gson.toJsonTree(value).getAsJsonArray());
                    hasAdded = true;
                } else if (value instanceof EmptyElement) {
                    // an empty alarm_mode is sent as an empty string instead of null
                    if (key.equals("alarm_mode")) {
                        root.addProperty(key, "");
                    } else {
                        // Gson's JsonObject.add stores JsonNull for a null element, so a cleared
                        // field appears in the output as an explicit null.
                        root.add(key, null);
                    }
                    hasAdded = true;
                }
            }
            // Any other type, such as Integer fields like color_temperature or a
            // UnitConfiguration, is converted by Gson.
            if (hasAdded == false && value != null && key != null) {
                JsonElement subElement = gson.toJsonTree(value);
                root.add(key, subElement);
            } else if (value == null && key != null) {
                root.add(key, null);
            }
        }
        return root;
    }
}
