/*
 * Reports a pest-control trap's state, read as a string mode instead of a boolean, and turns it
 * into labels and icons. The static label and stroke helpers recognize "exterminated" and "armed"
 * and treat every other value, including null, as disarmed. The two getActiveIcon overloads read
 * the mode either from the group aggregation or from a single device. Both then go through
 * getMedIconBasedOnState to get the connected or offline medium drawable.
 */
package com.norrefen.common.sensor;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.reading.StringAggregation;
import com.norrefen.common.R;

public class PestControlSensor extends Sensor {

    /**
     * Written each time the device overload of getActiveIcon runs.
     */
    private State mState;

    public static enum State {
        TRIGGERED,
        ARMED,
        DISARMED
    }


    private WinkDevice mDevice;

    public static String getStatusLabel(Context context, String value) {
        if ("exterminated".equals(value)) {
            return context.getString(R.string.pest_control_triggered);
        } else if ("armed".equals(value)) {
            return context.getString(R.string.pest_control_armed);
        } else {
            return context.getString(R.string.pest_control_disarmed);
        }
    }

    public static int getStrokeIconRes(String value) {
        if ("exterminated".equals(value)) {
            return R.drawable.ic_device_mouser_triggered_stroke;
        } else if ("armed".equals(value)) {
            return R.drawable.ic_device_mouser_armed_stroke;
        } else {
            return R.drawable.ic_device_mouser_disarmed_stroke;
        }
    }


    /**
     * Casts mAggregation to StringAggregation, so it expects a string-mode aggregation. An
     * unrecognized or null mode returns the connected disarmed drawable whatever the connection
     * flag says.
     */
    @Override
    public IconOrText getActiveIcon(Context context, boolean connected) {
        String value = ((StringAggregation) mAggregation).getMode();
        if ("exterminated".equals(value)) {
            return new IconOrText(getMedIconBasedOnState(State.TRIGGERED, connected));
        } else if ("disarmed".equals(value)) {
            return new IconOrText(getMedIconBasedOnState(State.DISARMED, connected));
        } else if ("armed".equals(value)) {
            return new IconOrText(getMedIconBasedOnState(State.ARMED, connected));
        } else {
            return new IconOrText(R.drawable.sensors_med_mouser_disarmed);
        }
    }

    /**
     * Reads "pest_control_state" from the device, stores the derived state in mState and picks the
     * icon from it. Unknown values become DISARMED here, so they still follow the connection flag.
     */
    @Override
    public Sensor.IconOrText getActiveIcon(Context context, WinkDevice device, boolean connected) {
        String value = device.getDisplayStringValue(getDisplayKey());
        if ("exterminated".equals(value)) {
            mState = State.TRIGGERED;
        } else if ("armed".equals(value)) {
            mState = State.ARMED;
        } else {
            mState = State.DISARMED;
        }

        return new IconOrText(getMedIconBasedOnState(mState, connected));
    }

    /**
     * The result stays 0 only if no case matches.
     */
    public final int getMedIconBasedOnState(State state, boolean connected) {
        int iconRes = 0;

        switch (state) {
            case TRIGGERED:
                iconRes = connected ? R.drawable.sensors_med_mouser_exterminated : R.drawable.sensors_med_mouser_exterminated_offline;
                break;
            case ARMED:
                iconRes = connected ? R.drawable.sensors_med_mouser_armed : R.drawable.sensors_med_mouser_armed_offline;
                break;
            case DISARMED:
                iconRes = connected ? R.drawable.sensors_med_mouser_disarmed : R.drawable.sensors_med_mouser_disarmed_offline;
                break;
        }
        return iconRes;
    }

    @Override
    public int getDetailUiIconRes(Context context, WinkDevice device) {
        return  R.drawable.ic_device_mouser;
    }

    /**
     * Reads the same key that getDisplayKey returns.
     */
    @Override
    public String getDetailUiStatusLabel(Context context, WinkDevice device) {
        return getStatusLabel(context, device.getDisplayStringValue("pest_control_state"));
    }

    /**
     * getChangedAtKey yields "pest_control_state_changed_at" here, because getValueModifier
     * returns null.
     */
    @Override
    public String getActiveListUiStatusLabel(Context context, WinkDevice device) {
        return device.getDisplayAgoString(context, getChangedAtKey());
    }

    @Override
    public String getActiveMainUILabel(Context context) {
        return getStatusLabel(context, ((StringAggregation) mAggregation).getMode());
    }

    @Override
    public String getTitleLabel(Context context) {
        return context.getString(R.string.pest_control_label);
    }

    @Override
    public String getDisplayKey() {
        return "pest_control_state";
    }

    /**
     * The same small drawable is returned for every value and connection state.
     */
    @Override
    public int getSmallIconRes(boolean value, boolean hasConnection) {
        return R.drawable.sensors_small_mouser_exterminated;
    }

    @Override
    public int getBigIconRes(boolean value, boolean connected) {
        return 0;
    }

    @Override
    public int getMedIconRes(boolean scalarValue, boolean hasConnection) {
        return 0;
    }

}
