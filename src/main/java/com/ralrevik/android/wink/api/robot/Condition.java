/*
 * Describes a rule condition: a device, an observed field, an operator and a value, plus optional
 * restriction data. The static factories start from causeForDevice, which fills in the device and
 * field, and then set the comparison. retrieveObject resolves the observed device through the
 * CacheableApiElement cache and keeps it in a transient field.
 */
package com.ralrevik.android.wink.api.robot;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.OmitOnRequest;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.regex.Pattern;

public class Condition extends ApiElement {
    @OmitOnRequest
    public String condition_id;

    @OmitOnRequest
    public Long created_at;
    public Long delay;
    public Long next_at;
    public String observed_object_id;
    public String observed_object_type;

    public String recurrence;

    @OmitOnRequest
    public String robot_id;
    public Condition[] restrictions;
    public String restricted_object_id;
    public String restricted_object_type;
    public String restriction_join;

    /**
     * Filled lazily by retrieveObject; being transient, it holds only the looked-up object, not
     * data about the condition itself.
     */
    public transient ObjectWithState mObject;

    private String observed_field;
    public String operator;
    public String value;

    /**
     * The result has the device id, type and field but no operator or value; callers set those.
     */
    public static Condition causeForDevice(WinkDevice device, String causeField) {
        Condition result = new Condition();
        result.setObservedField(causeField);
        result.observed_object_id = device.getId();
        result.observed_object_type = device.getType();
        return result;
    }

    public static Condition createBooleanCause(WinkDevice device, String causeField, boolean causeValue) {
        Condition result = causeForDevice(device, causeField);
        result.operator = "==";
        // The value is stored as a string, so true becomes "true".
        result.value = String.valueOf(causeValue);
        return result;
    }

    public static Condition createLowBatteryCause(WinkDevice device) {
        // The threshold constant is turned into a decimal string, and the cause fires when battery
        // is at or below it.
        return createThresholdCause(device, "battery", "<=", Double.toString(ObjectState.LOW_BATTERY_ALERT_THRESHOLD));
    }

    public static Condition createThresholdCause(WinkDevice device, String causeField, String operator,String value) {
        Condition result = causeForDevice(device, causeField);
        result.operator = operator;
        result.value = value;
        return result;
    }

    public String getObservedField() {
        return observed_field;
    }



    /**
     * Return the part of the observed field before the first "."
     */
    public String getObservedProperty() {
        if (observed_field != null) {
            // LITERAL makes "." match a real dot instead of any character. "a.b.c" gives "a", and
            // a field without a dot such as "button_on_pressed" comes back whole.
            String[] parts = Pattern.compile(".", Pattern.LITERAL).split(observed_field);
            return parts[0];
        }

        return null;
    }

    public boolean isCompleteDeviceCause() {
        return observed_field != null && observed_object_id != null && observed_object_type != null;
    }

    /**
     * Retrieve the cached object with observed_object_type and observed_object_id, keeping it once found.
     */
    public ObjectWithState retrieveObject() {

        // A result is kept only when the cache returns an ObjectWithState. A miss leaves mObject
        // null, so the next call looks it up again.
        if (mObject == null) {
            CacheableApiElement cacheElement = CacheableApiElement.retrieve(observed_object_type, observed_object_id);
            if (cacheElement != null && cacheElement instanceof ObjectWithState) {
                mObject = (ObjectWithState)cacheElement;
            }
        }

        return mObject;
    }

    public void setObservedField(String observedField) {
        this.observed_field = observedField;
    }


}
