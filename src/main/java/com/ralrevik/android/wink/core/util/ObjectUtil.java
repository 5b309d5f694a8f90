/*
 * Works out display resources (singular and plural names, stroke, fill and display icons) and
 * cause/effect flags for automation objects, either from a bare type string or from a Member that
 * points at a cached object. The two main constructors fill the public fields, and
 * getRobotEffectList builds one instance per notification or scene member of a robot's effects.
 * The static helpers mostly pass type strings to DeviceType. effectString reads a member's
 * desired_state field by field and joins the matching localized labels into a single summary line.
 * The remaining helpers pick a product name, a lock background or a sensor pod stroke icon from
 * manufacturer, model and capability data.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.api.util.ApiUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.resources.ThermostatUtil;
import com.norrefen.common.DeviceType;
import com.norrefen.common.sensor.OpenedSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Value holder filled by one of the constructors. Every resource id stays 0, both flags stay false
 * and the references stay null whenever a constructor returns early.
 */
public class ObjectUtil {
    /**
     * Drawable and string resource ids; 0 means the constructor never assigned them.
     */
    public int strokeIconRes;
    public int fillIconRes;
    public int singularRes;
    public int pluralRes;
    public int displayIconRes;
    /**
     * Whether the object can act as a trigger (cause) or an action (effect) in an automation, as
     * reported by the object or its class.
     */
    public boolean isCause;
    public boolean isEffect;
    /**
     * Primary type from ClassResolver.getPrimaryType. Both constructors derive it from the raw
     * type string, not from the navigation type.
     */
    public String singularType;
    /**
     * Assigned only by the Member constructor, and only after the member's object has been
     * retrieved.
     */
    public Member member;

    /**
     * Leaves every field at its Java default, for callers that fill the fields themselves.
     */
    public ObjectUtil() {}
    
    /**
     * Builds a throwaway instance of the type's primary class through its no-arg constructor and
     * asks it for isCause. Returns false when no class resolves, when the instance is not an
     * ObjectWithState, or when instantiation fails with InstantiationException or
     * IllegalAccessException, for example an abstract class or an inaccessible constructor.
     */
    public static boolean getCauseByType(String type) {
    	Class objectClass = ClassResolver.getPrimaryClassByType(type);
    	if (objectClass != null) {
    		try
    		{
    			Object instance = objectClass.newInstance();
    			if (instance != null && instance instanceof ObjectWithState) {
    				ObjectWithState objectInstance = (ObjectWithState) instance;
    				return objectInstance.isCause();
    			}
    		}
	    	catch (java.lang.InstantiationException e) {}
	    	catch (java.lang.IllegalAccessException e) {}
    	} 
    	
    	return false;
    }
    
    /**
     * Works like getCauseByType, but resolves the class with ClassResolver.getClassByType rather
     * than the primary-class lookup, so cause and effect may be judged from different classes for
     * the same type string.
     */
    public static boolean getEffectByType(String type, boolean triggerOnly) {
    	Class objectClass = ClassResolver.getClassByType(type);
    	if (objectClass != null) {
    		try
    		{
	    		Object instance = objectClass.newInstance();
	    		if (instance != null && instance instanceof ObjectWithState) {
	    			ObjectWithState objectInstance = (ObjectWithState) instance;
	    			return objectInstance.isEffect();
	    		}
    		}
		    catch (java.lang.InstantiationException e) {}
		    catch (java.lang.IllegalAccessException e) {}
    	}

    	return false;
    }

    /**
     * The object must be non-null, since the fallback calls getType on it. The gateway model check
     * comes before the relay check, so a hub with that model is labeled as a gateway even if
     * isRelay is true. Other WinkDevices are labeled by their navigation type, and non-devices by
     * getType.
     */
    public static int getStringRes(ObjectWithState object) {
        if (object instanceof Hub && "quirky_ge_gateway".equals(((Hub) object).manufacturer_device_model)) {
        	return getStringRes("quirky_ge_gateway");
        }
        else if (object instanceof Hub && ((Hub)object).isRelay()) {
            return getStringRes("Relay");
        }

        return getStringRes(object instanceof WinkDevice ? ((WinkDevice)object).getNavigationType() : object.getType());
    }

