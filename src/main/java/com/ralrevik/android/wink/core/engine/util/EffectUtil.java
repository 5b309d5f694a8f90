/*
 * Maps a device or group, by the string its getType reports, to the list row that shows it: a
 * single row type name, the full set of row type names an object of that type can need, or a newly
 * built row view. All three static methods test the same type strings in the same order. The
 * single-name and view-building methods also make the same per-instance choices for shades, groups
 * and binary switches. No state is kept, and a type that matches no branch ends in
 * IllegalStateException.
 */
package com.ralrevik.android.wink.core.engine.util;

import android.content.Context;

import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.blind.Blind;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.AcListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.BinarySwitchListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.BlindControlListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.BlindListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.BridgeListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.CameraListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.CanaryListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.FanListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.FridgeListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.GarageDoorListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LightEventListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LockSceneListItem;
import com.ralrevik.android.wink.core.listviewitem.effect.OutletListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.RobotSceneListItem;
import com.ralrevik.android.wink.core.listviewitem.effect.SirenListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.SpeakerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.ThermostatListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.ValveSwitchListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.WaterHeaterListViewItem;

public class EffectUtil {

    //uses logic to map objects to view types
    public static String getRowViewTypeForRowFromType(ObjectWithState object){

        // The object and the type it reports must both be non-null, since equals is called on the
        // type string; every comparison is an exact, case-sensitive match.
        String objectType = object.getType();

        if(objectType.equals("air_conditioner")){
            return "AcListViewItem";
        }
        else if (objectType.equals("shade")){
            // The choice follows whether the blind reports position control, matching the item built
            // in listViewItemFromType.
            if(((Blind)object).canControlPosition()){
                return BlindControlListViewItem.TYPE;
            }
            else{
                return BlindListViewItem.TYPE;
            }
        }
        else if(objectType.equals("garage_door")){
            return "GarageDoorListViewItem";
        }
        else if (objectType.equals("light_bulb"))
        {
            return LightEventListViewItem.TYPE;
        }
        else if (objectType.equals("lock"))
        {
            return "LockSceneListItem";
        }
        else if (objectType.equals("camera"))
        {
            return "CameraListViewItem";
        }
        else if (objectType.equals("thermostat")){
            return "ThermostatListViewItem";
        }
        else if (objectType.equals("water_heater")){
            return "WaterHeaterListViewItem";
        }
        else if (objectType.equals("outlet")){
            return "OutletListViewItem";
        }
        else if (objectType.equals("refrigerator")){
            return "FridgeGeneralSettingsSection";
        }
        else if (objectType.equals("siren")){
            return "SirenListViewItem";
        }
        else if (objectType.equals("group")){
            // Anything reporting the type "group" must really be a Group, or this cast throws
            // ClassCastException.
            Group group = (Group)object;
            // The tests run in order and the first match wins: a group named "@lights" gets the
            // light row whatever its members, and a group holding both light bulbs and a
            // thermostat also gets the light row.
            if(group.getName().equals("@lights") ||
                    group.hasMemberType("light_bulb") || group.hasMemberType("binary_switch")){
                return LightEventListViewItem.TYPE;
            }
            else if (group.hasMemberType("air_conditioner")){
                return "AcListViewItem";
            }
            else if (group.hasMemberType("shade")){
                // A group of shades gets the plain blind row with no position-control check,
                // unlike a single shade.
                return BlindListViewItem.TYPE;
            }
            else if(group.isCanaryGroup()){
                return "CanaryListViewItem";
            }
            else if (group.hasMemberType("thermostat")) {
                return "ThermostatListViewItem";
            }

        }
        else if (objectType.equals("fan")){
            return "FanListViewItem";
        }
        else if (objectType.equals("robot")){
            return "RobotSceneListItem";
        }
        else if (objectType.equals("bridge")){
            return "BridgeListViewItem";
        }
        else if (objectType.equals("binary_switch")) {
            // The cast needs a WinkDevice with a non-null navigation type; only the exact value
            // "shutoff_value" picks the valve row, and any other navigation type falls back to the
            // plain switch row.
            WinkDevice device = (WinkDevice)object;
            if (device.getNavigationType().equals("shutoff_value")) {
                return "ValveSwitchListViewItem";
            } else {
                return "BinarySwitchListViewItem";
            }
        }
        else if (objectType.equals("speaker") || objectType.equals("sonos_household")) {
            // Two type strings share one row type here.
            return "SpeakerListViewItem";
        }

        // Reached by any unlisted type and also by a group that matched none of the member tests;
        // the key is included to tell which object failed.
        throw new IllegalStateException("Unknown type: "  + objectType + ", key: " + object.getKey() );
    }

