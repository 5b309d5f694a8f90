/*
 * Turns a robot Condition (observed object type and id, observed field, operator, value) into
 * display data: a title, a subtitle sentence, a short cause title, an icon and colour resource,
 * plus flags saying whether the cause is enabled, whether it is also an effect, and whether it
 * needs a threshold value. The constructors resolve the device or geofence, then setUpWinkDevice
 * sets the flags and title before createCauseSentence picks text and icons from the observed
 * property. The static factories build default Condition lists per device type, and the range
 * methods turn numeric thresholds into picker option strings and back. All state lives in public
 * mutable fields shared by these methods.
 */
package com.ralrevik.android.wink.core.engine.util;

import android.content.Context;

import androidx.annotation.StringRes;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.pivotpower.Outlet;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Range;
import com.ralrevik.android.wink.core.util.resources.TriggerResources;
import com.norrefen.common.sensor.OpenedSensor;
import com.norrefen.common.sensor.PestControlSensor;
import com.norrefen.common.sensor.Sensor;
import com.norrefen.common.sensor.WaterSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CauseUtil
{

    /**
     * Shared static logger; createCauseSentence, rangeForCause and getDefaultCondition write debug
     * traces through it.
     */
    public static final Logger log = LoggerFactory.getLogger( CauseUtil.class );

    /**
     * Title is the device's automation name (or strip, gang or remote label), or the
     * arriving/leaving text for a geofence; subtitle is the predicate appended after a device name
     * by causeSentence.
     */
    public String mTitle;
    public String mSubtitle;

    /**
     * Drawable id picked by a createCauseSentence branch; it stays 0 when no branch matches or the
     * device could not be resolved.
     */
    public int mIconRes;
    /**
     * Tint for the icon; createRemoteCauseSentence sets it to 0 so the button icon keeps its own
     * colour.
     */
    public int mIconColorRes = R.color.wink_blue;



    /**
     * The condition being described; isSameCause, rangeForCause, getSelectedValueFromRange and
     * selectedValue all read it, so it must be non-null before those are called.
     */
    public Condition mCondition;

    /**
     * Short label for the observed property, such as temperature or lock; for non-canary groups
     * createCauseSentence wraps it in the average or any-sensor format at the end.
     */
    public String mCauseTitle;
    /**
     * Assigned only in setUpWinkDevice after the null check, so it stays null for geofence causes
     * and for devices that were not found in the cache.
     */
    public WinkDevice mDevice;
    /**
     * Context used by every sentence helper and range method; the constructors set it before any
     * helper runs.
     */
    public Context mContext;
    /**
     * Set to true for threshold properties (temperatures, humidity, energy, egg inventory and
     * freshness); isSameCause then ignores operator and value, so any threshold on the same field
     * counts as the same cause.
     */
    public boolean mNeedsAdditionalData = false;

    /**
     * Starts true and is turned off by setUpWinkDevice when the device cannot serve as a trigger
     * for this robot.
     */
    public boolean mIsEnabled = true;

    /**
     * True when the robot also uses this device as one of its effects.
     */
    public boolean mIsEffect = false;


    public Condition getCondition()
    {
        return mCondition;
    }


    /**
     * Generates a simple sentence description of the robot eg:   "Door Sensor detects motion"
     * @param context resources
     * @param robot a robot for which to produce a sentence.
     * @param showInPast if the sentence is showing a past event, use past tense for the sentence
     */
    public static String causeSentence(Context context, Robot robot, boolean showInPast)
    {
        // Only the first cause is described, so the robot must have at least one cause or this
        // index fails.
        Condition cause = robot.causes[0];
        CauseUtil causeUtil = new CauseUtil(context, cause, robot, showInPast);
        // Geofences have no cached device name, so their sentence is the subtitle alone; for
        // geofence causes that subtitle is the location set by createGeofenceSentence.
        if (!"geofence".equals(cause.observed_object_type))
        {
            CacheableApiElement object = WinkDevice.retrieve(cause.observed_object_type, cause.observed_object_id);
            if (object != null)
            {
                // For example, a device named "Door Sensor" with subtitle "opens" gives "Door
                // Sensor opens"; if the object is not in the cache only the subtitle is returned.
                return object.name + " " + causeUtil.mSubtitle;
            }
        }
        return causeUtil.mSubtitle;
    }


    /**
     * Present-tense shortcut for the full constructor.
     */
    public CauseUtil(Context context, Condition cause, Robot robot)
    {
        this(context, cause, robot, false);
    }

    /**
     * Looks the observed device up in the cache by type and id. A null or incomplete cause, or a
     * device that is not cached, leaves every text field null, the icon at 0, enabled true and
     * effect false.
     */
    public CauseUtil(Context context, Condition cause, Robot robot, boolean showInPast)
    {
        mContext = context;
        mCondition = cause;
        // The null check must come first because isCompleteDeviceCause is called on the cause
        // itself.
        if (cause != null && cause.isCompleteDeviceCause()) {
            if (!cause.observed_object_type.equals("geofence"))
            {
                WinkDevice device = WinkDevice.retrieve(cause.observed_object_type, cause.observed_object_id);
                setUpWinkDevice(context, device, robot, showInPast);
            } else
            {
                createGeofenceSentence(context, cause);
            }
        }
    }

    /**
     * Variant for callers that already hold the device, used by the static factories after they
     * copy the device id and type into the condition; it always builds present-tense text and does
     * nothing when device is null.
     */
    public CauseUtil(Context context, Condition cause, WinkDevice device, Robot robot)
    {
        mContext = context;
        mCondition = cause;
        if (cause != null && cause.isCompleteDeviceCause() && device != null) {
            if (!cause.observed_object_type.equals("geofence"))
            {
                setUpWinkDevice(context, device, robot);
            } else
            {
                createGeofenceSentence(context, cause);
            }
        }
    }


    /**
     * Boolean.valueOf is true only for "true" in any case, so "true" shows arriving and any other
     * value, including null, shows leaving; the subtitle stays null if the geofence is not cached,
     * while the icon is always the location icon.
     */
    public final void createGeofenceSentence(Context context, Condition cause)
    {
        WinkGeofence geofence = WinkGeofence.retrieve(cause.observed_object_id);
        mTitle = context.getString(Boolean.valueOf(cause.value) ? R.string.arriving_at : R.string.leaving_from);
        if (geofence != null) {
            mSubtitle = geofence.getLocation();
        }
        mIconRes = R.drawable.ic_location_current;
    }

    /**
     * Present-tense overload; the four-argument constructor uses it.
     */
    public final void setUpWinkDevice(Context context, WinkDevice device, Robot robot)
    {
        setUpWinkDevice(context, device, robot, false);
    }


    /**
     * Sets up a device cause sentence.
     * @param context resources
     * @param device the device subject of the condition
     * @param robot the robot we're describing the cause for
     * @param showInPast if the sentence is showing a past event, use past tense for the sentence
     */
    public final void setUpWinkDevice(Context context, WinkDevice device, Robot robot, boolean showInPast)
    {
        if (device == null)
        {
            // The below blocks are prone to null errors, so let's cautiously return if the device isn't valid yet
            return;
        }

        // mDevice has to be stored before createCauseSentence runs, because several of its
        // branches (opened, pressed, the group post-processing) read mDevice instead of the
        // condition.
        mDevice = device;
        mIsEnabled = true;
        // A device that the same robot also acts on is disabled as a trigger unless it can cause
        // itself or the robot has a delay; this check runs before the capability check so a
        // disabled result here is kept.
        mIsEffect = robot.hasElementAsEffect(device);
        if (mIsEffect && !mDevice.canCauseSelf() && !robot.hasDelay()) {
            mIsEnabled = false;
        }
        // Runs only if the effect rule left the cause enabled: the device must offer remote
        // control or be a garage door, and light bulbs or binary switches whose manufacturer
        // string is "tcp" are always disabled.
        if (mIsEnabled) {
            boolean tcpDevice = (mDevice instanceof LightBulb || mDevice instanceof BinarySwitch) &&
                    "tcp".equals(mDevice.getDeviceManufacturer());
            mIsEnabled = (mDevice.hasRemoteControl(context) || mDevice instanceof GarageDoor) && !tcpDevice;
        }

        // Default title; the Outlet and Button branches below replace it only when their parent
        // strip or gang is found in the cache.
        mTitle = mDevice.getAutomationDisplayName(context);

        if (mDevice instanceof Outlet) {
            Outlet outlet = (Outlet) mDevice;
            CacheableApiElement parentStrip = outlet.getPowerStrip();
            if (parentStrip != null) {
                // For example, a strip named "Desk" and an outlet named "Lamp" give the title
                // "Desk - Lamp".
                mTitle = parentStrip.getName() + " - " + mDevice.getName();
            }
        } else if (mDevice instanceof Button) {
            Button button = (Button) mDevice;
            CacheableApiElement parentGang = Gang.retrieve(button.getGangId());
            if (parentGang != null) {
                // The gang name is followed by the top or bottom button label, chosen by isTop on
                // the button.
                mTitle = parentGang.getName() + " " + context.getString(button.isTop() ?
                        R.string.top_button : R.string.bottom_button);
            }
        }

        // The category is passed on because the opened branch uses it both for the group cause
        // title and for the sensor icon.
        String category = mDevice.getCategory(context);
        createCauseSentence(context, mCondition, showInPast, category);
    }

    public String getSubtitle()
    {
        return mSubtitle;
    }

    public String getTitle()
    {
        return mTitle;
    }


    public void setTitle(String title)
    {
        mTitle = title;
    }



    public void setSubtitle(String subtitle)
    {
        mSubtitle = subtitle;
    }

    public int getIconRes()
    {
        return mIconRes;
    }

    /**
     * Returns 0 after createRemoteCauseSentence, which callers should read as no tint.
     */
    public int getIconColorRes()
    {
        return mIconColorRes;
    }

    public boolean isEffect() {
        return mIsEffect;
    }

    public boolean isEnabled()
    {
        return mIsEnabled;
    }

    public String getCauseTitle()
    {
        return mCauseTitle;
    }


    /**
     * False whenever no device was set up, since instanceof on null is false.
     */
    public boolean isEnergyMonitor()
    {

        return mDevice instanceof Gang && ((Gang)mDevice).isEnergyGateway();
    }

    /**
     * Compares the title with fixed group names exactly as stored; it needs a non-null title, so
     * call it only after setUpWinkDevice or createGeofenceSentence has set one.
     */
    public boolean isGroupSensor()
    {
        return getTitle().equals(".sensors") || getTitle().equals("@sliding_door_sensors")
                || getTitle().equals("@cabinet_sensors") || getTitle().equals("@window_sensors")
                || getTitle().equals("@door_sensors") || getTitle().equals("@drawer_sensors");
    }


    /**
     * Object id, object type and observed field must all match. Operator and value are compared
     * only when this cause has no threshold data and the other condition carries both. For
     * example, with mNeedsAdditionalData true, "temperature < 20" and "temperature > 25" on one
     * thermostat match, while "locked == true" and "locked == false" do not.
     */
    public boolean isSameCause(Condition other)
    {
        return other != null
                && other.observed_object_id != null
                && other.observed_object_id.equals(mCondition.observed_object_id)
                && other.observed_object_type != null
                && other.observed_object_type.equals(mCondition.observed_object_type)
                && other.getObservedField() != null
                && other.getObservedField().equals(mCondition.getObservedField())
                && ( mNeedsAdditionalData || other.operator == null || other.value == null || ( other.operator.equals(mCondition.operator) && other.value.equals(mCondition.value) ) );
    }


    /**
     * Applies the same matching rule to the robot's first cause; a robot with a null or empty
     * causes array never matches.
     */
    public boolean isSameCause(Robot r)
    {
        Condition other = ( r.causes == null || r.causes.length == 0 ? null : r.causes[0] );

        return other != null
                && other.observed_object_id != null
                && other.observed_object_id.equals(mCondition.observed_object_id)
                && other.observed_object_type != null
                && other.observed_object_type.equals(mCondition.observed_object_type)
                && other.getObservedField() != null
                && other.getObservedField().equals(mCondition.getObservedField())
                && ( mNeedsAdditionalData || other.operator == null || other.value == null || ( other.operator.equals(mCondition.operator) && other.value.equals(mCondition.value) ) );
    }


    /**
     * Sets the cause title, subtitle, and icons. The given cause must not be null!
     * @param context for resources
     * @param cause cause to establish based on
     * @param inPast use past tense for the sentence
     * @param currentCategory category of the device
     */
    public void createCauseSentence(Context context, Condition cause, boolean inPast, String currentCategory)
    {

        // Each branch below compares this property with bare names; the if/else chain is first
        // match wins, and a property that matches no branch leaves the subtitle, cause title and
        // icon untouched.
        final String prop = cause.getObservedProperty();
        log.debug(prop);

        // The three temperature properties share one sentence builder; only the cause title
        // differs.
        if (prop.equals("temperature") || prop.equals("freezer_temperature") || prop.equals("refrigerator_temperature"))
        {
            mSubtitle = tempSentence(cause, inPast);

            if (prop.equals("temperature"))
            {
                mCauseTitle = context.getResources().getString(R.string.temperature);

            } else if (prop.equals("freezer_temperature"))
            {
                mCauseTitle = context.getResources().getString(R.string.freezer_temperature);
            } else if (prop.equals("refrigerator_temperature"))
            {
                mCauseTitle = context.getResources().getString(R.string.refrigerator_temperature);
            }
            mIconRes = R.drawable.ic_temperature;
            // Threshold properties set this flag so that isSameCause treats different thresholds
            // on the same field as one cause.
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("humidity"))
        {
            mCauseTitle = context.getResources().getString(R.string.humidity);
            // The humidity label is passed into the sentence as the observed property name.
            mSubtitle = percentageSentence(mCauseTitle, R.string.humidity_sentence, cause, inPast);

            mIconRes = R.drawable.ic_water;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("energy_ratio"))
        {
            mCauseTitle = context.getResources().getString(R.string.energy_ratio);
            mSubtitle = percentageSentence(mCauseTitle, R.string.energy_ratio_sentence, cause, inPast);

            mIconRes = R.drawable.ic_energy_ratio;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("net_power_export"))
        {
            mCauseTitle = context.getResources().getString(R.string.energy_export);
            // Export and import share netEnergySentence and differ only in labels, default
            // sentence and icon.
            mSubtitle = netEnergySentence(mCauseTitle, R.string.energy_export_sentence, cause, inPast);
            mIconRes = R.drawable.ic_energy;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("net_power_import"))
        {
            mCauseTitle = context.getResources().getString(R.string.energy_import);
            mSubtitle = netEnergySentence(mCauseTitle, R.string.energy_import_sentence, cause, inPast);
            mIconRes = R.drawable.ic_power_deficit;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("aux_active"))
        {
            // Fixed present-tense text whatever the value or tense.
            mSubtitle = context.getResources().getString(R.string.aux_mode_activates);
            mIconRes = R.drawable.ic_device_thermostat_stroke;

        }
        else if (prop.equals("position"))
        {
            // The position value must be numeric text, since both helpers parse it with
            // Float.valueOf.
            mSubtitle = positionSentence(cause, inPast);
            mIconRes = positionIcon(cause);
        }
        else if (prop.equals("locked"))
        {
            mCauseTitle = context.getResources().getString(R.string.lock);
            mSubtitle = lockedSentence(cause, inPast);
            mIconRes = lockedIcon(cause);
        }
        else if (prop.equals("alarm_activated"))
        {
            mCauseTitle = context.getString(R.string.settings_alarm);
            mSubtitle = context.getString(R.string.alarm_activated);
            // Alarm icon depends on the observed object type: sirens get the danger icon, anything
            // else the lock icon.
            if (cause.observed_object_type.equals("siren"))
            {
                mIconRes = R.drawable.ic_danger;
            }
            else
            {
                mIconRes = R.drawable.ic_device_locks_stroke;
            }
        }
        else if (prop.equals("activity_detected"))
        {
            // Title and subtitle deliberately share the same user codes label.
            mCauseTitle = context.getString(R.string.user_codes);
            mSubtitle = context.getString(R.string.user_codes);
            mIconRes = R.drawable.ic_device_locks_stroke;

        }
        else if (prop.equals("powered"))
        {
            mSubtitle = poweredSentence(cause, inPast);
            mIconRes = R.drawable.ic_power;
        }
        else if (prop.equals("brightness"))
        {
            mCauseTitle = context.getResources().getString(R.string.light);
            mSubtitle = brightnessSentence(cause, inPast);
            mIconRes = R.drawable.ic_light;
        }
        else if (prop.equals("smoke_detected"))
        {
            mSubtitle = smokeSentence(cause, inPast);
            mIconRes = R.drawable.ic_smokealarm_smoke;
        }
        else if (prop.equals("co_detected"))
        {
            mSubtitle = coSentence(cause, inPast);
            mIconRes = R.drawable.ic_smokealarm_co;
        }
        else if (prop.equals("battery"))
        {
            // The battery sentence ignores the threshold value and tense.
            mSubtitle = batterySentence(cause);
            mIconRes = R.drawable.ic_battery_low;
        }
        else if (prop.equals("loudness") || prop.equals("sound") || prop.equals("noise"))
        {
            mCauseTitle = context.getResources().getString(R.string.sound);
            mSubtitle = soundSentence(cause, inPast);
            mIconRes = R.drawable.ic_sound;
        }
        else if (prop.equals("tamper_detected"))
        {
            mSubtitle = tamperSentence(cause, inPast);
            mIconRes = R.drawable.ic_danger;
        }
        else if (prop.equals("vibration"))
        {
            mSubtitle = vibrationSentence(cause, inPast);
            mCauseTitle = context.getResources().getString(R.string.vibration);

            // Piggy banks get their own move icon; any other device gets the vibration sensor
            // icon.
            if (cause.observed_object_type.equals("piggy_bank"))
            {
                mIconRes = R.drawable.ic_porkfolio_move;
            }
            else
            {
                mIconRes = R.drawable.sensors_small_vibration;
            }
        }
        else if (prop.equals("opened"))
        {
            // This branch reads mDevice, so it relies on setUpWinkDevice having stored a device;
            // for groups the cause title comes from the sensor category.
            if ("group".equals(mDevice.getType())) {
                mCauseTitle = context.getString(Sensor.getStringResForCategory(currentCategory));
            }
            mSubtitle = openedSentence(cause, inPast);
            Boolean opened = Boolean.valueOf(cause.value);
            // Binary switches that report opened, which conditionsForDevice offers only for the
            // shutoff navigation type, get a fixed plumbing icon instead of a category-based
            // sensor icon.
            if (cause.observed_object_type.equals("binary_switch"))
            {
                mIconRes = R.drawable.ic_device_waterplumbng_fill;
            }
            else
            {
                mIconRes = OpenedSensor.getSmallIconRes(currentCategory, opened);
            }
        }
        else if (prop.equals("remaining"))
        {
            // The value is matched against the fuel alert values resource to choose both sentence
            // and icon.
            mSubtitle = remainingSentence(cause);
            mIconRes = remainingIcon(cause);
        }
        else if (prop.equals("motion"))
        {
            // Uses mContext, not the context argument, so mContext must already be set when this
            // public method is called directly.
            mCauseTitle = mContext.getResources().getString(R.string.motion);
            mSubtitle = motionSentence(cause, inPast);
            mIconRes = R.drawable.sensors_small_motion;
        }
        else if (prop.equals("orientation"))
        {
            // The subtitle may be null here, since orientationSentence returns null for any value
            // other than 0.
            mSubtitle = orientationSentence(cause, inPast);
            mIconRes = R.drawable.ic_porkfolio_upturn;
        }
        else if (prop.equals("inventory"))
        {
            mSubtitle = inventorySentence(cause);
            mIconRes = R.drawable.ic_eggminder_low;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("freshness_remaining"))
        {
            mSubtitle = freshnessRemainingSentence(cause);
            mIconRes = R.drawable.ic_eggminder_rotten;
            mNeedsAdditionalData = true;
        }
        else if (prop.equals("refrigerator_left_door_ajar") || prop.equals("refrigerator_right_door_ajar") || prop.equals("refrigerator_door_ajar"))
        {
            // All three refrigerator door variants (left, right, single) share the refrigerator
            // door text.
            mSubtitle = fridgeDoorAjarSentence(cause, false);
            mCauseTitle = context.getResources().getString(R.string.refrigerator_door);
            mIconRes = R.drawable.ic_fridge_door_open;
        }
        else if (prop.equals("freezer_door_ajar"))
        {
            mSubtitle = fridgeDoorAjarSentence(cause, true);
            mCauseTitle = context.getResources().getString(R.string.freezer_door);
            mIconRes = R.drawable.ic_fridge_drawer_open;
        }
        else if (prop.equals("water_filter_remaining"))
        {
            mSubtitle = filterLowSentence(cause);
            mIconRes = R.drawable.ic_fridge_filter;
        }
        else if (prop.equals("pressed"))
        {
            mSubtitle = context.getString(R.string.pressed);
            // Shows the top icon only for a Button whose isTop is true; any other device gets the
            // bottom icon.
            mIconRes = mDevice instanceof Button && ((Button) mDevice).isTop() ?
                    R.drawable.ic_device_tapt_top_stroke : R.drawable.ic_device_tapt_bottom_stroke;
        }
        else if (prop.equals("NW_pressed"))
        {
            // The four corner buttons share the pressed text and differ only in icon.
            mSubtitle = context.getString(R.string.pressed);
            mIconRes = R.drawable.ic_device_spotteruniq_stroke_button_nw;
        }
        else if (prop.equals("NE_pressed"))
        {
            mSubtitle = context.getString(R.string.pressed);
            mIconRes = R.drawable.ic_device_spotteruniq_stroke_button_ne;
        }
        else if (prop.equals("SW_pressed"))
        {
            mSubtitle = context.getString(R.string.pressed);
            mIconRes = R.drawable.ic_device_spotteruniq_stroke_button_sw;
        }
        else if (prop.equals("SE_pressed"))
        {
            mSubtitle = context.getString(R.string.pressed);
            mIconRes = R.drawable.ic_device_spotteruniq_stroke_button_se;
        }
        else if (prop.equals("liquid_detected"))
        {
            mCauseTitle = context.getString(R.string.water);
            mSubtitle = overflowSentence(cause);
            // Icon follows the boolean value, so wet and dry get different icons.
            mIconRes = WaterSensor.getSmallIconRes(Boolean.valueOf(cause.value));
        }
        else if (prop.equals("users_away"))
        {
            mCauseTitle = context.getString(R.string.nest_away);
            mSubtitle = usersAwaySentence(cause);
            mIconRes = R.drawable.ic_device_thermostat_stroke;
        }
        else if ("hub".equals(cause.observed_object_type))
        {
            mIconRes = R.drawable.ic_device_hub_stroke;
            mSubtitle = context.getString(R.string.updated);
        }
        else if(prop.equals("button_pressed"))
        {
            mSubtitle = context.getString(R.string.receives_a_call);
            mIconRes = R.drawable.ic_device_ring_stroke;
        }
        else if (prop.equals("mode") && cause.observed_object_type.equals("group")) {
            Group canary = (Group) cause.retrieveObject();
                    if (canary != null && canary.isCanaryGroup())
                    {
                        mIconRes = R.drawable.ic_device_canary_stroke;
                        mCauseTitle = context.getString((inPast) ?
                                R.string.entered_mode : R.string.enters_mode);
                        if ("away".equals(cause.value))
                        {
                            mSubtitle = context.getString(R.string.away);
                        } else if ("home".equals(cause.value))
                        {
                            mSubtitle = context.getString(R.string.home);
                        } else if ("night".equals(cause.value))
                        {
                            mSubtitle = context.getString(R.string.night);
                        }

                        // Check if the canary is a flex or regular one
                        Camera separateCamera = (Camera) canary.getFirstMember().retrieveObject();
                        if (separateCamera != null && separateCamera.isFlexCanary()) {
                            mIconRes = R.drawable.ic_device_canary_flex_stroke;
                        }
                    }
                }
        else if (prop.equals("private"))
                {
                    // Same canary handling as the mode branch, with privacy on or off picked from
                    // the boolean value.
                    Group canary = (Group) cause.retrieveObject();
                    if (canary != null && canary.isCanaryGroup())
                    {
                        mIconRes = R.drawable.ic_device_canary_stroke;
                        mCauseTitle = context.getString(R.string.location_set_to);
                        mSubtitle = context.getString(Boolean.valueOf(cause.value) ? R.string.privacy_on : R.string.privacy_off);

                        // Check if the canary is a flex or regular one
                        Camera separateCamera = (Camera) canary.getFirstMember().retrieveObject();
                        if (separateCamera != null && separateCamera.isFlexCanary()) {
                            mIconRes = R.drawable.ic_device_canary_flex_stroke;
                        }
                    }
                }
        else if (prop.equals("playback_state"))
                {
                    // Only the playing and paused values produce text; any other value leaves
                    // subtitle and icon unchanged.
                    if ("playing".equals(cause.value)) {
                        mSubtitle = context.getString(R.string.starts_playing);
                        mIconRes = R.drawable.ic_speaker_play_small;
                    } else if ("paused".equals(cause.value)) {
                        mSubtitle = context.getString(R.string.stops_playing);
                        mIconRes = R.drawable.ic_speaker_pause_small;
                    }
                }
        else if (prop.equals("pest_control_state"))
                {
                    // Label and icon for the pest control state value come from PestControlSensor.
                    String value = cause.value;
                    mSubtitle = PestControlSensor.getStatusLabel(context, value);
                    mIconRes = PestControlSensor.getStrokeIconRes(value);
                }
        else if (prop.equals("button_on_pressed"))
                {
                    // The four remote buttons map to fixed indices: on 0, up 1, down 2, off 3.
                    createRemoteCauseSentence(0);
                }
        else if (prop.equals("button_up_pressed"))
                {
                    createRemoteCauseSentence(1);
                }
        else if (prop.equals("button_down_pressed"))
                {
                    createRemoteCauseSentence(2);
                }
        else if (prop.equals("button_off_pressed"))
                {
                    createRemoteCauseSentence(3);
                }
        // Runs after whichever branch matched. For a non-canary group the cause title set above is
        // wrapped in a format string: average for temperature and humidity, any-sensor for
        // everything else. For example, a humidity label becomes the average format filled with
        // that label.
        if (mDevice != null && "group".equals(mDevice.getType())) {
            // if it is a group, and it is not a canary, attempt to display sensor state
            // by default we say "One or more sensors"
            if (!((Group)mDevice).isCanaryGroup()) {
                if (Sets.newHashSet("temperature", "humidity").contains(prop)) {
                    mCauseTitle = String.format(context.getString(R.string.average_format), mCauseTitle);
                } else {
                    mCauseTitle = String.format(context.getString(R.string.any_sensor_format), mCauseTitle);
                }
                // When a Sensor is found for this property and group, its icon replaces the one
                // chosen by the branch, using the boolean value of the condition.
                Sensor sensor = Sensor.getSensor(context, prop, (Group) mDevice);

                if (sensor != null) {
                    mIconRes = sensor.getSmallIconRes(Boolean.valueOf(cause.value), true);
                }
            }
        }
        }


    /**
     * Build a cause sentence for a remote control button.
     * @param buttonNumber the button number to reference in the sentence
     */
    public final void createRemoteCauseSentence(int buttonNumber)
    {
        // The title is the smart button format filled with the index, and the subtitle is that
        // title followed by the literal word "pressed"; this also replaces the device title set by
        // setUpWinkDevice.
        mTitle = String.format(mContext.getString(R.string.smart_button_format), buttonNumber);
        mSubtitle = mTitle + " " + "pressed";
        mIconRes = TriggerResources.getSmallRemoteIconRes(buttonNumber, true);
        mIconColorRes = 0; // use button icon's color
    }


    /**
     * Any value above 0 counts as open, so "0.5" or "1" is open and "0" is closed; the value must
     * be numeric text. Only shades and garage doors have their own icons, and any other type falls
     * back to the power icon.
     */
    public final int positionIcon (Condition cause)
    {
        boolean opened = Float.valueOf(cause.value) > 0.0f;
        String deviceType = cause.observed_object_type;

        if (deviceType.equals("shade"))
        {
            return opened ? R.drawable.ic_blinds_open : R.drawable.ic_blinds_closed;
        }

        if (deviceType.equals("garage_door"))
        {
            return opened ? R.drawable.ic_garage_5 : R.drawable.ic_garage_1;
        }

        // Fallback
        return R.drawable.ic_power;
    }


    /**
     * True after a threshold property has been described; see mNeedsAdditionalData.
     */
    public boolean needsAdditionalData()
    {
        return mNeedsAdditionalData;
    }

    /**
     * This helper and the next three return fixed text and ignore the condition they are given.
     */
    public final String freshnessRemainingSentence(Condition cause)
    {
        return mContext.getString(R.string.almost_expired);
    }

    public final String inventorySentence(Condition cause)
    {
        return mContext.getString(R.string.low_eggs);
    }

    public final String filterLowSentence(Condition cause)
    {
        return mContext.getString(R.string.filter_expiration);
    }

    public final String batterySentence(Condition cause)
    {
        return mContext.getString(R.string.has_low_battery);

    }

    /**
     * Present or past wording only; the condition value is not read.
     */
    public final String coSentence(Condition cause, boolean inPast)
    {
        if (inPast)
        {
            return mContext.getString(R.string.detected_co);
        }
        else
        {
            return mContext.getString(R.string.detects_co);
        }
    }

    /**
     * Boolean.valueOf is true only for "true", so "true" gives the start wording and anything
     * else, including null, gives the stop wording.
     */
    public final String vibrationSentence(Condition cause, boolean inPast)
    {
        boolean vibration = Boolean.valueOf(cause.value);

        if (inPast)
        {
            return vibration ? mContext.getString(R.string.vibration_started) : mContext.getString(R.string.vibration_stopped);
        }
        else
        {
            return vibration ? mContext.getString(R.string.vibration_starts) : mContext.getString(R.string.vibration_stops);
        }
    }

    /**
     * Same tense switch as coSentence, with smoke wording.
     */
    public final String smokeSentence(Condition cause, boolean inPast)
    {
        if (inPast)
        {
            return mContext.getString(R.string.detected_smoke);
        }
        else
        {
            return mContext.getString(R.string.detects_smoke);
        }
    }

    /**
     * Tense switch only; tamper conditions are offered with value true.
     */
    public final String tamperSentence(Condition cause, boolean inPast)
    {
        if (inPast)
        {
            return mContext.getString(R.string.detected_tamper);
        }
        else
        {
            return mContext.getString(R.string.detects_tamper);
        }
    }

    /**
     * Tense switch only; the sound property value is not read.
     */
    public final String soundSentence(Condition cause, boolean inPast)
    {
        if (inPast)
        {
            return mContext.getString(R.string.detected_sound);
        }
        else
        {
            return mContext.getString(R.string.detects_sound);
        }
    }

    /**
     * "true" reads as came on or comes on, any other value as turned off or turns off.
     */
    public final String poweredSentence(Condition cause, boolean inPast)
    {
        boolean powered = Boolean.valueOf(cause.value);
        if (inPast)
        {
            return powered ? mContext.getString(R.string.came_on) : mContext.getString(R.string.turned_off);
        }
        else
        {
            return powered ? mContext.getString(R.string.comes_on) : mContext.getString(R.string.turns_off);
        }
    }

    /**
     * Icon follows the same "true" test as lockedSentence, so the two always agree.
     */
    public final int lockedIcon(Condition cause)
    {
        boolean locked = Boolean.valueOf(cause.value);
        return locked ? R.drawable.ic_lock_closed : R.drawable.ic_lock_open;
    }

    /**
     * "true" gives the locked wording, any other value the unlocked wording.
     */
    public final String lockedSentence(Condition cause, boolean inPast)
    {
        boolean locked = Boolean.valueOf(cause.value);
        if (inPast)
        {
            return locked ? mContext.getString(R.string.locked) : mContext.getString(R.string.unlocked);
        }
        else
        {
            return locked ? mContext.getString(R.string.locks) : mContext.getString(R.string.unlocks);
        }

    }

    /**
     * Same opened and closed wording as positionSentence, but chosen by a boolean value instead of
     * a number.
     */
    public final String openedSentence(Condition cause, boolean inPast)
    {
        boolean opened = Boolean.valueOf(cause.value);
        if (inPast)
        {
            return opened ? mContext.getString(R.string.opened) : mContext.getString(R.string.closed);
        }
        else
        {
            return opened ? mContext.getString(R.string.opens) : mContext.getString(R.string.closes);
        }
    }

    /**
     * isCreatable rejects null and non-numeric text, so those return null before Float.valueOf is
     * reached. Only a value equal to 0, such as the "0.0" built for piggy banks, yields text; any
     * other orientation also returns null.
     */
    public final String orientationSentence(Condition cause, boolean inPast)
    {
        if (!NumberUtils.isCreatable(cause.value))
        {
            return null;
        }
        // an orientation of 0 means the device is upside down
        if (Float.valueOf(cause.value) == 0.0f)
        {
            return mContext.getString(inPast ? R.string.turned_over : R.string.turns_over);
        }
        return null;
    }

    /**
     * Water sentence has no past-tense form; "true" reads as detects, anything else as does not
     * detect.
     */
    public final String overflowSentence(Condition cause)
    {
        boolean overflow = Boolean.valueOf(cause.value);
        return overflow ?
                mContext.getString(R.string.detects_water) : mContext.getString(R.string.does_not_detect_water);
    }

    /**
     * Same rule as positionIcon (numeric value above 0 is open), so the icon and sentence agree.
     */
    public final String positionSentence (Condition cause, boolean inPast)
    {
        boolean opened = Float.valueOf(cause.value) > 0.0f;
        if (inPast)
        {
            return opened ? mContext.getString(R.string.opened) : mContext.getString(R.string.closed);
        }
        else
        {
            return opened ? mContext.getString(R.string.opens) : mContext.getString(R.string.closes);
        }
    }

    /**
     * Brightness is treated as a boolean: "true" reads as came or comes on, anything else as
     * turned off.
     */
    public final String brightnessSentence(Condition cause, boolean inPast)
    {
        boolean brightness = Boolean.valueOf(cause.value);
        if (inPast)
        {
            return brightness ? mContext.getString(R.string.came_on) : mContext.getString(R.string.turned_off);
        }
        else
        {
            return brightness ? mContext.getString(R.string.comes_on) : mContext.getString(R.string.turns_off);
        }
    }

    /**
     * Past-tense strings are lower-cased, present-tense ones are returned as stored.
     */
    public final String motionSentence(Condition cause, boolean inPast)
    {
        boolean motion = Boolean.valueOf(cause.value);
        if (inPast)
        {
            return motion ? mContext.getString(R.string.detected_motion).toLowerCase() : mContext.getString(R.string.detected_motion_stopped).toLowerCase();
        }
        else
        {
            return motion ? mContext.getString(R.string.detects_motion) : mContext.getString(R.string.detects_motion_stopped);
        }
    }


    /**
     * Returns a string describing the door ajar state for the given cause, for the freezer or the refrigerator.
     */
    public final String fridgeDoorAjarSentence(Condition cause, boolean freezer)
    {

        // The outer choice picks freezer or refrigerator, the inner one opens or closes; for
        // example freezer true with value "false" gives the freezer closes string.
        boolean opens = Boolean.valueOf(cause.value);

        int stringResource = freezer ?
                opens ? R.string.freezer_door_opens : R.string.freezer_door_closes :
                opens ? R.string.refrigerator_door_opens : R.string.refrigerator_door_closes;

        return mContext.getString(stringResource);

    }

    public final int remainingIcon(Condition cause)
    {
        // Icons are matched by index to the fuel alert values resource: index 0 gets refuel_3, 1
        // gets refuel_2, 2 gets refuel_1, and an unmatched value also gets refuel_1. A match at an
        // index above 2 would fall outside the three-entry icon array, so that resource array must
        // keep at most three entries.
        String[] values = mContext.getResources().getStringArray(R.array.fuel_alert_values);
        final int[] iconResArray = new int[]{ R.drawable.ic_refuel_3, R.drawable.ic_refuel_2, R.drawable.ic_refuel_1  };
        for (int x =0; x < values.length; x++)
        {
            if (values[x].equals(cause.value))
                return iconResArray[x];
        }
        return iconResArray[2];

    }

    public final String remainingSentence(Condition cause)
    {

        // The options array must run parallel to the values array, since an index found in one is
        // used in the other.
        String[] values = mContext.getResources().getStringArray(R.array.fuel_alert_values);
        String[] strings = mContext.getResources().getStringArray(R.array.fuel_alert_options);

        // When no value matches, the loop ends with bucket equal to values.length, and the check
        // below resets it to the third entry.
        int bucket = 0;
        for (bucket =0; bucket < values.length; bucket++)
        {
            if (values[bucket].equals(cause.value))
                break;
        }
        if (bucket >= values.length)
        {
            bucket = 2;
        }
        return strings[bucket];

    }

    // Humidity, Energy Ratio monitoring
    public final String percentageSentence(String observed_property, @StringRes int defaultResId, Condition cause, boolean inPast)
    {
        String sentence;
        String boundType;
        if (cause.value != null) {
            boundType = (cause.operator.equals(">") || cause.operator.equals(">=")) ?
                    mContext.getString(inPast ? R.string.went_above : R.string.goes_above) :
                    mContext.getString(inPast ? R.string.fell_below : R.string.falls_below);


            Double value = Double.valueOf(cause.value);

            // if value is <= 1, assume the value was normalized, multiply by 100
            if (value <= 1.0) {
                value *= 100;
            }
            // intValue truncates, so "0.456" becomes 45.6 and shows "45%".
            String percentValue = String.format("%d%%", value.intValue());
            sentence = String.format(mContext.getString(R.string.percentage_robot), observed_property, boundType, percentValue);
        }
        else
        {
            sentence = mContext.getString(defaultResId);
        }
        return sentence;
    }

    // Net Energy Import/Export monitoring
    public final String netEnergySentence(String observed_property, @StringRes int defaultResId, Condition cause, boolean inPast)
    {
        String sentence;
        String boundType;
        if (cause.value != null) {
            boundType = (cause.operator.equals(">") || cause.operator.equals(">=")) ?
                    mContext.getString(inPast ? R.string.went_above : R.string.goes_above) :
                    mContext.getString(inPast ? R.string.fell_below : R.string.falls_below);


            // The raw value text is shown with a kW suffix, for example "2.5" becomes "2.5 kW",
            // inside the same template that percentageSentence uses.
            String value = String.format("%s kW", cause.value);
            sentence = String.format(mContext.getString(R.string.percentage_robot), observed_property, boundType, value);
        }
        else
        {
            sentence = mContext.getString(defaultResId);
        }
        return sentence;
    }




    /**
     * Same above/below and null-value rules as percentageSentence; the number is formatted by
     * TempUtil with a unit.
     */
    public final String tempSentence(Condition cause, boolean inPast)
    {
        String sentence;
        String boundType;
        if (cause.value != null) {
            boundType = (cause.operator.equals(">") || cause.operator.equals(">=")) ?
                    mContext.getString(inPast ? R.string.went_above : R.string.goes_above) :
                    mContext.getString(inPast ? R.string.fell_below : R.string.falls_below);


            String temp = TempUtil.formattedTemperatureWithUnit(Double.valueOf(cause.value));
            String fridge = "";
            // Fridge temperatures get a freezer or refrigerator word and a space in front of the
            // shared template.
            if (cause.getObservedProperty().equals("freezer_temperature"))
            {
                fridge =  mContext.getString(R.string.freezer) + " ";
            }
            else if (cause.getObservedProperty().equals("refrigerator_temperature"))
            {
                fridge = mContext.getString(R.string.refrigerator) + " ";
            }
            sentence = fridge + String.format(mContext.getString(R.string.temp_robot), boundType, temp);
        } else {
            sentence = mContext.getString(R.string.temperature_sentence);
        }

        return sentence;
    }

    /**
     * "true" gives the away text and anything else the home text.
     */
    public final String usersAwaySentence(Condition cause)
    {
        boolean awayValue = Boolean.valueOf(cause.value);
        int stringId = awayValue ? R.string.i_am_away : R.string.i_am_home;
        return mContext.getString(stringId);
    }

    /**** Range Methods ****/


    public String[] rangeForCause()
    {
        // Builds the option strings for a threshold picker, or returns null when the property has
        // no range. The order of checks matters: property names are tested before object types.
        log.debug(mCondition.observed_object_type);
        log.debug(mCondition.getObservedField());
        final String fieldProperty = mCondition.getObservedProperty();
        if (fieldProperty.equals("temperature"))
        {
            // The min and max come from the cached object's allowed set points; if the object is
            // not cached, both fall through to the defaults below.
            ObjectWithState object = (ObjectWithState) CacheableApiElement.retrieve(mCondition.observed_object_type, mCondition.observed_object_id);
            Double minTemperature = object == null ?  null : object.getDisplayDoubleValueAllowNull("min_set_point_allowed");
            Double maxTemperature = object == null ? null : object.getDisplayDoubleValueAllowNull("max_set_point_allowed");

            if (minTemperature == null)
            {
              minTemperature = "air_conditioner".equals(mCondition.observed_object_type) || "thermostat".equals(mCondition.observed_object_type) ? 0d : -18d;  // fallback
            }
            if (maxTemperature == null)
            {
               maxTemperature = 48d; // just a cap
            }

            // The bounds go through TempUtil.celsiusToPreferred in rangeByTempMode.
            return rangeByTempMode(minTemperature, maxTemperature);
        } else if (fieldProperty.equals("humidity") || fieldProperty.equals("energy_ratio"))
        {
            // 0 to 100% by default (ratio should be within these values)
            return rangeByPercentage(0, 100);
        } else if (fieldProperty.equals("net_power_export") || fieldProperty.equals("net_power_import")) {
            // This range ignores the device and always spans 0 to 10 kW.
            return rangeForNetEnergy();
        }
        else if ( mCondition.observed_object_type.equals("eggtray"))
        {
            // Inventory options are plain counts; freshness options carry a "d" suffix, such as
            // "3d", which selectedValue turns into seconds.
            if (fieldProperty.equals("inventory"))
            {
                Collection<String> list = Range.ofFormattedInt(0, 12, "%d");
                return list.toArray(new String[list.size()]);
            } else if (fieldProperty.equals("freshness_remaining"))
            {
               Collection<String> list = Range.ofFormattedInt(0, 12, "%dd");
               return list.toArray(new String[list.size()]);
            }
        }
        else if ( mCondition.observed_object_type.equals("propane_tank"))
        {
            // The raw alert values are offered directly, so the option at each index is also the
            // value stored for it.
            return mContext.getResources().getStringArray(R.array.fuel_alert_values);
        }
        else if ( mCondition.observed_object_type.equals("water_heater"))
        {
            // If the heater is not cached, this falls through to the null return at the end.
            ObjectWithState heater = WaterHeater.retrieve(mCondition.observed_object_id);
            if (heater != null)
            {
               return rangeByTempMode(heater.getDisplayDoubleValueAllowNull("min_set_point_allowed"), heater.getDisplayDoubleValueAllowNull("max_set_point_allowed"));
            }
        }
        else if ( mCondition.observed_object_type.equals("refrigerator"))
        {
            Fridge fridge = Fridge.retrieve(mCondition.observed_object_id);
            // A fridge that is not cached has no range.
            if (fridge == null)
            {
                return null;
            }
            if (fieldProperty.equals("refrigerator_temperature"))
            {
                return rangeByTempMode(fridge.getMinFridgeTemp(), fridge.getMaxFridgeTemp());
            } else if (fieldProperty.equals("freezer_temperature"))
            {
                return rangeByTempMode(fridge.getMinFreezerTemp(), fridge.getMaxFreezerTemp());
            }


        }
        // Reached for unknown properties, for egg tray fields other than the two above, and for
        // heaters that were not found.
        return null;
    }


    // Humidity, Energy Ratio monitoring
    public String[] rangeByPercentage(int min, int max)
    {
        // Options are formatted with "%d%%", so 45 becomes "45%".
        Collection<String> options = Range.ofFormattedInt(min, max, "%d%%");
        return options.toArray(new String[options.size()]);
    }

    // Net Energy Monitoring
    public final String[] rangeForNetEnergy()
    {
        // The loop runs from 0 to 10 in steps of 0.5, giving 21 options, with no drift since 0.5
        // is exact in binary. "%4.1f" pads to width four, so 2.5 becomes " 2.5 kW" and 10 becomes
        // "10.0 kW".
        ArrayList<String> options = new ArrayList<String>(20);
        for (double i = 0; i <= 10; i += 0.5)
        {
            String s = String.format("%4.1f kW", i);
            options.add(s);
        }
        return options.toArray(new String[options.size()]);
    }

    public String[] rangeByTempMode(Double min, Double max)
    {
        // Both bounds are converted and then truncated by the int cast, so a converted 4.9 becomes
        // 4, and the options use TempUtil's format pattern.
        Collection<String> options = Range.ofFormattedInt((int) TempUtil.celsiusToPreferred(min).doubleValue(), (int) TempUtil.celsiusToPreferred(max).doubleValue(), TempUtil.format());
        return options.toArray(new String[options.size()]);
    }

    /**
     * The reverse of the range builders: it finds the option string whose number equals the stored
     * value and returns null when none matches. Options are parsed by removing a fixed-length unit
     * suffix.
     */
    public String getSelectedValueFromRange(double value, String[] options)
    {
        final String fieldProperty = mCondition.getObservedProperty();
        if (fieldProperty.equals("humidity") || fieldProperty.equals("energy_ratio"))
        {
            for (String option : options)
            {
                // Removes the one-character "%" suffix, so "45%" compares as 45; an exact double
                // comparison is used, so only whole percentages can match.
                if (Double.valueOf(option.substring(0, option.length() - 1)).doubleValue() == value)
                    return option;
            }
        }
        if (fieldProperty.equals("net_power_export") || fieldProperty.equals("net_power_import"))
        {
            for (String option : options)
            {
                // Removes the last two characters: " 2.5 kW" becomes " 2.5 ", and Double.valueOf
                // ignores the surrounding spaces, so it compares as 2.5.
                if (Double.valueOf(option.substring(0, option.length() - 2)).doubleValue() == value)
                    return option;
            }
        }
        if (fieldProperty.equals("temperature") || "refrigerator_temperature".equals(fieldProperty) || "freezer_temperature".equals(fieldProperty))
        {
            // The stored value is converted to the preferred unit and rounded before comparison;
            // the options are assumed to end in a two-character unit suffix.
            double preferred = Math.round(TempUtil.celsiusToPreferred(value).doubleValue());
            for (String option : options)
            {
                if (Double.valueOf(option.substring(0, option.length() - 2)).doubleValue() == preferred)
                    return option;
            }
        }
        if ("eggtray".equals(mCondition.observed_object_type))
        {
            if ("inventory".equals(fieldProperty))
            {
                // Inventory returns the value as text instead of searching the options, so 3
                // becomes "3.0".
                return String.valueOf(value);
            }
            if ("freshness_remaining".equals(fieldProperty))
            {
                for (String option : options)
                {
                    // options are in days, the value is in seconds
                    if (Integer.parseInt(option.substring(0, option.length() - 1)) * 86400 == value)
                        return option;
                }
            }
        }
        if ("propane_tank".equals(mCondition.observed_object_type))
        {
            String[] values = mContext.getResources().getStringArray(R.array.fuel_alert_values);
            int index = 0;
            // Looks for the stored value among the alert values and returns the option at the same
            // index, so options must be the parallel array returned by rangeForCause.
            while (index < values.length && value != Double.valueOf(values[index]).doubleValue())
            {
                index++;
            }
            return index < values.length ? options[index] : null;
        }
        return null;
    }

    /**
     * Turns the option at a picker position back into the number stored in the condition. A
     * position past the end of options returns 0, and so does any property not handled below.
     */
    public double selectedValue(String[] options, int position)
    {
        double value = 0;
        if (options.length > position)
        {
            String option = options[position];
            final String fieldProperty = mCondition.getObservedProperty();
            if (fieldProperty.equals("humidity"))
            {
                // Gives the whole-number percentage, so "45%" becomes 45, not 0.45.
                value = Double.valueOf(option.substring(0, option.length() - 1));
            } else if (fieldProperty.equals("energy_ratio"))
            {
                value = Double.valueOf(option.substring(0, option.length() - 1));
            } else if (fieldProperty.equals("net_power_export") || fieldProperty.equals("net_power_import"))
            {
                // Removing the two-character unit leaves trailing space, for example " 2.5 kW"
                // becomes " 2.5 ", which Double.valueOf still parses as 2.5.
                value = Double.valueOf(option.substring(0, option.length() - 2));
            }
            else if (fieldProperty.equals("temperature") || "refrigerator_temperature".equals(fieldProperty) || "freezer_temperature".equals(fieldProperty))
            {
                // Converts the chosen preferred-unit number back with TempUtil.preferredToCelsius,
                // the reverse of the conversion used to build the range.
                value = TempUtil.preferredToCelsius(Double.valueOf(option.substring(0, option.length() - 2)));
            } else if ("eggtray".equals(mCondition.observed_object_type))
            {
                if ("inventory".equals(fieldProperty))
                {
                    value = Double.parseDouble(option);
                }
                else if ("freshness_remaining".equals(fieldProperty))
                {
                    // Days are converted to seconds: "3d" becomes 3 × 24 × 3600 = 259200.
                    value =  Integer.parseInt(option.substring(0, option.length() - 1)) * 24 * 3600;

                }
            }
            else if ("propane_tank".equals(mCondition.observed_object_type))
            {
                // Reads the value from the alert values resource by position, ignoring the option
                // string.
                value = Double.valueOf(mContext.getResources().getStringArray(R.array.fuel_alert_values)[position]);

            }
        }


        return value;
    }



    /**
     * Wraps the device's default conditions, keeping only the first condition for each observed
     * field; for example, from the opened == true and opened == false pair only the true one is
     * kept. Each kept condition is given the device's id and type before being described.
     */
    public static List<CauseUtil> getDefaultCausesForDevice(Context context, WinkDevice device, Robot robot)
    {
        List<CauseUtil> results = new ArrayList<CauseUtil>();
        List<String> properties = new ArrayList<String>();
        for (Condition cause : conditionsForDevice(context, device))
        {
            if (!properties.contains(cause.getObservedField())) {
                cause.observed_object_id = device.getId();
                cause.observed_object_type = device.getType();
                CauseUtil causeUtil = new CauseUtil(context, cause, device, robot);
                results.add(causeUtil);
                properties.add(cause.getObservedField());
            }
        }
        return results;
    }

    /**
     * Unlike the default list, this keeps every condition whose observed property equals that of
     * the given condition, so both values of a boolean pair are returned.
     */
    public static List<CauseUtil> getCausesByTypeForDevice(Context context, WinkDevice device, Condition type, Robot robot)
    {
        List<Condition> causes = conditionsForDevice(context, device);
        List<CauseUtil> results = new ArrayList<CauseUtil>();
        for (Condition cause : causes)
        {
            if (type.getObservedProperty().equals(cause.getObservedProperty()))
            {
                cause.observed_object_id = device.getId();
                cause.observed_object_type = device.getType();
                CauseUtil causeUtil = new CauseUtil(context, cause, device, robot);
                results.add(causeUtil);
            }
        }
        return results;
    }

    /**
     * Always offers exactly two causes, refrigerator door ajar and freezer door ajar, both with
     * value true, whatever the device type.
     */
    public static List<CauseUtil> getCausesForNote(Context context, WinkDevice device, Robot robot)
    {
        List<Condition> causes = new ArrayList<Condition>();
        causes.addAll(causeForBooleanType("refrigerator_door_ajar", true));
        causes.addAll(causeForBooleanType("freezer_door_ajar", true));

        List<CauseUtil> results = new ArrayList<CauseUtil>();

        for (Condition cause : causes)
        {
            cause.observed_object_id = device.getId();
            cause.observed_object_type = device.getType();
            CauseUtil causeUtil = new CauseUtil(context, cause, device, robot);
            results.add(causeUtil);
        }
        return results;
    }

    /**
     * Returns a fresh default condition whose observed field equals the argument exactly, or null
     * when there is none. Each call rebuilds the list, so changes made to the returned condition
     * do not affect other calls.
     */
    public static Condition getDefaultCondition(Context context, WinkDevice device, String observed_field)
    {

        for (Condition cause : conditionsForDevice(context, device))
        {
          log.debug("trying to match: " + observed_field + "  iterating conditions: " + GsonSingle.getInstance().toJson(cause));
            if (observed_field.equals(cause.getObservedField()))
            {log.debug("found a match!");
                cause.observed_object_id = device.getId();
                cause.observed_object_type = device.getType();
                String prop = cause.getObservedProperty();


                log.debug("ObservedProperty" + prop);
                // We will populate the current values for these:
                //  Temperature, Humidity, Net Gateway energy, Net Gateway energy ratios
                if ("temperature".equals(prop) || "humidity".equals(prop) || "energy_ratio".equals(prop) || "net_power_export".equals(prop) || "net_power_import".equals(prop)) {

                    Double currentValue = device.getDisplayDoubleValueAllowNull(prop);
                    if (currentValue != null)
                    {
                        cause.value = String.valueOf(currentValue);
                        cause.operator = "<";
                    }


                }


                return cause;
            }
        }
        return null;
    }

    /**
     * Single-condition overload with no field modifier.
     */
    public static List<Condition> causeForBooleanType(String prefix, boolean isOpenCause)
    {
        return causeForBooleanType(prefix, isOpenCause, null);
    }

    /**
     * Three mode conditions (away, home, night) followed by privacy true and privacy false;
     * createCauseSentence expects exactly these mode values.
     */
    public static List<Condition> causesForCanary()
    {
        List<Condition> causes = new ArrayList<Condition>();
        for (String mode : new String[]{"away", "home", "night"}) {
            Condition modeCause = new Condition();
            modeCause.setObservedField("mode");
            modeCause.operator = "==";
            modeCause.value = mode;
            causes.add(modeCause);
        }
        causes.addAll(causesForBooleanType("private"));
        return causes;
    }

    /**
     * Uses "1" and "0" so that the numeric greater-than-zero test in positionSentence and
     * positionIcon sees open and closed.
     */
    public static List<Condition> causesForBinaryPosition(String prefix)
    {
        Condition opensCond = new Condition();
        opensCond.setObservedField(prefix);
        opensCond.operator = "==";
        opensCond.value = "1";

        Condition closesCondition = new Condition();
        closesCondition.setObservedField(prefix);
        closesCondition.operator = "==";
        closesCondition.value = "0";

        return Arrays.asList(opensCond, closesCondition);
    }

    /**
     * The modifier is appended straight to the field, so "opened" with ".or" becomes "opened.or".
     * The result is a one-element fixed-size list from Arrays.asList, which callers copy with
     * addAll.
     */
    public static List<Condition> causeForBooleanType(String prefix, boolean isOpenCause, String modifier)
    {
        Condition opensCond = new Condition();
        opensCond.setObservedField(modifier != null ? prefix + modifier : prefix);
        opensCond.operator = "==";
        opensCond.value = Boolean.toString(isOpenCause);

        return Arrays.asList(opensCond);
    }

    /**
     * True condition first, then false; getDefaultCausesForDevice relies on this order when it
     * keeps the first one per field.
     */
    public static List<Condition> causesForBooleanType(String prefix)
    {
        List<Condition> list = new ArrayList<Condition>();
        list.addAll(causeForBooleanType(prefix, true));
        list.addAll(causeForBooleanType(prefix, false));
        return list;
    }

    /**
     * The true condition gets the ".or" field suffix and the false condition gets ".and", for
     * example "motion.or == true" and "motion.and == false".
     */
    public static List<Condition> causesForBooleanTypeForGroup(String prefix)
    {
        List<Condition> list = new ArrayList<Condition>();
        list.addAll(causeForBooleanType(prefix, true, ".or"));
        list.addAll(causeForBooleanType(prefix, false, ".and"));
        return list;
    }

    /**
     * Unlike the other builders, this sets the object id and the fixed type "button" itself.
     */
    public static List<Condition> causesForButtonType(String observedObjectId, String field, boolean pressed)
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition buttonCause = new Condition();
        buttonCause.observed_object_id = observedObjectId;
        buttonCause.observed_object_type = "button";
        buttonCause.setObservedField(field);
        buttonCause.operator = "==";
        buttonCause.value = Boolean.toString(pressed);
        causes.add(buttonCause);
        return causes;
    }


    /**
     * Order of the fridge causes: door ajar pairs, then filter, then the two temperature
     * thresholds.
     */
    public static List<Condition> causesForFridge()
    {
        List<Condition> causes = new ArrayList<Condition>();
        causes.addAll(causesForBooleanType("refrigerator_door_ajar"));

        causes.addAll(causesForBooleanType("freezer_door_ajar"));

        causes.addAll(causesForFilterRemaining());

        causes.addAll(causesForClimate("refrigerator_temperature"));
        causes.addAll(causesForClimate("freezer_temperature"));

        return causes;
    }

    /**
     * Cameras that support motion stopped get both motion values, others only motion true.
     * Loudness is offered only for the listed camera models, and battery only for Ring.
     */
    public static List<Condition> causesForCamera(Camera camera) {

        List<Condition> causes = new ArrayList<Condition>();

        if (camera.supportsMotionStoppedTrigger()) {
            causes.addAll(causesForBooleanType("motion"));
        } else {
            causes.addAll(causeForBooleanType("motion", true));
        }

        if (camera.isDropcam() || camera.isArloQ() || camera.isArloProCam()) {
            causes.addAll(causeForBooleanType("loudness", true));
        }
        else if (camera.isRing())
        {
            causes.addAll(CauseUtil.causesForBattery());
        }
        return causes;
    }

    /**
     * Chooses the default conditions by device type string, falling back to a new empty list for a
     * null device or any unmatched type. Several branches return fixed-size lists from
     * Arrays.asList, so callers must not add to the result.
     */
    public static List<Condition> conditionsForDevice(Context context, WinkDevice device)
    {



        if (device != null)
        {
            String type = device.getType();
            if ( type.equals("air_conditioner") )
            {
                return causesForClimate("temperature");
            }
            else if ( type.equals("thermostat") )
            {
                // only allow certain properties
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causesForClimate("temperature"));
                // Thermostats always offer temperature; humidity, away and aux mode are added only
                // when the device supports them or the manufacturer is "nest".
                if (device.supportsField("humidity")) {
                    causes.addAll(causesForClimate("humidity"));
                }

                if ("nest".equals(device.getDeviceManufacturer()))
                {
                    causes.addAll(causesForBooleanType("users_away"));
                }

                if (device.supportsField("aux_active")) {
                    causes.addAll(CauseUtil.causesForAuxActive());
                }
                return causes;
            }
            else if (type.equals("remote"))
            {
                List<Condition> causes = new ArrayList<Condition>();
                // The four button conditions map to the remote indices chosen in
                // createCauseSentence.
                causes.addAll(causeForBooleanType("button_on_pressed", true));
                causes.addAll(causeForBooleanType("button_up_pressed", true));
                causes.addAll(causeForBooleanType("button_down_pressed", true));
                causes.addAll(causeForBooleanType("button_off_pressed", true));
                return causes;
            }
            else if ( type.equals("water_heater") )
            {
                return causesForClimate("temperature");
            }

            else if ( type.equals("lock") )
            {
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causesForBooleanType("locked"));
                // Alarm activation needs capabilities with key codes, a user who owns the device's
                // hub, and an alarm_activated field; battery needs only the battery field.
                if (device.getCapabilities() != null && device.getCapabilities().key_codes && device.userIsHubOwner(device.hub_id) && device.getCapabilities().hasField("alarm_activated"))
                {
                    causes.addAll(causeForBooleanType("alarm_activated", true));
                }
                if ( (device.getCapabilities() != null && device.getCapabilities().hasField("battery")) )
                {
                    causes.addAll(CauseUtil.causesForBattery());
                }
                return causes;

            }
            else if ( type.equals("siren") )
            {
                return causeForBooleanType("alarm_activated", true);
            }

            else if ( type.equals("shade") || type.equals("garage_door"))
            {
                return causesForBinaryPosition("position");
            }

            else if ( type.equals("sensor_pod"))
            {
                // Each supported field adds its conditions in this fixed order, which sets list
                // order and which condition getDefaultCausesForDevice keeps first.
                List<Condition> causes = new ArrayList<Condition>();
                if (device.supportsField("temperature")) {
                    causes.addAll(causesForClimate("temperature"));
                }
                if (device.supportsField("humidity")) {
                    causes.addAll(causesForClimate("humidity"));
                }
                if (device.supportsField("vibration")) {
                    causes.addAll(causesForBooleanType("vibration"));
                }
                if (device.supportsField("brightness")) {
                    causes.addAll(causesForBooleanType("brightness"));
                }

                if (device.supportsField("loudness")) {
                    causes.addAll(causeForBooleanType("loudness", true));
                }
                if (device.supportsField("opened")) {
                    causes.addAll(causesForBooleanType("opened"));
                }
                if (device.supportsField("liquid_detected")) {
                    causes.addAll(causesForBooleanType("liquid_detected"));
                }
                if (device.supportsField("locked")) {
                    causes.addAll(causesForBooleanType("locked"));
                }
                if (device.supportsField("motion")) {
                    causes.addAll(causesForBooleanType("motion"));
                }
                if (device.supportsField("NW_pressed")) {
                    causes.addAll(causesForBooleanType("NW_pressed"));
                }
                if (device.supportsField("NE_pressed")) {
                    causes.addAll(causesForBooleanType("NE_pressed"));
                }
                if (device.supportsField("SW_pressed")) {
                    causes.addAll(causesForBooleanType("SW_pressed"));
                }
                if (device.supportsField("SE_pressed")) {
                    causes.addAll(causesForBooleanType("SE_pressed"));
                }
                if (device.supportsField("battery")) {
                    causes.addAll(causesForBattery());
                }
                if (device.supportsField("tamper_detected")) {
                    causes.addAll(causeForBooleanType("tamper_detected", true));
                }

                return causes;

            }

            else if (device instanceof Gang && ((Gang)device).isEnergyGateway())
            {
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causesForNetEnergy("net_power_export"));
                causes.addAll(causesForNetEnergy("net_power_import"));
                return causes;
            }

            else if ( type.equals("light_bulb") )
            {
                return causesForBooleanType("powered");
            }
            else if ( type.equals("propane_tank") )
            {
                return causesForRemaining(context);
            }
            else if( type.equals("smoke_detector"))
            {
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causesForSmoke());
                causes.addAll(CauseUtil.causesForBattery());
                return causes;
            } else if( type.equals("camera")) {

                Camera camera = (Camera) device;
                return causesForCamera(camera);
            }
            else if ( type.equals("binary_switch"))
            {
                List<Condition> causes = new ArrayList<Condition>();
                // this is a switch that will open a valve:
                if ("shutoff_value".equals(device.getNavigationType()))
                {
                    causes.addAll(causesForBooleanType("opened"));
                    causes.addAll(causesForBattery());
                }
                else
                {
                    causes.addAll(causesForBooleanType("powered"));
                }
                return causes;
            }
            else if (type.equals("group"))
            {
                List<Condition> causes = new ArrayList<Condition>();

                // We offer up "ANY" as the secondary options for each of the sensors


                Group group = (Group) device;
                // Canary groups get mode and privacy causes; any other group builds its list from
                // the sensor categories stored for its name.
                if (group.isCanaryGroup())
                {
                    causes = causesForCanary();
                }
                else
                {
                    // Looks up the category list by the group's name; the loop needs a non-null
                    // list, so the name must be a key of getSupportedCategories.
                    List<String> possibleSensorTypes = FieldType.getSupportedCategories().get(device.getName());
                    for (String categorySensor : possibleSensorTypes)
                    {
                        if ("temperature".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForClimate("temperature", ".average"));
                        }
                        else if ("humidity".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForClimate("humidity", ".average"));
                        }
                        else if ("brightness".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForBooleanTypeForGroup("brightness"));
                        }

                        else if ("loudness".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causeForBooleanType("loudness", true, ".or"));
                        }
                        else if ("vibration".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForBooleanTypeForGroup("vibration"));
                        }
                        else if ("motion".equals(categorySensor))
                        {
                            // Motion groups get both values only when stopped triggers are
                            // allowed; otherwise only the ".or" true condition is offered.
                            if (group.shouldAllowMotionStoppedTrigger()) {
                                causes.addAll(CauseUtil.causesForBooleanTypeForGroup("motion"));
                            } else {
                                causes.addAll(CauseUtil.causeForBooleanType("motion", true, ".or"));
                            }
                        }
                        else if ("liquid_detected".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForBooleanTypeForGroup("liquid_detected"));
                        }
                        else if ("opened".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForBooleanTypeForGroup("opened"));
                        }
                        else if ("locked".equals(categorySensor))
                        {
                            causes.addAll(CauseUtil.causesForBooleanTypeForGroup("locked"));
                        }
                    }
                }
                return causes;
            }

            else if (type.equals("piggy_bank"))
            {
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causeForBooleanType("vibration", true));
                Condition upsideDown = new Condition();
                upsideDown.setObservedField("orientation");
                upsideDown.operator = "==";
                // The "0.0" value is what orientationSentence treats as turned over.
                upsideDown.value = "0.0";
                causes.add(upsideDown);
                causes.addAll(CauseUtil.causesForBattery());
                return causes;
            }
            else if (type.equals("eggtray"))
            {
                return causesForEggtray();
            }
            else if (type.equals("outlet"))
            {
                return causesForBooleanType("powered");
            }
            else if (type.equals("speaker"))
            {
                return causesForSpeaker();
            }
            else if(type.equals("refrigerator"))
            {
                return causesForFridge();
            }
            else if(type.equals("button"))
            {
                return causeForBooleanType("pressed", true);
            }
            else if(type.equals("fan"))
            {
                return causesForBooleanType("powered");
            }
            else if(type.equals("door_bell"))
            {
                List<Condition> causes = new ArrayList<Condition>();
                causes.addAll(causeForBooleanType("motion", true));
                causes.addAll(causeForBooleanType("button_pressed", true));
                causes.addAll(causesForBattery());
                return causes;
            }
            else if(type.equals("device") && Device.MOUSER_UPC[0].equals(device.upc_code))
            {
                // mouser
                return causesForPestControl();
            }
        }

        return new ArrayList<Condition>();
    }


    /**
     * Battery is low when below the 0.2 threshold; batterySentence shows fixed text and does not
     * display this number.
     */
    public static List<Condition> causesForBattery()
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition batteryCause = new Condition();
        batteryCause.setObservedField("battery");
        batteryCause.operator = "<";
        batteryCause.value = "0.2";
        causes.add(batteryCause);

        return causes;
    }

    /**
     * One condition for each pest control state, in the order exterminated, disarmed, armed, then
     * the battery condition.
     */
    public static List<Condition> causesForPestControl()
    {
        List<Condition> causes = new ArrayList<Condition>();
        for (String s : new String[]{ "exterminated", "disarmed", "armed" })
        {
            Condition stateCause = new Condition();
            stateCause.setObservedField("pest_control_state");
            stateCause.operator = "==";
            stateCause.value = s;
            causes.add(stateCause);
        }
        causes.addAll(CauseUtil.causesForBattery());
        return causes;
    }

    /**
     * Only the field is set, so netEnergySentence shows its default text until getDefaultCondition
     * fills in a value and operator.
     */
    public static List<Condition> causesForNetEnergy(String field)
    {
        Condition cause = new Condition();
        cause.setObservedField(field);

        return Arrays.asList(cause);
    }

    /**
     * Default egg thresholds: fewer than 3 eggs, and freshness below 259200 seconds, then battery.
     */
    public static List<Condition> causesForEggtray()
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition inventoryCause = new Condition();
        inventoryCause.setObservedField("inventory");
        inventoryCause.operator = "<";
        inventoryCause.value = String.valueOf(3);
        causes.add(inventoryCause);

        Condition freshnessCause = new Condition();
        freshnessCause.setObservedField("freshness_remaining");
        freshnessCause.operator = "<";
        freshnessCause.value = String.valueOf(259200);  // 3 days of seconds = 3*24*60*60 seconds
        causes.add(freshnessCause);
        causes.addAll(causesForBattery());

        return causes;
    }

    /**
     * A single condition that matches when aux mode turns on.
     */
    public static List<Condition> causesForAuxActive()
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition auxCause = new Condition();
        auxCause.setObservedField("aux_active");
        auxCause.operator = "==";
        auxCause.value = "true";
        causes.add(auxCause);
        return causes;
    }

    /**
     * Overload with no field modifier.
     */
    public static List<Condition> causesForClimate(String observedProperty)
    {
        return causesForClimate(observedProperty, null);
    }

    /**
     * Operator and value are left null, so tempSentence and percentageSentence show their default
     * text; group callers pass ".average", which gives fields such as "temperature.average".
     */
    public static List<Condition> causesForClimate(String observedProperty, String modifier)
    {
        Condition csCondition = new Condition();
        csCondition.setObservedField(modifier != null ? observedProperty + modifier : observedProperty);
        return Arrays.asList(csCondition);
    }

    /**
     * Playing and paused are the only two values that the playback_state branch of
     * createCauseSentence turns into text.
     */
    public static List<Condition> causesForSpeaker()
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition speakerCause = new Condition();
        speakerCause.setObservedField("playback_state");
        speakerCause.operator = "==";
        speakerCause.value = "playing";
        causes.add(speakerCause);

        Condition pauseCause = new Condition();
        pauseCause.setObservedField("playback_state");
        pauseCause.operator = "==";
        pauseCause.value = "paused";
        causes.add(pauseCause);

        return causes;
    }

    /**
     * Smoke and CO are offered only as detected (true) causes.
     */
    public static List<Condition> causesForSmoke()
    {
        List<Condition> causes = new ArrayList<Condition>();
        causes.addAll(causeForBooleanType("smoke_detected", true));
        causes.addAll(causeForBooleanType("co_detected", true));
        return causes;
    }

    /**
     * One "<" condition per fuel alert value, in resource order, so the conditions line up with
     * the option indices used by remainingSentence and remainingIcon.
     */
    public static List<Condition> causesForRemaining(Context context)
    {
        List<Condition> causes = new ArrayList<Condition>();
        for (String value : context.getResources().getStringArray(R.array.fuel_alert_values)) {
            Condition remaining = new Condition();
            remaining.setObservedField("remaining");
            remaining.operator = "<";
            remaining.value = value;
            causes.add(remaining);
        }
        return causes;
    }

    /**
     * Filter remaining below 0.2; filterLowSentence shows fixed text and does not display the
     * threshold.
     */
    public static List<Condition> causesForFilterRemaining()
    {
        List<Condition> causes = new ArrayList<Condition>();
        Condition filterCause = new Condition();
        filterCause.setObservedField("water_filter_remaining");
        filterCause.operator = "<";
        filterCause.value = "0.2";
        causes.add(filterCause);
        return causes;
    }
}