    /**
     * This and the following type-keyed lookups pass straight through to DeviceType, so all
     * mappings from type string to resource live there.
     */
    public static int getStringRes(String type) {
    	return DeviceType.getStringRes(type);
    }

    public static int getStrokeRes(String type) {
    	return DeviceType.getStrokeRes(type);
    }

    /**
     * Looks the icon up by the product's UPC code rather than by a type string.
     */
    public static int getStrokeResBasedOnUPC(String upc) {
    	return DeviceType.getStrokeResBasedOnUpc(upc);
    }

    public static int getSelectionRes(String type) {
    	return DeviceType.getSelectionRes(type);
    }

    /**
     * The powered flag lets DeviceType return a different icon variant for on and off states in
     * robot effect lists.
     */
    public static int getRobotStrokeRes(String type, boolean powered) {
        return DeviceType.getRobotStrokeRes(type, powered);
    }

    public static int getFillRes(String type) {
    	return DeviceType.getFillRes(type);
    }

    public static int getDisplayRes(String type) {
    	return DeviceType.getDisplayRes(type);
    }

    public static int getPluralRes(String type) {
    	return DeviceType.getPluralRes(type);
    }

    /**
     * A null type leaves all fields at their defaults. singularType is set before the branches, so
     * the email, push and geofence pseudo-types get it too.
     */
    public ObjectUtil(String type, boolean triggerOnly) {
    	if (type == null) return;

    	singularType = ClassResolver.getPrimaryType(type);

        // Email, push and geofence have fixed resources, with the same string for singular and
        // plural. They are marked as neither cause nor effect, and the reflective class lookups
        // are never run for them.
        if (type.equals("email")) {
            singularRes = R.string.send_me_an_email;
            pluralRes = R.string.send_me_an_email;
            displayIconRes = R.drawable.ic_email_display;
            strokeIconRes = R.drawable.ic_email;
            fillIconRes = R.drawable.ic_email;
            isCause = false;
            isEffect = false;
        }
        else if (type.equals("push")) {
            singularRes = R.string.send_me_a_notification;
            pluralRes = R.string.send_me_a_notification;
            displayIconRes = R.drawable.ic_notification;
            strokeIconRes = R.drawable.ic_notification;
            fillIconRes = R.drawable.ic_notification;
            isCause = false;
            isEffect = false;
        }
        else if (type.equals("geofence")) {
            singularRes = R.string.my_location;
            pluralRes = R.string.my_location;
            displayIconRes = R.drawable.ic_location_current;
            strokeIconRes = R.drawable.ic_location_current;
            fillIconRes = R.drawable.ic_location_current;
            isCause = false;
            isEffect = false;
        }
        else {
            // Every other type goes through DeviceType for its resources and through reflection
            // for its cause and effect flags.
            singularRes = getStringRes(type);
            pluralRes = getPluralRes(type);
        	displayIconRes = getDisplayRes(type);
        	fillIconRes = getFillRes(type);
        	strokeIconRes = getStrokeRes(type);
        	isCause = getCauseByType(type);
        	isEffect = getEffectByType(type, triggerOnly);
        }
    }