    /**
     * Returns every row type name the single-name mapping can give for this object's type, without
     * looking at instance details; for example, a shade yields both blind types because the one
     * that applies depends on canControlPosition.
     */
    public static String [] getRowViewTypesFromType(ObjectWithState object){

        // Null is checked here, unlike in the other two methods, but a null object and an unknown
        // type both end in IllegalStateException with the same message.
        if (object != null) {
            String objectType = object.getType();

            if (objectType.equals("air_conditioner")) {
                return new String[]{"AcListViewItem"};
            } else if (objectType.equals("shade")) {
                return new String[]{BlindListViewItem.TYPE, BlindControlListViewItem.TYPE};
            } else if (objectType.equals("garage_door")) {
                return new String[]{"GarageDoorListViewItem"};
            } else if (objectType.equals("light_bulb")) {
                return new String[]{LightEventListViewItem.TYPE};
            } else if (objectType.equals("lock")) {
                return new String[]{"LockSceneListItem"};
            } else if (objectType.equals("camera")) {
                return new String[]{"CameraListViewItem"};
            } else if (objectType.equals("thermostat")) {
                return new String[]{"ThermostatListViewItem"};
            } else if (objectType.equals("water_heater")) {
                return new String[]{"WaterHeaterListViewItem"};
            } else if (objectType.equals("outlet")) {
                return new String[]{"OutletListViewItem"};
            } else if (objectType.equals("refrigerator")) {
                return new String[]{"FridgeGeneralSettingsSection"};
            } else if (objectType.equals("siren")) {
                return new String[]{"SirenListViewItem"};
            } else if (objectType.equals("group")) {
                // Lists the five row types a group can map to, plus BlindControlListViewItem.TYPE,
                // which the single-name mapping never picks for a group.
                return new String[]{LightEventListViewItem.TYPE, "AcListViewItem",
                        BlindListViewItem.TYPE, BlindControlListViewItem.TYPE, "CanaryListViewItem",
                        "ThermostatListViewItem"};
            } else if (objectType.equals("fan")) {
                return new String[]{"FanListViewItem"};
            } else if (objectType.equals("robot")) {
                return new String[]{"RobotSceneListItem"};
            } else if (objectType.equals("bridge")) {
                return new String[]{"BridgeListViewItem"};
            } else if (objectType.equals("binary_switch")) {
                // Both branches return the same pair, so the result does not depend on the
                // navigation type; the cast still needs a WinkDevice whose navigation type is
                // non-null.
                WinkDevice device = (WinkDevice)object;
                if (device.getNavigationType().equals("shutoff_value")) {
                    return new String[]{"BinarySwitchListViewItem", "ValveSwitchListViewItem"};
                } else {
                    return new String[]{"BinarySwitchListViewItem", "ValveSwitchListViewItem"};
                }
            } else if (objectType.equals("speaker") || objectType.equals("sonos_household")) {
                return new String[]{"SpeakerListViewItem"};
            } else
                throw new IllegalStateException("Unknown type, because of null object");
        } else
            throw new IllegalStateException("Unknown type, because of null object");
    }
    //uses logic to map objects to list view items
    public static BaseStateListViewItem listViewItemFromType(Context context, ObjectWithState object) {

        // Each call builds a new item, and the branch conditions mirror
        // getRowViewTypeForRowFromType case for case, so changing a mapping in one method means
        // changing it in the other.
        String objectType = object.getType();

        if(objectType.equals("air_conditioner")){
            return new AcListViewItem(context);
        }
        else if (objectType.equals("shade")){
            // The same position-control check as the row-type method, so a shade with position
            // control gets the control row.
            if(((Blind)object).canControlPosition()){
                return new BlindControlListViewItem(context);
            }
            else {
                return new BlindListViewItem(context);
            }
        }
        else if(objectType.equals("garage_door")){
            return new GarageDoorListViewItem(context);
        }
        else if (objectType.equals("light_bulb"))
        {
            return  new LightEventListViewItem(context);
        }
        else if (objectType.equals("lock"))
        {
            return new LockSceneListItem(context);
        }
        else if (objectType.equals("camera"))
        {
            return new CameraListViewItem(context);
        }
        else if (objectType.equals("thermostat")){
            return new ThermostatListViewItem(context);
        }
        else if (objectType.equals("water_heater")){
            return new WaterHeaterListViewItem(context);
        }
        else if (objectType.equals("outlet")){
            return new OutletListViewItem(context);
        }
        else if (objectType.equals("refrigerator")){
            return new FridgeListViewItem(context);
        }
        else if (objectType.equals("siren")){
            return new SirenListViewItem(context);
        }
        else if (objectType.equals("group")){
            Group group = (Group)object;
            // The same first-match order as the row-type method: the "@lights" name and light-bulb
            // or binary-switch members win over every other member type.
            if(group.getName().equals("@lights") ||
                    group.hasMemberType("light_bulb") || group.hasMemberType("binary_switch")){
                return new LightEventListViewItem(context);
            }
            else if (group.hasMemberType("air_conditioner")){
                return new AcListViewItem(context);
            }
            else if (group.hasMemberType("shade")){
                return new BlindListViewItem(context);
            }
            else if(group.isCanaryGroup()){
                return new CanaryListViewItem(context);
            }
            else if (group.hasMemberType("thermostat")) {
                return new ThermostatListViewItem(context);
            }

        }
        else if (objectType.equals("fan")){
            return new FanListViewItem(context);
        }
        else if (objectType.equals("robot")){
            return new RobotSceneListItem(context);
        }
        else if (objectType.equals("bridge")){
            return new BridgeListViewItem(context);
        }
        else if (objectType.equals("binary_switch")) {
            WinkDevice device = (WinkDevice)object;
            if (device.getNavigationType().equals("shutoff_value")) {
                return new ValveSwitchListViewItem(context);
            } else {
                return new BinarySwitchListViewItem(context);
            }
        }
        else if (objectType.equals("speaker") || objectType.equals("sonos_household")) {
            return new SpeakerListViewItem(context);
        }

        // Unlike the row-type method, this message leaves out the object key; a group that matched
        // no member test also ends here.
        throw new IllegalStateException("Unknown type "  + objectType);
    }
}
