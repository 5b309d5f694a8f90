/*
 * Describes the water heater device type to the shared WinkDevice machinery. It supplies the type
 * names and legacy id the base class uses and marks the device as an automation effect only. It
 * also lists which state fields automations may set. retrieve looks up a stored device by the
 * legacy type name and casts it, and isGasType reads a display value.
 */
package com.ralrevik.android.wink.api.waterheater;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class WaterHeater extends WinkDevice {

    public String water_heater_id;

    @Override
    public String getPluralType() {
        return "water_heaters";
    }

    @Override
    public String getDeprecatedType() {
        return "water_heater";
    }

    @Override
    public String getDeprecatedId() {
        return water_heater_id;
    }

    @Override
    public boolean isNameable() {
        return false;
    }

    @Override
    public boolean isCause() {
        return false;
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
    public boolean hasRemoteControl(Context context) {
        return true;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        // Automations may set power, mode and set point; the powered-only list drops powered
        // itself.
        return Arrays.asList("powered", "mode", "set_point");
    }

    @Override
    public List<String> automatedPoweredOnlyFields(Context context) {
        return Arrays.asList("mode", "set_point");
    }

    public static WaterHeater retrieve(final String water_heater_id) {
        return (WaterHeater) WinkDevice.retrieve("water_heater", water_heater_id);
    }
    
    public boolean isGasType(){
    	String rheemType = this.getDisplayStringValue("rheem_type");
    	// A missing value counts as not gas; the match looks for the substring anywhere and
    	// ignores case.
    	return rheemType != null ? rheemType.toLowerCase().contains("gas") : false;
    }
    
}