    /**
     * Get human-friendly triggers and effects as a single string describing their state.
     * @param context The context
     * @param eventOrEffect The member whose desired state is described.
     * @param includeName Whether to prefix the result with the object's display name.
     * @return A tidy list of traits, delimited by commas and on a single line.
     */
    public static String effectString(Context context, Member eventOrEffect, boolean includeName) {
        // name comes from the cached object and states collects the labels in a fixed order. Both
        // must be non-empty at the end, or the method returns null.
        String name = null;
        String state = null;
        List<String> states = new ArrayList<String>();

        // A null member or desired_state skips all the work and falls through to the null return.
        if (eventOrEffect != null && eventOrEffect.desired_state != null) {
            // Looks the object up in the cache by type and id, and casts it on the assumption that
            // cached entries of these types are ObjectWithState. A cache miss also leads to null.
            ObjectWithState object = (ObjectWithState) CacheableApiElement.retrieve(eventOrEffect.object_type, eventOrEffect.object_id);
            if (object != null) {
                name = object.getAutomationDisplayName(context);

                // A missing powered field defaults to true here, so a state without it gets the
                // detailed labels. Only an explicit false takes the else branch and shows just
                // Off.
                if (eventOrEffect.desired_state.getBooleanValue("powered", true)) {
                    // The outer test only used the default; this read decides whether an On label
                    // is shown at all.
                    if (eventOrEffect.desired_state.getBooleanValue("powered")) {
                        states.add(context.getResources().getString(R.string.on));
                    }
                    // Each known mode adds one localized label; an unrecognized mode adds nothing.
                    if (eventOrEffect.desired_state.getStringValue("mode") != null) {
                        String mode = eventOrEffect.desired_state.getStringValue("mode");

                        if (mode.equals("cool_only")) {
                            states.add(context.getResources().getString(R.string.cool));
                        }
                        else if (mode.equals("auto_eco") || mode.equals("eco")) {
                            states.add(context.getResources().getString(R.string.eco));
                        }
                        else if (mode.equals("fan_only")) {
                            states.add(context.getResources().getString(R.string.fan));
                        }
                        else if (mode.equals("aux")) {
                            states.add(context.getResources().getString(R.string.aux));
                        }
                        else if (mode.equals("performance")) {
                            states.add(context.getResources().getString(R.string.performance));
                        }
                        else if (mode.equals("auto")) {
                            // What "auto" means depends on the object: a thermostat gets its label
                            // from ThermostatUtil using the retrieved thermostat, a fan gets the
                            // breeze label, and anything else gets the generic auto label.
                            if (eventOrEffect.object_type.equals("thermostat")) {
                                Thermostat therm = (Thermostat)Thermostat.retrieve(eventOrEffect.object_id);
                                states.add(context.getResources().getString(ThermostatUtil.getAutoModeRes(therm)));
                            }
                            else if (eventOrEffect.object_type.equals("fan")) {
                                states.add(context.getResources().getString(R.string.mode_breeze));
                            }
                            else {
                                states.add(context.getString(R.string.auto));
                            }
                        }
                        else if (mode.equals("heat_only")) {
                            states.add(context.getResources().getString(R.string.heat));
                        }
                        else if (mode .equals("strobe_only")) {
                            states.add(context.getResources().getString(R.string.strobe_only));
                        }
                        else if (mode .equals("siren_only")) {
                            states.add(context.getResources().getString(R.string.siren_only));
                        }
                        else if (mode .equals("siren_and_strobe")) {
                            states.add(context.getResources().getString(R.string.siren_and_strobe));
                        }
                        else if(mode.equals("lowest")) {
                            // The four speed names lowest, low, medium and high map to mode_1
                            // through mode_4. For fans the name is wrapped in the speed format
                            // string. For example, "medium" on a fan becomes the speed text with
                            // mode_3 inserted, while a non-fan shows the mode_3 text alone.
                            String fanMode = context.getResources().getString(R.string.mode_1);
                            if (eventOrEffect.object_type.equals("fan")) {
                                states.add(context.getResources().getString(R.string.speed, fanMode));
                            }
                            else {
                                states.add(fanMode);
                            }
                        }
                        else if(mode.equals("low")) {
                            String fanMode = context.getResources().getString(R.string.mode_2);
                            if (eventOrEffect.object_type.equals("fan")) {
                                states.add(context.getResources().getString(R.string.speed, fanMode));
                            }
                            else {
                                states.add(fanMode);
                            }
                        }
                        else if(mode.equals("medium")) {
                            String fanMode = context.getResources().getString(R.string.mode_3);
                            if (eventOrEffect.object_type.equals("fan")) {
                                states.add(context.getResources().getString(R.string.speed, fanMode));
                            }
                            else {
                                states.add(fanMode);
                            }
                        }
                        else if(mode.equals("high")) {
                            String fanMode = context.getResources().getString(R.string.mode_4);
                            if (eventOrEffect.object_type.equals("fan")) {
                                states.add(context.getResources().getString(R.string.speed, fanMode));
                            }
                            else {
                                states.add(fanMode);
                            }
                        }
                        else if(mode.equals("off")) {
                            // away, home and night are preset modes, separate from the users_away
                            // handling further down.
                            states.add(context.getResources().getString(R.string.mode_off));
                        }
                        else if(mode.equals("away")) {
                            states.add(context.getResources().getString(R.string.away));
                        }
                        else if(mode.equals("home")) {
                            states.add(context.getResources().getString(R.string.home));
                        }
                        else if(mode.equals("night")) {
                            states.add(context.getResources().getString(R.string.night));
                        }
                    }

                    // If the user is away, ignore temperature variables
                    if (!eventOrEffect.desired_state.getBooleanValue("users_away", false)) {
                        // If we are not in certain modes, use the temperature
                        if (eventOrEffect.desired_state.getDoubleValueAllowNull("max_set_point") != null &&
                                !states.contains(context.getResources().getString(R.string.heat)) &&
                                !states.contains(context.getResources().getString(R.string.aux)) &&
                                !states.contains(context.getResources().getString(R.string.fan))) {
                            // The exclusion compares localized label text, so it depends on the
                            // mode branch above having added the exact same resource strings. For
                            // example, heat_only with max 75 and min 68 shows only 68°, and
                            // fan_only shows neither value.
                            states.add(String.format("%d°", eventOrEffect.desired_state.getTemperatureValue("max_set_point").intValue()));
                        }
                        if (eventOrEffect.desired_state.getDoubleValueAllowNull("min_set_point") != null &&
                                !states.contains(context.getResources().getString(R.string.cool)) &&
                                !states.contains(context.getResources().getString(R.string.fan))) {
                            states.add(String.format("%d°", eventOrEffect.desired_state.getTemperatureValue("min_set_point").intValue()));
                        }

                        // Plain, refrigerator and freezer set points are each added whenever
                        // present, without any mode filtering, and each is shown as a whole number
                        // through intValue.
                        if (eventOrEffect.desired_state.getDoubleValueAllowNull("set_point") != null) {
                            states.add(String.format("%d°", eventOrEffect.desired_state.getTemperatureValue("set_point").intValue()));
                        }

                        if (eventOrEffect.desired_state.getDoubleValueAllowNull("refrigerator_set_point") != null) {
                            states.add(String.format("%d°", eventOrEffect.desired_state.getTemperatureValue("refrigerator_set_point").intValue()));
                        }

                        if (eventOrEffect.desired_state.getDoubleValueAllowNull("freezer_set_point") != null) {
                            states.add(String.format("%d°", eventOrEffect.desired_state.getTemperatureValue("freezer_set_point").intValue()));
                        }
                    }

                    // The empty check is needed because substring(0,1) would throw on an empty
                    // string. The first letter is upper-cased, so "sleep" becomes "Sleep".
                    if (eventOrEffect.desired_state.getStringValue("profile") != null && !eventOrEffect.desired_state.getStringValue("profile").isEmpty()) {
                        String profile = eventOrEffect.desired_state.getStringValue("profile");
                        profile = profile.substring(0,1).toUpperCase() + profile.substring(1);
                        states.add(profile);
                    }

                    // fan_speed is read as a 0–1 fraction. For example, 0.2 gives fan_low, 0.5
                    // gives fan_med and 0.9 gives fan_high. A value above 1.001 adds no label.
                    if (eventOrEffect.desired_state.getDoubleValueAllowNull("fan_speed") != null) {
                        double value = eventOrEffect.desired_state.getDoubleValue("fan_speed");
                        if (value <= 0.331) {
                            states.add(context.getResources().getString(R.string.fan_low));
                        } else if (value <= 0.661) {
                            states.add(context.getResources().getString(R.string.fan_med));
                        } else if (value <= 1.001) {
                            states.add(context.getResources().getString(R.string.fan_high));
                        }
                    }

                    // Adds On or Off only when capturing_video holds a non-null boolean.
                    if (eventOrEffect.desired_state.getBooleanValueAllowNull("capturing_video") != null) {
                        states.add(String.format("%s",
                                (eventOrEffect.desired_state.getBooleanValue("capturing_video") ? context.getResources().getString(R.string.on) : context.getResources().getString(R.string.off))));
                    }

                    // Brightness is a 0–1 fraction shown as a rounded percent; 0.456 gives
                    // Math.round(45.6) = 46, which is shown as "46%".
                    if (eventOrEffect.desired_state.getDoubleValueAllowNull("brightness") != null) {
                        states.add(String.format("%d%%", Math.round(eventOrEffect.desired_state.getDoubleValue("brightness") * 100)));
                    }
                    
                    String colorModel = eventOrEffect.desired_state.getStringValue("color_model");
                    if (colorModel != null) {
                        if (colorModel.equals("hsb") || colorModel.equals("xy"))
                        {
                            // Assumes the object is a WinkDevice whenever a color model is set.
                            // The device turns the desired state into a packed color int, and its
                            // hex string loses its first two digits, the alpha byte. For example,
                            // 0xFFFF8800 gives "ffff8800", then "ff8800", and ends up as a colored
                            // dot wrapped in HTML font markup, so the result must be rendered as
                            // HTML.
                            String colorValue = Integer.toHexString(((WinkDevice)object).getDisplayColorValue(context, eventOrEffect.desired_state));
                            if (colorValue.length() > 2) {
                                colorValue = colorValue.substring(2, colorValue.length());
                                colorValue = "<font color=\"#" + colorValue + "\"><big>●</big></font>";
                                states.add(colorValue);
                            }
                        }
                        else if (colorModel.equals("color_temperature")) {
                            // A color temperature of 2700 is shown as "2700K".
                            int temperature = eventOrEffect.desired_state.getIntegerValue("color_temperature");
                            states.add(String.format("%dK", temperature));
                        }
                    }

                    if (eventOrEffect.desired_state.getDoubleValueAllowNull("position") != null) {
                        // 0.0 shows the lower-cased closed label. Any value strictly between 0 and
                        // 1, such as 0.5, shows opened followed by partially. 1.0 or more shows
                        // just opened.
                        double position = eventOrEffect.desired_state.getDoubleValue("position");
                        if (position == 0.0) {
                            states.add(context.getResources().getString(R.string.closed).toLowerCase());
                        } else {
                            String open = context.getResources().getString(R.string.opened).toLowerCase();
                            if (position < 1.0) {
                                open += " " + context.getResources().getString(R.string.partially);
                            }
                            
                            states.add(open);
                        }
                    }

                    if (eventOrEffect.desired_state.getBooleanValueAllowNull("locked") != null) {
                        if (eventOrEffect.desired_state.getBooleanValue("locked")) {
                            states.add(context.getResources().getString(R.string.locked));
                        } else {
                            states.add(context.getResources().getString(R.string.unlocked));
                        }
                    }

                    // Any direction other than "forward" is labeled reverse.
                    if (eventOrEffect.desired_state.getStringValue("direction") != null) {
                        if (eventOrEffect.desired_state.getStringValue("direction").equals("forward")) {
                            states.add(context.getResources().getString(R.string.forward));
                        }
                        else {
                            states.add(context.getResources().getString(R.string.reverse));
                        }
                    }

                    // Sleep mode and privacy each add a label plus On or Off, but only when the
                    // field holds a non-null boolean.
                    if (eventOrEffect.desired_state.getBooleanValueAllowNull("sleep_mode") != null) {
                        states.add(String.format("%s %s", context.getResources().getString(R.string.sleep_mode), (eventOrEffect.desired_state.getBooleanValue("sleep_mode") ? context.getResources().getString(R.string.on) : context.getResources().getString(R.string.off))));
                    }

                    if (eventOrEffect.desired_state.getBooleanValueAllowNull("private") != null) {
                        states.add(String.format("%s %s", context.getResources().getString(R.string.privacy), (eventOrEffect.desired_state.getBooleanValue("private") ? context.getResources().getString(R.string.on) : context.getResources().getString(R.string.off))));
                    }
                    
                    // playback_state takes priority. favorite_id and group_volume are checked only
                    // when it is absent, so at most one of these three adds a label. A playback
                    // state other than playing or paused adds nothing.
                    if (eventOrEffect.desired_state.hasField("playback_state")) {
                        String playBackState = eventOrEffect.desired_state.getStringValue("playback_state");
                        if (playBackState.equals("playing")) {
                            states.add(context.getResources().getString(R.string.start_playing));
                        }
                        else if (playBackState.equals("paused")) {
                            states.add(context.getResources().getString(R.string.stop_playing));
                        }
                    }
                    else if (eventOrEffect.desired_state.hasField("favorite_id")) {
                        states.add(context.getResources().getString(R.string.start_playing));
                    }
                    else if (eventOrEffect.desired_state.hasField("group_volume")) {
                        states.add(context.getResources().getString(R.string.change_volume_only));
                    }
                }
                else {
                    // With powered explicitly false, only Off is added here. The checks that
                    // follow still run, so labels such as open, enable or chime can still appear
                    // next to Off.
                    states.add(context.getResources().getString(R.string.off));
                }

                // Runs whether or not the object is powered. A true users_away adds Away and also,
                // through the check earlier, suppressed the temperature labels; false adds Home.
                if (eventOrEffect.desired_state.hasField("users_away") && eventOrEffect.desired_state.getBooleanValueAllowNull("users_away") != null) {
                    states.add( eventOrEffect.desired_state.getBooleanValue("users_away") ? context.getResources().getString(R.string.away) : context.getResources().getString(R.string.home));
                }
                if(eventOrEffect.desired_state.hasField("fan_mode")) {
                    String fanMode = eventOrEffect.desired_state.getStringValue("fan_mode");
                    if (fanMode != null) {
                        // Any fan_mode value other than "on" is labeled fan auto.
                        states.add("on".equals(fanMode) ? context.getResources().getString(R.string.fan_on) : context.getResources().getString(R.string.fan_auto));
                    }
                }
                if(eventOrEffect.desired_state.hasField("opened") && eventOrEffect.desired_state.getBooleanValueAllowNull("opened") != null) {
                    states.add(eventOrEffect.desired_state.getBooleanValue("opened") ? context.getResources().getString(R.string.open) : context.getResources().getString(R.string.close));
                }
                if(eventOrEffect.desired_state.hasField("enabled") && eventOrEffect.desired_state.getBooleanValueAllowNull("enabled") != null) {
                    states.add(eventOrEffect.desired_state.getBooleanValue("enabled") ? context.getResources().getString(R.string.enable) : context.getResources().getString(R.string.disable));
                }

                // The mere presence of activate_chime adds the chime label; its value is never
                // read.
                if(eventOrEffect.desired_state.hasField("activate_chime")) {
                    states.add(context.getResources().getString(R.string.chime));
                }
            }
        }

        // With includeName, the result is the name, a space and the labels joined by commas. For
        // example, "Lamp" with On and 46% becomes "Lamp On, 46%".
        if (name != null && states.size() > 0) {
            if (includeName) {
                state = TextUtils.join(", ", states);
                return name + " " + state;
            } else {
                // Without the name, just return the states string.
                return TextUtils.join(", ", states);
            }
        }
        return null;
    }

