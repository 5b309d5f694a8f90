/*
 * Maps device-type strings, UPC codes and device objects to int ids from R, keeping one lazily
 * built HashMap per lookup kind in public static fields. Each map getter fills its table the first
 * time it finds the field null, then reuses it, does an exact case-sensitive get, and returns 0
 * for any key that is absent or null, so callers must read 0 as "no match".
 * getSelectionRes(WinkDevice) uses the device's class and model checks to choose a more specific
 * key, then tries the UPC table, and finally falls back to the device's navigation type.
 * getRobotStrokeRes puts on/off tables in front of getStrokeRes, and getTypes supplies the shared
 * list of navigation types, which the per-type tables also use as keys.
 */
package com.norrefen.common;

import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.siren.Siren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DeviceType {
    /**
     * Each map stays null until its getter first runs, and the getter then keeps it for every
     * later call. Because the fields are public, assigning one from outside replaces that table,
     * and setting one back to null makes the next lookup rebuild it from the literals.
     */
    public static HashMap<String, Integer> sPluralStringResMap;
    public static HashMap<String, Integer> sStringResMap;
    public static HashMap<String, Integer> sDisplayResMap;
    public static HashMap<String, Integer> sStrokeResMap;
    /**
     * Keyed by UPC code rather than by device type, and filled only by getStrokeResBasedOnUpc.
     */
    public static HashMap<String, Integer> sStrokeResUpcMap;
    public static HashMap<String, Integer> sSelectionResMap;
    /**
     * Also keyed by UPC code; getSelectionResBasedOnUPC fills it, and getSelectionRes(WinkDevice)
     * reaches it for Device instances that no earlier branch claims.
     */
    public static HashMap<String, Integer> sSelectionUPCResMap;
    /**
     * The robot pair holds on and off stroke variants for a few types. getRobotStrokeRes fills
     * both maps together on its first call.
     */
    public static HashMap<String, Integer> sRobotOnStrokeResMap;
    public static HashMap<String, Integer> sRobotOffStrokeResMap;
    public static HashMap<String, Integer> sFillResMap;
    /**
     * getTypes returns this exact list object, not a copy.
     */
    public static List<String> sNavigationTypes;
    
    /**
     * Builds the list once and afterwards returns the same ArrayList instance, so an element a
     * caller adds or removes stays in the shared list for every later caller.
     */
    public static List<String> getTypes(){
        if(sNavigationTypes == null) {
            sNavigationTypes = new ArrayList<>();
            // Thirty-three literals are added here and fan is appended below, giving 34 entries in
            // this order. Each of them currently has a key in the plural table, so getPluralRes
            // returns nonzero for every listed type.
            sNavigationTypes.addAll(Arrays.asList(
                        "air_conditioner"
                        , "bridge"
                        , "shade"
                        , "eggtray"
                        , "energy_monitor"
                        , "camera"
                        , "door_bell"
                        , "garage_door"
                        , "hub"
                        , "wink_hub2"
                        , "binary_switch"
                        , "light_bulb"
                        , "lock"
                        , "cloud_clock"
                        , "powerstrip"
                        , "piggy_bank"
                        , "propane_tank"
                        , "refrigerator"
                        , "remote"
                        , "smoke_detector"
                        , "sprinkler"
                        , "thermostat"
                        , "water_heater"
                        , "Relay"
                        , "pella_bridge"
                        , "gang"
                        , "siren"
                        , "sensor_pod"
                        , "quirky_ge_spotter"
                        , "quirky_ge_spotter_v2"
                        , "canary"
                        , "sonos_household"
                        , "shutoff_value"));
            // Appended after the bulk add, so fan is the last entry of a freshly built list.
            sNavigationTypes.add("fan");
        }
        return sNavigationTypes;
    }
    
    /**
     * getPluralRes: convert device type to pluralized string
     */
    public static int getPluralRes(String type) {
        // On the first call the table is built in full before the lookup below; every later call
        // goes straight to the get.
        if (sPluralStringResMap == null) {
            sPluralStringResMap = new HashMap<String, Integer>();
            sPluralStringResMap.put("activity", R.string.activity);
            sPluralStringResMap.put("air_conditioner", R.string.aros);
            // Several keys share one plural id: binary_switch with light_bulb, the two hub keys,
            // the two spotter keys, and speaker with the other media-player key. Callers therefore
            // cannot tell these types apart from the label alone.
            sPluralStringResMap.put("binary_switch", R.string.lights);
            sPluralStringResMap.put("shade", R.string.blinds);
            sPluralStringResMap.put("bridge", R.string.verilock_translators);
            sPluralStringResMap.put("camera", R.string.cameras);
            sPluralStringResMap.put("cloud_clock", R.string.nimbus);
            sPluralStringResMap.put("door_bell", R.string.doorbells);
            sPluralStringResMap.put("eggtray", R.string.egg_minders);
            sPluralStringResMap.put("refrigerator", R.string.refrigerators);
            sPluralStringResMap.put("garage_door", R.string.garage_doors);
            sPluralStringResMap.put("group", R.string.groups);
            sPluralStringResMap.put("icon", R.string.icons);
            sPluralStringResMap.put("light_bulb", R.string.lights);
            sPluralStringResMap.put("lock", R.string.locks);
            sPluralStringResMap.put("key", R.string.keys);
            sPluralStringResMap.put("piggy_bank", R.string.porkfolio);
            sPluralStringResMap.put("powerstrip", R.string.pivot_power_genius);
            sPluralStringResMap.put("propane_tank", R.string.refuel);
            sPluralStringResMap.put("robot", R.string.robots);
            sPluralStringResMap.put("scene", R.string.shortcuts);
            sPluralStringResMap.put("sensor_pod", R.string.sensors);
            sPluralStringResMap.put("smoke_detector", R.string.smoke_alarms);
            sPluralStringResMap.put("sprinkler", R.string.sprinklers);
            sPluralStringResMap.put("thermostat", R.string.thermostats);
            sPluralStringResMap.put("unknown_device", R.string.unknown_device);
            sPluralStringResMap.put("user", R.string.users);
            sPluralStringResMap.put("linked_service", R.string.linkedservice_auth_label);
            sPluralStringResMap.put("zone", R.string.zones);
            sPluralStringResMap.put("outlet", R.string.outlets);
            sPluralStringResMap.put("remote", R.string.remotes);
            sPluralStringResMap.put("water_heater", R.string.water_heaters);
            sPluralStringResMap.put("hub", R.string.hubs);
            sPluralStringResMap.put("wink_hub2", R.string.hubs);
            // Keys such as email, push and geofence are not hardware types, yet they share this
            // table, so callers can label them through the same call.
            sPluralStringResMap.put("email", R.string.email);
            sPluralStringResMap.put("push", R.string.notifications);
            sPluralStringResMap.put("geofence", R.string.my_location);
            // Keys are matched exactly, so this capitalised entry is found only for "Relay"; a
            // lowercase "relay" returns 0.
            sPluralStringResMap.put("Relay", R.string.relays);
            sPluralStringResMap.put("pella_bridge", R.string.pella_bridges);
            sPluralStringResMap.put("button", R.string.buttons);
            sPluralStringResMap.put("gang", R.string.switches);
            sPluralStringResMap.put("siren", R.string.sirens);
            sPluralStringResMap.put("quirky_ge_spotter_v2", R.string.spotters);
            sPluralStringResMap.put("quirky_ge_spotter", R.string.spotters);
            sPluralStringResMap.put("fan", R.string.fans);
            sPluralStringResMap.put("canary", R.string.canaries);
            sPluralStringResMap.put("shutoff_value", R.string.shutoff_valves);
            sPluralStringResMap.put("somfy_bridge", R.string.somfy_bridges);
            sPluralStringResMap.put("energy_monitor", R.string.energy_monitors);
            sPluralStringResMap.put("speaker", R.string.media_players);
            sPluralStringResMap.put("sonos_household", R.string.media_players);
        }
        // A null or unlisted type makes HashMap.get return a null Integer. The ternary turns that
        // into 0 before unboxing, so no NullPointerException arises here.
        Integer resId = sPluralStringResMap.get(type);
        return resId != null ? resId : 0;
    }

    /*
     * getStringRes: convert device type to string id
     */
    public static int getStringRes(String type) {
        // Gives singular ids for mostly the same keys as the plural table, but the key sets
        // differ. "device" and the key mapped to link_hub exist only here, and "button" exists
        // only in the plural table. So getPluralRes("device") and getStringRes("button") both
        // return 0.
        if (sStringResMap == null) {
            sStringResMap = new HashMap<String, Integer>();
            sStringResMap.put("activity", R.string.activity);
            sStringResMap.put("air_conditioner", R.string.aros);
            sStringResMap.put("binary_switch", R.string.light);
            sStringResMap.put("shade", R.string.blind);
            sStringResMap.put("bridge", R.string.verilock_translator);
            sStringResMap.put("camera", R.string.camera);
            sStringResMap.put("cloud_clock", R.string.nimbus);
            sStringResMap.put("door_bell", R.string.doorbell);
            sStringResMap.put("eggtray", R.string.egg_minder);
            sStringResMap.put("refrigerator", R.string.refrigerator);
            sStringResMap.put("garage_door", R.string.garage_door);
            sStringResMap.put("group", R.string.group);
            sStringResMap.put("icon", R.string.icon);
            sStringResMap.put("light_bulb", R.string.light);
            sStringResMap.put("lock", R.string.lock);
            sStringResMap.put("key", R.string.key);
            sStringResMap.put("piggy_bank", R.string.porkfolio);
            sStringResMap.put("powerstrip", R.string.pivot_power_genius);
            sStringResMap.put("propane_tank", R.string.refuel);
            sStringResMap.put("robot", R.string.robot);
            sStringResMap.put("scene", R.string.shortcut);
            sStringResMap.put("sensor_pod", R.string.sensor);
            sStringResMap.put("smoke_detector", R.string.smoke_alarm);
            sStringResMap.put("sprinkler", R.string.sprinkler);
            sStringResMap.put("thermostat", R.string.thermostat);
            sStringResMap.put("unknown_device", R.string.unknown_device);
            sStringResMap.put("user", R.string.user);
            sStringResMap.put("linked_service", R.string.linkedservice_auth_label);
            sStringResMap.put("zone", R.string.zone);
            sStringResMap.put("outlet", R.string.outlet);
            sStringResMap.put("remote", R.string.remote);
            sStringResMap.put("water_heater", R.string.water_heater);
            sStringResMap.put("hub", R.string.hub);
            sStringResMap.put("wink_hub2", R.string.hub);
            sStringResMap.put("email", R.string.email);
            sStringResMap.put("push", R.string.notifications);
            sStringResMap.put("geofence", R.string.my_location);
            sStringResMap.put("Relay", R.string.relay);
            sStringResMap.put("pella_bridge", R.string.pella_bridge);
            // gang gets device_switch here but switches in the plural table, so singular and
            // plural labels are not always name-for-name pairs.
            sStringResMap.put("gang", R.string.device_switch);
            sStringResMap.put("siren", R.string.siren);
            sStringResMap.put("quirky_ge_spotter_v2", R.string.spotter);
            sStringResMap.put("quirky_ge_spotter", R.string.spotter);
            sStringResMap.put("fan", R.string.fan);
            sStringResMap.put("quirky_ge_gateway", R.string.link_hub);
            sStringResMap.put("canary", R.string.canary);
            sStringResMap.put("shutoff_value", R.string.shutoff_valve);
            sStringResMap.put("somfy_bridge", R.string.somfy_bridge);
            sStringResMap.put("energy_monitor", R.string.energy_monitor);
            sStringResMap.put("speaker", R.string.media_player);
            sStringResMap.put("sonos_household", R.string.media_player);
            sStringResMap.put("device", R.string.device);
        }
        // Example: "hub" and the second hub key return the same id, while "Hub" with a capital H
        // misses and returns 0.
        Integer resId = sStringResMap.get(type);
        return resId != null ? resId : 0;

    }

    /**
     * getDisplayRes: convert device type to drawable id
     */
    public static int getDisplayRes(String name) {
        // Some types from getTypes, such as shutoff_value and the household media-player key, have
        // no display entry. getDisplayRes therefore returns 0 for them, even though getStrokeRes
        // and getFillRes map them.
        if (sDisplayResMap == null) {
            sDisplayResMap = new HashMap<String, Integer>();
            sDisplayResMap.put("air_conditioner", R.drawable.ic_device_ac_display);
            // binary_switch shares its drawable here with powerstrip and outlet, whereas the
            // stroke and fill tables give it the light drawables.
            sDisplayResMap.put("binary_switch", R.drawable.ic_device_pivotpower_display);
            sDisplayResMap.put("shade", R.drawable.ic_device_blinds_display);
            sDisplayResMap.put("camera", R.drawable.ic_device_camera_display);
            sDisplayResMap.put("cloud_clock", R.drawable.ic_device_nimbus_display);
            sDisplayResMap.put("door_bell", R.drawable.ic_device_ring_display);
            sDisplayResMap.put("bridge", R.drawable.ic_device_translator_display);
            sDisplayResMap.put("eggtray", R.drawable.ic_device_eggminder_display);
            sDisplayResMap.put("energy_monitor", R.drawable.ic_device_flex_living_display);
            sDisplayResMap.put("refrigerator", R.drawable.ic_device_fridge_display);
            sDisplayResMap.put("garage_door", R.drawable.ic_device_garagedoor_display);
            sDisplayResMap.put("group", R.drawable.ic_group_display);
            sDisplayResMap.put("light_bulb", R.drawable.ic_device_lights_display);
            sDisplayResMap.put("lock", R.drawable.ic_device_locks_display);
            sDisplayResMap.put("key", R.drawable.ic_device_locks_display);
            sDisplayResMap.put("piggy_bank", R.drawable.ic_device_porkfolio_display);
            sDisplayResMap.put("powerstrip", R.drawable.ic_device_pivotpower_display);
            sDisplayResMap.put("propane_tank", R.drawable.ic_device_refuel_display);
            sDisplayResMap.put("robot", R.drawable.ic_robot_display);
            sDisplayResMap.put("scene", R.drawable.ic_shortcut_display);
            sDisplayResMap.put("sensor_pod", R.drawable.ic_device_sensors_display);
            sDisplayResMap.put("smoke_detector", R.drawable.ic_device_smokealarm_display);
            sDisplayResMap.put("sprinkler", R.drawable.ic_device_sprinkler_display);
            sDisplayResMap.put("thermostat", R.drawable.ic_device_thermostat_display);
            sDisplayResMap.put("user", R.drawable.ic_user_display);
            sDisplayResMap.put("zone", R.drawable.ic_device_sprinkler_display);
            sDisplayResMap.put("outlet", R.drawable.ic_device_pivotpower_display);
            sDisplayResMap.put("remote", R.drawable.ic_device_pico_display);
            sDisplayResMap.put("water_heater", R.drawable.ic_device_waterheater_display);
            sDisplayResMap.put("hub", R.drawable.ic_device_hub_display);
            // The two hub keys get distinct drawables here, although the string tables give them
            // one label.
            sDisplayResMap.put("wink_hub2", R.drawable.ic_device_wink_hub2_display);
            sDisplayResMap.put("email", R.drawable.ic_email_display);
            sDisplayResMap.put("push", R.drawable.ic_notification);
            sDisplayResMap.put("geofence", R.drawable.ic_location_current);
            sDisplayResMap.put("Relay", R.drawable.ic_device_projectone_display);
            sDisplayResMap.put("pella_bridge", R.drawable.ic_device_pella_bridge_display);
            sDisplayResMap.put("gang", R.drawable.ic_device_tapt_display);
            sDisplayResMap.put("siren", R.drawable.ic_device_siren_display);
            // The two spotter keys get distinct drawables, although they share one label in both
            // string tables.
            sDisplayResMap.put("quirky_ge_spotter_v2", R.drawable.ic_device_spotteruniq_display);
            sDisplayResMap.put("quirky_ge_spotter", R.drawable.ic_device_spotter_display);
            sDisplayResMap.put("fan", R.drawable.ic_device_fan_display);
            sDisplayResMap.put("quirky_ge_gateway", R.drawable.ic_device_ge_link_hub_display);
            sDisplayResMap.put("canary", R.drawable.ic_device_canary_display);
            sDisplayResMap.put("canary_flex", R.drawable.ic_device_canary_display);
            sDisplayResMap.put("routine", R.drawable.ic_device_sprinkler_display);
            sDisplayResMap.put("somfy_bridge", R.drawable.ic_device_translator_display);
        }

        // The parameter is a type key, the same kind of value the string getters take; a null name
        // returns 0.
        Integer resId = sDisplayResMap.get(name);
        return resId != null ? resId : 0;
    }

    /**
     * getStrokeRes: convert device type to drawable id
     */
    public static int getStrokeRes(String name) {
        // This table also covers unknown_device and dome_switch, which the fill table lacks. A
        // stroke icon can therefore exist where getFillRes returns 0.
        if (sStrokeResMap == null) {
            sStrokeResMap = new HashMap<String, Integer>();
            sStrokeResMap.put("air_conditioner", R.drawable.ic_device_ac_stroke);
            sStrokeResMap.put("binary_switch", R.drawable.ic_device_lights_stroke);
            sStrokeResMap.put("shade", R.drawable.ic_device_blinds_stroke);
            sStrokeResMap.put("bridge", R.drawable.ic_device_translator_stroke);
            sStrokeResMap.put("camera", R.drawable.ic_device_camera_stroke);
            sStrokeResMap.put("cloud_clock", R.drawable.ic_device_nimbus_stroke);
            sStrokeResMap.put("door_bell", R.drawable.ic_device_ring_stroke);
            sStrokeResMap.put("eggtray", R.drawable.ic_device_eggminder_stroke);
            sStrokeResMap.put("energy_monitor", R.drawable.ic_device_flex_living_stroke);
            sStrokeResMap.put("refrigerator", R.drawable.ic_device_fridge_stroke);
            sStrokeResMap.put("garage_door", R.drawable.ic_device_garagedoor_stroke);
            sStrokeResMap.put("group", R.drawable.ic_group);
            sStrokeResMap.put("light_bulb", R.drawable.ic_device_lights_stroke);
            sStrokeResMap.put("lock", R.drawable.ic_device_locks_stroke);
            sStrokeResMap.put("key", R.drawable.ic_device_locks_stroke);
            sStrokeResMap.put("piggy_bank", R.drawable.ic_device_porkfolio_stroke);
            sStrokeResMap.put("powerstrip", R.drawable.ic_device_pivotpower_stroke);
            sStrokeResMap.put("propane_tank", R.drawable.ic_device_refuel_stroke);
            sStrokeResMap.put("robot", R.drawable.ic_robot_on);
            sStrokeResMap.put("scene", R.drawable.ic_shortcut);
            sStrokeResMap.put("sensor_pod", R.drawable.ic_device_sensors_stroke);
            sStrokeResMap.put("smoke_detector", R.drawable.ic_device_smokealarm_stroke);
            sStrokeResMap.put("sprinkler", R.drawable.ic_device_sprinkler_stroke);
            sStrokeResMap.put("thermostat", R.drawable.ic_device_thermostat_stroke);
            sStrokeResMap.put("user", R.drawable.ic_user);
            sStrokeResMap.put("zone", R.drawable.ic_device_sprinkler_stroke);
            sStrokeResMap.put("outlet", R.drawable.ic_device_pivotpower_stroke);
            sStrokeResMap.put("remote", R.drawable.ic_device_pico_stroke);
            sStrokeResMap.put("water_heater", R.drawable.ic_device_waterheater_stroke);
            sStrokeResMap.put("hub", R.drawable.ic_device_hub_stroke);
            sStrokeResMap.put("wink_hub2", R.drawable.ic_device_hub2_stroke);
            sStrokeResMap.put("email", R.drawable.ic_email);
            sStrokeResMap.put("push", R.drawable.ic_notification);
            sStrokeResMap.put("geofence", R.drawable.ic_location_current);
            sStrokeResMap.put("Relay", R.drawable.ic_device_projectone_stroke);
            sStrokeResMap.put("pella_bridge", R.drawable.ic_device_pella_bridge_stroke);
            sStrokeResMap.put("unknown_device", R.drawable.ic_device_pella_bridge_stroke);
            sStrokeResMap.put("gang", R.drawable.ic_device_tapt_stroke);
            sStrokeResMap.put("siren", R.drawable.ic_device_wink_siren_stroke);
            sStrokeResMap.put("quirky_ge_spotter_v2", R.drawable.ic_device_spotteruniq_stroke);
            sStrokeResMap.put("quirky_ge_spotter", R.drawable.ic_device_spotter_stroke);
            sStrokeResMap.put("fan", R.drawable.ic_device_fan_stroke);
            sStrokeResMap.put("quirky_ge_gateway", R.drawable.ic_device_ge_link_hub_stroke);
            sStrokeResMap.put("canary", R.drawable.ic_device_canary_stroke);
            sStrokeResMap.put("canary_flex", R.drawable.ic_device_canary_flex_stroke);
            sStrokeResMap.put("shutoff_value", R.drawable.ic_device_waterplumbng_stroke);
            sStrokeResMap.put("dome_switch", R.drawable.ic_device_pivotpower_stroke);
            sStrokeResMap.put("routine", R.drawable.ic_device_sprinkler_stroke);
            sStrokeResMap.put("somfy_bridge", R.drawable.ic_device_translator_stroke);
            sStrokeResMap.put("speaker", R.drawable.ic_device_sonos_stroke);
            sStrokeResMap.put("sonos_household", R.drawable.ic_device_sonos_stroke);
        }

        // getRobotStrokeRes falls back to this lookup. An entry added or changed here also changes
        // the robot icon for any type that has no entry in the matching on/off table.
        Integer resId = sStrokeResMap.get(name);
        return resId != null ? resId : 0;
    }

    /**
     * Looks up by UPC code rather than by type. The table's single key is the first element of
     * Device's UPC constant array, so any other code, including null, returns 0.
     */
    public static int getStrokeResBasedOnUpc(String upc) {
        if (sStrokeResUpcMap == null) {
            sStrokeResUpcMap = new HashMap<String, Integer>();
            sStrokeResUpcMap.put(Device.MOUSER_UPC[0], R.drawable.ic_device_mouser_stroke);
        }

        Integer resId = sStrokeResUpcMap.get(upc);
        return resId != null ? resId : 0;
    }

    /**
     * getFillRes: convert device type to drawable id
     */
    public static int getFillRes(String name) {
        // Keys largely follow the stroke table, so a type can be drawn either outlined or filled.
        // group, scene, user, email, push and geofence map to the same ids here as in the stroke
        // table, while robot does not (ic_robot here, ic_robot_on there).
        if (sFillResMap == null) {
            sFillResMap = new HashMap<String, Integer>();
            sFillResMap.put("air_conditioner", R.drawable.ic_device_ac_fill);
            sFillResMap.put("binary_switch", R.drawable.ic_device_lights_fill);
            sFillResMap.put("shade", R.drawable.ic_device_blinds_fill);
            sFillResMap.put("bridge", R.drawable.ic_device_translator_fill);
            sFillResMap.put("camera", R.drawable.ic_device_camera_fill);
            sFillResMap.put("cloud_clock", R.drawable.ic_device_nimbus_fill);
            sFillResMap.put("door_bell", R.drawable.ic_device_ring_fill);
            sFillResMap.put("eggtray", R.drawable.ic_device_eggminder_fill);
            sFillResMap.put("energy_monitor", R.drawable.ic_device_flex_living_fill);
            sFillResMap.put("refrigerator", R.drawable.ic_device_fridge_fill);
            sFillResMap.put("garage_door", R.drawable.ic_device_garagedoor_fill);
            sFillResMap.put("group", R.drawable.ic_group);
            sFillResMap.put("light_bulb", R.drawable.ic_device_lights_fill);
            sFillResMap.put("lock", R.drawable.ic_device_locks_fill);
            sFillResMap.put("key", R.drawable.ic_device_locks_fill);
            sFillResMap.put("piggy_bank", R.drawable.ic_device_porkfolio_fill);
            sFillResMap.put("powerstrip", R.drawable.ic_device_pivotpower_fill);
            sFillResMap.put("propane_tank", R.drawable.ic_device_refuel_fill);
            sFillResMap.put("robot", R.drawable.ic_robot);
            sFillResMap.put("scene", R.drawable.ic_shortcut);
            sFillResMap.put("sensor_pod", R.drawable.ic_device_sensors_fill);
            sFillResMap.put("smoke_detector", R.drawable.ic_device_smokealarm_fill);
            sFillResMap.put("sprinkler", R.drawable.ic_device_sprinkler_fill);
            sFillResMap.put("thermostat", R.drawable.ic_device_thermostat_fill);
            sFillResMap.put("user", R.drawable.ic_user);
            sFillResMap.put("zone", R.drawable.ic_device_sprinkler_fill);
            sFillResMap.put("outlet", R.drawable.ic_device_pivotpower_fill);
            sFillResMap.put("remote", R.drawable.ic_device_pico_fill);
            sFillResMap.put("water_heater", R.drawable.ic_device_waterheater_fill);
            sFillResMap.put("hub", R.drawable.ic_device_hub_fill);
            sFillResMap.put("wink_hub2", R.drawable.ic_device_wink_hub2_fill);
            sFillResMap.put("email", R.drawable.ic_email);
            sFillResMap.put("push", R.drawable.ic_notification);
            sFillResMap.put("geofence", R.drawable.ic_location_current);
            sFillResMap.put("Relay", R.drawable.ic_device_projectone_fill);
            sFillResMap.put("pella_bridge", R.drawable.ic_device_pella_bridge_fill);
            sFillResMap.put("gang", R.drawable.ic_device_tapt_fill);
            sFillResMap.put("siren", R.drawable.ic_device_siren_fill);
            sFillResMap.put("quirky_ge_spotter_v2", R.drawable.ic_device_spotteruniq_fill);
            sFillResMap.put("quirky_ge_spotter", R.drawable.ic_device_spotter_fill);
            sFillResMap.put("fan", R.drawable.ic_device_fan_fill);
            sFillResMap.put("quirky_ge_gateway", R.drawable.ic_device_ge_link_hub_fill);
            sFillResMap.put("canary", R.drawable.ic_device_canary_fill);
            sFillResMap.put("canary_flex", R.drawable.ic_device_canary_flex_fill);
            sFillResMap.put("shutoff_value", R.drawable.ic_device_waterplumbng_fill);
            sFillResMap.put("routine", R.drawable.ic_device_sprinkler_fill);
            sFillResMap.put("somfy_bridge", R.drawable.ic_device_translator_fill);
            sFillResMap.put("speaker", R.drawable.ic_device_sonos_fill);
            sFillResMap.put("sonos_household", R.drawable.ic_device_sonos_fill);
        }

        Integer resId = sFillResMap.get(name);
        return resId != null ? resId : 0;
    }

    /**
     * getSelectionRes: convert device type to drawable id
     */
    public static int getSelectionRes(String name) {
        // Beyond the generic types, this table holds model-level keys for individual cameras,
        // locks, remotes, sirens and valves, which getSelectionRes(WinkDevice) picks. It has no
        // group, scene, user, robot or notification keys, so those return 0.
        if (sSelectionResMap == null) {
            sSelectionResMap = new HashMap<String, Integer>();
            sSelectionResMap.put("air_conditioner", R.drawable.ic_device_ac_selection);
            sSelectionResMap.put("binary_switch", R.drawable.ic_device_lights_power_selection);
            sSelectionResMap.put("shade", R.drawable.ic_device_blinds_selection);
            sSelectionResMap.put("bridge", R.drawable.ic_device_verilocktranslator);
            // The generic camera key is what a Camera ends up with when none of the model checks
            // in the device overload passes.
            sSelectionResMap.put("camera", R.drawable.ic_device_camera);
            sSelectionResMap.put("dropcam", R.drawable.ic_device_dropcam_selection);
            sSelectionResMap.put("ring_stick_up", R.drawable.ic_ring_stick_up_cam_selection);
            sSelectionResMap.put("arlo_wirefree", R.drawable.ic_device_arlo_wireless_selection);
            sSelectionResMap.put("arlo_q", R.drawable.ic_device_arlo_q_selection);
            sSelectionResMap.put("arlo_pro", R.drawable.ic_device_arlo_pro_selection);
            sSelectionResMap.put("cloud_clock", R.drawable.ic_device_nimbus_selection);
            sSelectionResMap.put("door_bell", R.drawable.ic_device_doorbell_selection);
            sSelectionResMap.put("eggtray", R.drawable.ic_device_eggminder_selection);
            sSelectionResMap.put("refrigerator", R.drawable.ic_device_fridge_selection);
            sSelectionResMap.put("garage_door", R.drawable.ic_device_garagedoor_selection);
            sSelectionResMap.put("light_bulb", R.drawable.ic_device_lights_power_selection);
            sSelectionResMap.put("lock", R.drawable.ic_device_locks_selection);
            sSelectionResMap.put("piggy_bank", R.drawable.ic_device_porkfolio_selection);
            sSelectionResMap.put("powerstrip", R.drawable.ic_device_pivotpower_selection);
            sSelectionResMap.put("propane_tank", R.drawable.ic_device_refuel_selection);
            sSelectionResMap.put("sensor_pod", R.drawable.ic_device_sensors);
            sSelectionResMap.put("smoke_detector", R.drawable.ic_device_smokealarm_selection);
            sSelectionResMap.put("sprinkler", R.drawable.ic_device_sprinkler_selection);
            sSelectionResMap.put("thermostat", R.drawable.ic_device_thermostat_selection);
            sSelectionResMap.put("zone", R.drawable.ic_device_sprinkler_selection);
            sSelectionResMap.put("outlet", R.drawable.ic_device_pivotpower_selection);
            sSelectionResMap.put("remote", R.drawable.ic_device_remote_selection);
            sSelectionResMap.put("water_heater", R.drawable.ic_device_waterheater_selection);
            sSelectionResMap.put("hub", R.drawable.ic_device_hubs_selection);
            sSelectionResMap.put("wink_hub2", R.drawable.ic_device_hub2_selection);
            sSelectionResMap.put("Relay", R.drawable.ic_device_projectone_selection);
            sSelectionResMap.put("pella_bridge", R.drawable.ic_device_pellahub_selection);
            sSelectionResMap.put("gang", R.drawable.ic_device_tapt_selection);
            sSelectionResMap.put("siren", R.drawable.ic_device_wink_siren_selection);
            sSelectionResMap.put("quirky_ge_spotter", R.drawable.ic_device_spotter_selection);
            sSelectionResMap.put("quirky_ge_spotter_v2", R.drawable.ic_device_spotteruniq_selection);
            sSelectionResMap.put("fan", R.drawable.ic_device_fans);
            sSelectionResMap.put("canary", R.drawable.ic_device_canary);
            sSelectionResMap.put("canary_flex", R.drawable.ic_device_canary_flex);
            sSelectionResMap.put("shutoff_value", R.drawable.ic_device_plumbing_water);
            sSelectionResMap.put("somfy_bridge", R.drawable.ic_device_verilocktranslator);
            sSelectionResMap.put("energy_monitor", R.drawable.ic_device_energy_monitoring);
			sSelectionResMap.put("august_lock", R.drawable.ic_device_lock_august_selection);
			sSelectionResMap.put("switchmate", R.drawable.ic_device_switchmate);
			sSelectionResMap.put("lutron_binary_remote", R.drawable.ic_lutron_remote_binary_settings);
			sSelectionResMap.put("lutron_zigbee_remote", R.drawable.ic_device_remote_lutron_zigbee);
			sSelectionResMap.put("speaker", R.drawable.ic_device_sonos_selection);
            sSelectionResMap.put("sonos_household", R.drawable.ic_device_sonos_selection);
            sSelectionResMap.put("dome_siren", R.drawable.ic_device_dome_siren);
            sSelectionResMap.put("dome_valve", R.drawable.ic_device_dome_water_main_shutoff_valve);
            sSelectionResMap.put("go_control_siren", R.drawable.ic_device_siren_selection);
        }

        // A 0 from this line reaches callers of both overloads. Every path of the device overload
        // ends in this lookup, except the return of a nonzero UPC match.
        Integer resId = sSelectionResMap.get(name);
        return resId != null ? resId : 0;
    }
    
    /**
     * Picks a model-specific selection drawable, falling back to the navigation type.
     */
    public static int getSelectionRes(WinkDevice winkDevice) {
        // Assigned only in the Hub branch; the other branches pass literal keys.
        String type;
        // Branch order decides the key, because a device matching an earlier test never reaches a
        // later one. For example, a Remote whose base-type model check below returns true gets
        // that model's key, not a remote key.
        if(winkDevice instanceof Hub){
            // A Hub passing its own model check uses the dedicated hub key. Any other Hub uses its
            // navigation type, and no Hub ever reaches the UPC table.
            type = ((Hub) winkDevice).isWinkHub2() ? "wink_hub2" : winkDevice.getNavigationType();
            return getSelectionRes(type);
        }
        else if(winkDevice instanceof Camera){
            Camera camera = ((Camera) winkDevice);
            // The camera model checks run in this order, and the first that passes wins. A camera
            // passing none leaves this chain and falls to its navigation type at the end, skipping
            // the UPC table.
            if(camera.isDropcam()){
                return getSelectionRes("dropcam");
            }
            else if(camera.isRing()){
                return getSelectionRes("ring_stick_up");
            } else if(camera.isArloCam()) {
                return getSelectionRes("arlo_wirefree");
            } else if(camera.isArloQ()) {
                return getSelectionRes("arlo_q");
            } else if(camera.isArloProCam()) {
                return getSelectionRes("arlo_pro");
            }
        } else if(winkDevice.isSwitchmate()){
            return getSelectionRes("switchmate");
        } else if(winkDevice instanceof Remote) {
			// Only the two listed remote models get their own keys. Any other Remote uses its
			// navigation type and skips the UPC table.
			Remote remote = (Remote) winkDevice;
			if (remote.isLutronBinaryRemote()) {
				return getSelectionRes("lutron_binary_remote");
			} else if (remote.isLutronZigbeeRemote()) {
				return getSelectionRes("lutron_zigbee_remote");
			}
		} else if (winkDevice instanceof Group && ((Group) winkDevice).isCanaryGroup()) {
        	// The first member's retrieved object is cast to Camera. A non-Camera object makes the
        	// cast throw ClassCastException, while a null passes the cast and is caught by the
        	// check below.
        	Camera canary = (Camera) ((Group) winkDevice).getFirstMember().retrieveObject();
        	if (canary != null && canary.isFlexCanary()) {
				return getSelectionRes("canary_flex");
        	}
        } else if (winkDevice instanceof Siren) {
        	// The first model check wins when a siren passes both. A siren passing neither goes to
        	// its navigation type and never consults the UPC table.
        	if (winkDevice.isDome()) {
        		return getSelectionRes("dome_siren");
        	} else if (winkDevice.isGoControl()) {
        		return getSelectionRes("go_control_siren");
        	}
        } else if (winkDevice instanceof BinarySwitch && winkDevice.isDome()) {
			return getSelectionRes("dome_valve");
		} else if(winkDevice instanceof Device) {
            // A nonzero UPC hit overrides the type icon. A zero result, including the one a null
            // upc_code produces, lets the navigation-type fallback below run instead.
            int upcRes = getSelectionResBasedOnUPC(((Device) winkDevice).upc_code);
            if (upcRes != 0) {
                return upcRes;
            }
        }
        
        // Reached by cameras and remotes that match no specific model, by canary groups whose
        // first member is null or not a Flex, by sirens that are neither Dome nor GoControl, by
        // devices whose UPC is not mapped, and by anything that is not a Device.
        return getSelectionRes(winkDevice.getNavigationType());
    }
    
    /**
     * Keyed like the stroke UPC table, with the same single key, but it holds a selection drawable
     * instead of a stroke one.
     */
    public static int getSelectionResBasedOnUPC(String upc_code) {
        if (sSelectionUPCResMap == null) {
            sSelectionUPCResMap = new HashMap<String, Integer>();
            sSelectionUPCResMap.put(Device.MOUSER_UPC[0], R.drawable.ic_device_mouser);
        }

        Integer resId = sSelectionUPCResMap.get(upc_code);
        return resId != null ? resId : 0;
    }

	/**
     * getRobotStrokeRes: on/off stroke icons for a device type, falling back to getStrokeRes
     */
    public static int getRobotStrokeRes(String type, boolean isOn) {
        // Both the on and off tables are built on the first call, whatever isOn is, so one call
        // leaves both fields non-null.
        if (sRobotOnStrokeResMap == null) {
            sRobotOnStrokeResMap = new HashMap<String, Integer>();
            sRobotOnStrokeResMap.put("binary_switch", R.drawable.ic_device_pivotpower_on_stroke);
            sRobotOnStrokeResMap.put("camera", R.drawable.ic_device_dropcam_on_stroke);
            sRobotOnStrokeResMap.put("light_bulb", R.drawable.ic_device_lights_on_stroke);
            sRobotOnStrokeResMap.put("powerstrip", R.drawable.ic_device_pivotpower_on_stroke);
            sRobotOnStrokeResMap.put("outlet", R.drawable.ic_device_pivotpower_on_stroke);
        }

        if (sRobotOffStrokeResMap == null) {
            sRobotOffStrokeResMap = new HashMap<String, Integer>();
            sRobotOffStrokeResMap.put("binary_switch", R.drawable.ic_device_pivotpower_off_stroke);
            sRobotOffStrokeResMap.put("camera", R.drawable.ic_device_dropcam_off_stroke);
            sRobotOffStrokeResMap.put("light_bulb", R.drawable.ic_device_lights_off_stroke);
            sRobotOffStrokeResMap.put("powerstrip", R.drawable.ic_device_pivotpower_off_stroke);
            sRobotOffStrokeResMap.put("outlet", R.drawable.ic_device_pivotpower_off_stroke);
            // water_heater appears only in the off table. So getRobotStrokeRes("water_heater",
            // false) gives the closed stroke, while passing true misses the on table and falls
            // back to getStrokeRes, which returns the water-heater stroke.
            sRobotOffStrokeResMap.put("water_heater", R.drawable.ic_device_waterplumbng_closed_stroke);
        }

        // Example: ("light_bulb", true) hits the on table, and ("light_bulb", false) hits the off
        // table. ("thermostat", true) misses both and ends with getStrokeRes's thermostat stroke.
        // ("robot", false) returns getStrokeRes's robot id.
        Integer resId = isOn ? sRobotOnStrokeResMap.get(type) : sRobotOffStrokeResMap.get(type);
        // Because of this fallback, 0 comes back only when the type is missing from the chosen
        // on/off table and from the stroke table as well.
        return resId != null ? resId : getStrokeRes(type);
    }
}
