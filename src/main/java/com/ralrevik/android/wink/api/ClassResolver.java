/*
 * Maps the server's type strings to model classes, to plural collection names and to *_id key
 * names, and picks the class a parsed JSON object should become. resolveJSON reads object_type or,
 * when that is missing, the first *_id key found in getSingularTypeMap's insertion order, then
 * looks the type up through getClassByType. The three lookup tables are built on first use by
 * synchronized getters and then kept in static fields. The remaining helpers widen one type into a
 * group of related types for activity queries, and fold binary_switch into light_bulb as the
 * primary type.
 */
package com.ralrevik.android.wink.api;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.blind.Blind;
import com.ralrevik.android.wink.api.bridge.Bridge;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.doorbell.Doorbell;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.energymonitor.EnergyMonitor;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.pivotpower.Outlet;
import com.ralrevik.android.wink.api.pivotpower.PowerStrip;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.api.relay.Relay;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.api.smokealarm.SmokeAlarm;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.api.sprinkler.Routine;
import com.ralrevik.android.wink.api.sprinkler.Sprinkler;
import com.ralrevik.android.wink.api.sprinkler.Zone;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.api.unknowndevice.UnknownDevice;
import com.ralrevik.android.wink.api.waterheater.WaterHeater;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassResolver {

    public static final Logger log = LoggerFactory.getLogger(ClassResolver.class);

    /**
     * Type to plural collection name; it stays null until getPluralType first runs, so read it
     * through that method rather than directly.
     */
    public static HashMap<String, String> sPluralTypeMap;

    /**
     * Maps each *_id key to its type; insertion order is the priority used when an object carries
     * several such keys, in both resolveJSON and getIdKeyFromExtraKeys. It stays null until
     * getSingularTypeMap runs.
     */
    public static LinkedHashMap<String, String> sSingularTypeMap;

    /**
     * Type to model class, including alias types that share one class; it stays null until
     * getClassByType first runs.
     */
    public static HashMap<String, Class<?>> sClassMap;

    /**
     * Returns the types whose activity entries belong with the given type: lock adds key,
     * powerstrip adds outlet and sensor_pod adds device, while shutoff_value and canary are
     * replaced by binary_switch and camera rather than kept. Any other type, null included, falls
     * through to getAllTypes, so light_bulb yields {light_bulb, binary_switch}.
     */
    public static Set<String> getAllActivityTypes(String type) {
        if (type != null && type.equals("lock")) {
            return Sets.newHashSet("lock", "key");
        } else if (type != null && type.equals("powerstrip")) {
            return Sets.newHashSet("powerstrip", "outlet");
        } else if (type != null && type.equals("shutoff_value")){
            return Sets.newHashSet("binary_switch");
        } else if (type != null && type.equals("canary")){
            return Sets.newHashSet("camera");
        } else if (type != null && type.equals("sensor_pod")){
            return Sets.newHashSet("sensor_pod", "device");
        }

        return getAllTypes(type);
    }

    /**
     * Groups light_bulb and binary_switch so that either one yields both; any other type yields a
     * one-element set holding just itself. Each call returns a new set.
     */
    public static Set<String> getAllTypes(String type) {
        if (type != null && (type.equals("light_bulb") || type.equals("binary_switch"))) {
            return Sets.newHashSet("light_bulb", "binary_switch");
        }
        return Sets.newHashSet(type);
    }

    /**
     * Builds the table on the first call, under the class lock so two threads can't both build it,
     * then looks the type up. The lookup is exact and case-sensitive, and Relay is keyed with a
     * capital R. Several aliases share a class: canary with camera, shutoff_value with
     * binary_switch, and pella_bridge or somfy_bridge with unknown_device. An unknown or null type
     * logs a warning and returns null, so callers must check the result.
     */
    public synchronized static Class<?> getClassByType(String type) {
        if (sClassMap == null) {
            sClassMap = new HashMap<String, Class<?>>();
            sClassMap.put("activity", ActivityElement.class);
            sClassMap.put("air_conditioner", AirConditioner.class);
            sClassMap.put("binary_switch", BinarySwitch.class);
            sClassMap.put("shutoff_value", BinarySwitch.class);
            sClassMap.put("shade", Blind.class);
            sClassMap.put("bridge", Bridge.class);
            sClassMap.put("button", Button.class);
            sClassMap.put("camera", Camera.class);
            sClassMap.put("canary", Camera.class);
            sClassMap.put("cloud_clock", CloudClock.class);
            sClassMap.put("door_bell", Doorbell.class);
            sClassMap.put("eggtray", Eggtray.class);
            sClassMap.put("energy_monitor", EnergyMonitor.class);
            sClassMap.put("refrigerator", Fridge.class);
            sClassMap.put("garage_door", GarageDoor.class);
            sClassMap.put("group", Group.class);
            sClassMap.put("icon", Icon.class);
            sClassMap.put("light_bulb", LightBulb.class);
            sClassMap.put("lock", Lock.class);
            sClassMap.put("key", UserCode.class);
            sClassMap.put("piggy_bank", PiggyBank.class);
            sClassMap.put("powerstrip", PowerStrip.class);
            sClassMap.put("propane_tank", PropaneTank.class);
            sClassMap.put("robot", Robot.class);
            sClassMap.put("scene", Scene.class);
            sClassMap.put("sensor_pod", SensorPod.class);
            sClassMap.put("smoke_detector", SmokeAlarm.class);
            sClassMap.put("sprinkler", Sprinkler.class);
            sClassMap.put("thermostat", Thermostat.class);
            sClassMap.put("unknown_device", UnknownDevice.class);
            sClassMap.put("pella_bridge", UnknownDevice.class);
            sClassMap.put("user", User.class);
            sClassMap.put("linked_service", LinkedService.class);
            sClassMap.put("zone", Zone.class);
            sClassMap.put("outlet", Outlet.class);
            sClassMap.put("remote", Remote.class);
            sClassMap.put("water_heater", WaterHeater.class);
            sClassMap.put("gang", Gang.class);
            sClassMap.put("hub", Hub.class);
            sClassMap.put("upc", Upc.class);
            sClassMap.put("Relay", Relay.class);
            sClassMap.put("siren", Siren.class);
            sClassMap.put("geofence", WinkGeofence.class);
            sClassMap.put("provisioning_flow", com.ralrevik.android.wink.api.ProvisioningFlow.class);
            sClassMap.put("fan", Fan.class);
            sClassMap.put("quirky_ge_spotter_v2", SensorPod.class);
            sClassMap.put("quirky_ge_spotter", SensorPod.class);
            sClassMap.put("hub_device", com.ralrevik.android.wink.api.HubDevice.class);
            sClassMap.put("local_hub" , LocalWinkHub.class);
            sClassMap.put("tcp_gateway" , TCPGateway.class);
            sClassMap.put("version" , Version.class);
            sClassMap.put("routine", Routine.class);
            sClassMap.put("speaker", Speaker.class);
            sClassMap.put("sonos_household", SpeakerHousehold.class);
            sClassMap.put("somfy_bridge", UnknownDevice.class);
            sClassMap.put("device", Device.class);
        }
        Class<?> ret = sClassMap.get(type);
        if (ret != null) {
            return ret;
        } else {
            log.warn("getClassByType: unknown type: {}", type);
            return null;
        }
    }

    /**
     * Returns the first *_id key, in getSingularTypeMap's insertion order, that the given set
     * contains, or null when none match; the set must not be null. The result is the key itself,
     * not its type: for {"name", "lock_id"} it returns "lock_id". When both binary_switch_id and
     * light_bulb_id are present, binary_switch_id wins because it was inserted earlier.
     */
    public static String getIdKeyFromExtraKeys(Set<String> keySet) {
        for (String key : getSingularTypeMap().keySet()) {
            if (keySet.contains(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Built on first use under the class lock, like getClassByType. Unknown types return null, and
     * that includes some types getClassByType does know, such as canary, routine or geofence. Some
     * aliases reuse another collection: pella_bridge and somfy_bridge give unknown_devices, and
     * Relay gives hubs.
     */
    public synchronized static String getPluralType(String type) {
        if (sPluralTypeMap == null) {
            sPluralTypeMap = new HashMap<String, String>();
            sPluralTypeMap.put("activity", "activities");
            sPluralTypeMap.put("air_conditioner", "air_conditioners");
            sPluralTypeMap.put("binary_switch", "binary_switches");
            sPluralTypeMap.put("shade", "shades");
            sPluralTypeMap.put("bridge", "bridges");
            sPluralTypeMap.put("button", "buttons");
            sPluralTypeMap.put("camera", "cameras");
            sPluralTypeMap.put("cloud_clock", "cloud_clocks");
            sPluralTypeMap.put("door_bell", "door_bells");
            sPluralTypeMap.put("eggtray", "eggtrays");
            sPluralTypeMap.put("energy_monitor", "energy_monitors");
            sPluralTypeMap.put("refrigerator", "refrigerators");
            sPluralTypeMap.put("garage_door", "garage_doors");
            sPluralTypeMap.put("group", "groups");
            sPluralTypeMap.put("icon", "icons");
            sPluralTypeMap.put("light_bulb", "light_bulbs");
            sPluralTypeMap.put("lock", "locks");
            sPluralTypeMap.put("key", "keys");
            sPluralTypeMap.put("piggy_bank", "piggy_banks");
            sPluralTypeMap.put("powerstrip", "powerstrips");
            sPluralTypeMap.put("propane_tank", "propane_tanks");
            sPluralTypeMap.put("robot", "robots");
            sPluralTypeMap.put("scene", "scenes");
            sPluralTypeMap.put("sensor_pod", "sensor_pods");
            sPluralTypeMap.put("smoke_detector", "smoke_detectors");
            sPluralTypeMap.put("sprinkler", "sprinklers");
            sPluralTypeMap.put("thermostat", "thermostats");
            sPluralTypeMap.put("unknown_device", "unknown_devices");
            sPluralTypeMap.put("user", "users");
            sPluralTypeMap.put("linked_service", "linked_services");
            sPluralTypeMap.put("zone", "zones");
            sPluralTypeMap.put("outlet", "outlets");
            sPluralTypeMap.put("remote", "remotes");
            sPluralTypeMap.put("water_heater", "water_heaters");
            sPluralTypeMap.put("gang", "gangs");
            sPluralTypeMap.put("hub", "hubs");
            sPluralTypeMap.put("Relay", "hubs");
            sPluralTypeMap.put("upc", "upcs");
            sPluralTypeMap.put("pella_bridge", "unknown_devices");
            sPluralTypeMap.put("siren", "sirens");
            sPluralTypeMap.put("fan", "fans");
            sPluralTypeMap.put("speaker", "speakers");
            sPluralTypeMap.put("sonos_household", "sonos_households");
            sPluralTypeMap.put("somfy_bridge", "unknown_devices");
            sPluralTypeMap.put("device", "devices");
        }
        return sPluralTypeMap.get(type);
    }

    /**
     * Folds binary_switch into light_bulb before the lookup, so binary_switch gives
     * LightBulb.class instead of BinarySwitch.class; shutoff_value is not folded and still gives
     * BinarySwitch.class.
     */
    public static Class<?> getPrimaryClassByType(String type) {
        return getClassByType(getPrimaryType(type));
    }

    /**
     * Only the exact string binary_switch is changed; null and every other type come back as they
     * were.
     */
    public static String getPrimaryType(String type) {
        // for the "binary_switch" case, always revert to light_bulb
        if ("binary_switch".equals(type)) {
            return "light_bulb";
        } else {
            return type;
        }
    }

    /**
     * Built once under the class lock and then returned directly, so every caller shares the same
     * map object. LinkedHashMap keeps insertion order, which sets the priority when an object
     * carries several *_id keys. Only the *_id names listed here are recognized; types such as
     * bridge, door_bell or canary have no entry.
     */
    public synchronized static LinkedHashMap<String, String> getSingularTypeMap() {
        if (sSingularTypeMap == null) {
            sSingularTypeMap = new LinkedHashMap<String, String>();
            sSingularTypeMap.put("activity_id", "activity");
            sSingularTypeMap.put("air_conditioner_id", "air_conditioner");
            sSingularTypeMap.put("binary_switch_id", "binary_switch");
            sSingularTypeMap.put("shade_id", "shade");
            sSingularTypeMap.put("button_id", "button");
            sSingularTypeMap.put("camera_id", "camera");
            sSingularTypeMap.put("cloud_clock_id", "cloud_clock");
            sSingularTypeMap.put("eggtray_id", "eggtray");
            sSingularTypeMap.put("energy_monitor_id", "energy_monitor");
            sSingularTypeMap.put("refrigerator_id", "refrigerator");
            sSingularTypeMap.put("garage_door_id", "garage_door");            
            sSingularTypeMap.put("group_id", "group");
            sSingularTypeMap.put("light_bulb_id", "light_bulb");
            sSingularTypeMap.put("lock_id", "lock");
            sSingularTypeMap.put("key_id", "key");
            sSingularTypeMap.put("piggy_bank_id", "piggy_bank");
            sSingularTypeMap.put("powerstrip_id", "powerstrip");
            sSingularTypeMap.put("propane_tank_id", "propane_tank");
            sSingularTypeMap.put("robot_id", "robot");
            sSingularTypeMap.put("scene_id", "scene");
            sSingularTypeMap.put("sensor_pod_id", "sensor_pod");
            sSingularTypeMap.put("smoke_detector_id", "smoke_detector");
            sSingularTypeMap.put("sprinkler_id", "sprinkler");
            sSingularTypeMap.put("thermostat_id", "thermostat");
            sSingularTypeMap.put("unknown_device_id", "unknown_device");
            sSingularTypeMap.put("user_id", "user");
            sSingularTypeMap.put("zone_id", "zone");
            sSingularTypeMap.put("outlet_id", "outlet");
            sSingularTypeMap.put("remote_id", "remote");
            sSingularTypeMap.put("water_heater_id", "water_heater");
            sSingularTypeMap.put("siren_id", "siren");
            sSingularTypeMap.put("fan_id", "fan");
            sSingularTypeMap.put("speaker_id", "speaker");
            sSingularTypeMap.put("sonos_household_id", "sonos_household");
            sSingularTypeMap.put("gang_id", "gang");
            sSingularTypeMap.put("hub_id", "hub");
            sSingularTypeMap.put("upc_id", "upc");
            sSingularTypeMap.put("linked_service_id", "linked_service");
            sSingularTypeMap.put("icon_id", "icon");
        }
        return sSingularTypeMap;
    }

    /**
     * Uses the object_type string when it is present and not JSON null; otherwise it scans the
     * *_id keys in priority order and takes the first one present. For {"light_bulb_id": "5"} the
     * type is light_bulb and the result is LightBulb.class. It returns null with a debug log when
     * neither source gives a type; a type that getClassByType doesn't know also gives null, with
     * that method's warning. The json argument must not be null.
     */
    public static Class<?> resolveJSON(JsonObject json) {
        String type = null;
        if (!json.has("object_type") ||
                json.get("object_type").isJsonNull()) {
            for (String key : getSingularTypeMap().keySet()) {
                if (json.has(key)) {
                    type = getSingularTypeMap().get(key);
                    break;
                }
            }
        } else {
            type = json.get("object_type").getAsString();
        }
        if (type != null) {
            return getClassByType(type);
        } else {
            log.debug("could not find a class to resolve JsonObject: " + json);
            return null;
        }
    }

}