    /**
     * Built lazily by the first getLockRes call and keyed by manufacturer concatenated with model.
     * The Canada-dependent entry is decided once, when the map is built.
     */
    public static HashMap<String, Integer> sLockResMap;

    /**
     * device must be non-null. Manufacturer strings are tested in a fixed order, and the isSomfy
     * check sits between them, so an earlier manufacturer match wins. Garage doors are named only
     * for two specific manufacturers; any other device that matches nothing returns null because
     * productNameRes stays 0.
     */
    public static String getProductName(Context context, WinkDevice device) {
        int productNameRes = 0;
        final String manufacturer = device.getDeviceManufacturer();

        if ("leviton".equals(manufacturer)) {
            productNameRes = R.string.leviton_lights_and_switches;
        } else if ("rheem".equals(manufacturer)) {
            productNameRes = R.string.rheem_water_heaters;
        } else if ("honeywell".equals(manufacturer)) {
            productNameRes = R.string.honeywell_wifi_thermostats;
        } else if (device.isSomfy()) {
            productNameRes = R.string.bali_blinds;
        } else if ("philips".equals(manufacturer)) {
            productNameRes = R.string.philips_light_bulbs;
        } else if ("tcp".equals(manufacturer)) {
            productNameRes = R.string.tcp_lighting;
        } else if ("cree".equals(manufacturer)) {
            productNameRes = R.string.cree_lights;
        } else if ("ge".equals(manufacturer)) {
            productNameRes = R.string.ge_link_lights;
        } else if (device instanceof GarageDoor) {
            if ("quirky_ge".equals(manufacturer)) {
                productNameRes = R.string.quirky_ascend;
            } else if ("chamberlain".equals(manufacturer)) {
                productNameRes = R.string.chamberlain_myq_full;
            } else {
                return null;
            }
        }

        return (productNameRes != 0) ? context.getString(productNameRes) : null;
    }

    /**
     * The lookup key is manufacturer + model, matched exactly. For example, manufacturer "schlage"
     * with model "schlage_zwave_lever_lock" hits the combined key. The plain manufacturer keys
     * match only when the concatenation equals them, such as with an empty model; a null model is
     * appended as the text "null". Any miss falls back to the generic lock drawable.
     */
    public static int getLockRes(String manufacturer, String model) {
        if (sLockResMap == null) {
            sLockResMap = new HashMap<String, Integer>();

            sLockResMap.put("kwikset", ApiUtils.isCanada() ? R.drawable.lock_bg_weiser :
                    R.drawable.lock_bg_kwikset);
            sLockResMap.put("schlage", R.drawable.lock_bg_schlage);
            sLockResMap.put("schlageschlage_zwave_lever_lock", R.drawable.lock_bg_schlage_fe599);
            sLockResMap.put("august", R.drawable.ic_august_white_lock);
        }

        Integer imageRes = sLockResMap.get(manufacturer + model);

        if (imageRes != null) {
            return imageRes;
        } else {
            return R.drawable.lock_bg_generic_zwave;
        }
    }

    /**
     * A null member, or one whose object cannot be retrieved, leaves every field at its default,
     * including member. Unlike the type-string constructor, cause and effect here come from the
     * live object rather than from reflection.
     */
    public ObjectUtil(Context context, Member member, boolean triggerOnly, boolean isRobot) {
    	if (member == null) return;
    	String trueType = member.object_type;
    	
    	ObjectWithState object = member.retrieveObject();
    	
    	if (object == null) {
    		return;
    	}
    	
    	if (object instanceof WinkDevice)
    	{
    		WinkDevice device = (WinkDevice)object;
    		// Resource lookups use the device's navigation type, except that devices for which
    		// isOutlinkDevice or isIHomeSwitch is true are forced to the outlet type. singularType
    		// still comes from the member's raw object_type.
    		trueType = device.getNavigationType();
    		if (device.isOutlinkDevice() || device.isIHomeSwitch())    		{
    			trueType = "outlet";
    		}
    	}

    	singularType = ClassResolver.getPrimaryType(member.object_type);
    	singularRes = getStringRes(trueType);
    	pluralRes = getPluralRes(trueType);
        // Robot lists show the icon for the desired state: cameras use capturing_video and
        // everything else uses powered. This path therefore needs a non-null desired_state.
        if (isRobot) {
            strokeIconRes = getRobotStrokeRes(trueType, object instanceof Camera ? member.desired_state.getBooleanValue("capturing_video") : member.desired_state.getBooleanValue("powered"));
        } else {
            strokeIconRes = getStrokeRes(trueType);
        }
    	fillIconRes = getFillRes(trueType);
    	displayIconRes = getDisplayRes(trueType);
    	isCause = object.isCause();
    	isEffect = object.isEffect();
    	this.member = member;
    }

    /**
     * Keeps the effect order. An effect with a notification_type becomes a type-based entry even
     * if it also has a scene. Otherwise every non-null scene member becomes a member-based entry
     * with robot icons. Null effects, null members and a null effects list are skipped, so the
     * list can come back empty. object itself must be non-null.
     */
    public static List<ObjectUtil> getRobotEffectList(Context context, Robot object) {
        ArrayList<ObjectUtil> result = new ArrayList<ObjectUtil>();

        if (object.effects != null) {
            for (Effect e : object.effects) {
                if (e != null && e.notification_type != null) {
                    result.add(new ObjectUtil(e.notification_type, false));
                } else if (e != null && e.scene != null) {
                    if (e.scene.members != null) {
                        for (Member m : e.scene.members) {
                            if (m != null) {
                                result.add(new ObjectUtil(context, m, false, true));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get the resource for the stroke icon associated with a sensor pod. The actual icon returned
     * depends on the device's manufacturer model and information in its capabilities (if available).
     *
     * @param context The context
     * @param pod The sensor pod.
     * @return The resource id of a drawable to be used as the stroke icon for the pod.
     */
    public static int getSensorStrokeRes(Context context, SensorPod pod) {
        // The generic sensors icon stays the result when nothing below matches.
        int resId = R.drawable.ic_device_sensors_stroke;

        // Both version checks come before any capability inspection, and V2 is checked before V1.
        if (pod.isSpotterV2()) {
            resId = R.drawable.ic_device_spotteruniq_stroke;
        } else if (pod.isSpotterV1()) {
            resId = R.drawable.ic_device_spotter_stroke;
        } else if (pod.getCapabilities() != null) {
            List<FieldType> fields = pod.getCapabilities().getFields();

            if (fields != null) {
                // The first recognized field in capability order decides the icon and ends the
                // loop. For example, fields [battery, motion] give the motion icon, because
                // battery matches no branch.
                for (FieldType field : fields) {
                    String name = field.getFieldName();
                    if ("opened".equalsIgnoreCase(name)) {
                        // For an opened field, the icon comes from OpenedSensor using the pod's
                        // category and displayed open state. A null category keeps the default
                        // icon, but the loop still stops.
                        Boolean open = pod.getDisplayBooleanValue("opened");
                        String subRole = pod.getCategory(context);
                        if (subRole != null) {
                            resId = OpenedSensor.getStrokeIconRes(subRole, open);
                        }
                        break;
                    } else if ("liquid_detected".equalsIgnoreCase(name)) {
                        resId = R.drawable.ic_device_liquid_wet_stroke;
                        break;
                    } else if ("motion".equalsIgnoreCase(name)) {
                        resId = R.drawable.ic_device_motion_stroke;
                        break;
                    } else if ("locked".equalsIgnoreCase(name)) {
                        resId = R.drawable.ic_device_locks_stroke;
                        break;
                    }
                }
            } else if ("pella_door_sensor".equals(pod.manufacturer_device_model)) {
                Boolean open = pod.getDisplayBooleanValue("opened");
                String subRole = pod.getCategory(context);
                if (subRole != null) {
                    resId = OpenedSensor.getDisplayIconRes(subRole, open);
                }
            }
        }

        // Returns a drawable id in every case, even when pod has no capabilities at all.
        return resId;
    }
}
