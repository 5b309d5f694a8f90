/*
 * Describes one device field: its name, type, mutability, placement and a raw range or list of
 * choices, with getters that cast those raw values into typed arrays. A shared static table, built
 * on first request, lists field names under category keys.
 */
package com.ralrevik.android.wink.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FieldType extends ApiElement {
	private String field;
	private String type;
	private String mutability;
	private Placement placement;
	private Integer attribute_id;
	private Object[] range;
	private Object[] choices;
    /**
     * Category key to its field names; it stays null until getSupportedCategories builds it.
     */
    public static HashMap<String,List<String>> sSupportedCategories;

    /**
     * Built on first call without a lock. The lists come from Arrays.asList, so they can't grow or
     * shrink.
     */
    public static HashMap<String, List<String>> getSupportedCategories() {
        if(sSupportedCategories == null) {
            sSupportedCategories = new HashMap<>();
            sSupportedCategories.put(".sensors", Arrays.asList("temperature", "humidity",
                    "brightness", "loudness", "vibration", "motion", "occupied",
                    "liquid_detected", "pest_control_state"));
            sSupportedCategories
                    .put("@sliding_door_sensors", Arrays.asList("opened", "locked"));
            sSupportedCategories.put("@window_sensors", Arrays.asList("opened", "locked"));
            sSupportedCategories.put("@door_sensors", Arrays.asList("opened", "locked"));
            sSupportedCategories.put("@cabinet_sensors", Arrays.asList("opened"));
            sSupportedCategories.put("@garage_door_sensors", Arrays.asList("opened"));
            sSupportedCategories.put("@drawer_sensors", Arrays.asList("opened"));
        }

        return sSupportedCategories;
    }

	/**
	 * When mutability is null, both this and isMutabilityReadOnly return false.
	 */
	public boolean isMutabilityReadWrite() {
		if (mutability != null) {
			return mutability.equals("read-write");
		} else {
			return false;
		}
	}

	public boolean isMutabilityReadOnly() {
		if (mutability != null) {
			return mutability.equals("read-only");
		} else {
			return false;
		}
	}

	/**
	 * The range must be set and hold Double values, or this throws. intValue truncates toward
	 * zero, so [0.0, 99.9] becomes [0, 99].
	 */
	public int[] getIntRange() {
		int[] result = new int[range.length];
		for (int i = 0; i <range.length; i++) {
			result[i] = ((Double)range[i]).intValue();
		}
		return result;
	}

	public double[] getDoubleRange() {
		double[] result = new double[range.length];
		for (int i = 0; i <range.length; i++) {
			result[i] = (Double)range[i];
		}
		return result;
	}

	public Object[] getRange() {
		return range;
	}

	public Object[] getChoices() { return choices; }
	
	/**
	 * Each choice must be a String, or the cast throws ClassCastException.
	 */
	public String[] getStringChoices(){
        String[] result = new String[choices.length];
		for (int i=0; i<choices.length; i++){
			result[i] = (String)choices[i];
		}
		return result;
	}

	/**
	 * Choices must be Doubles; longValue drops the fraction, so 3.7 becomes 3.
	 */
	public Long[] getLongChoices(){
        Long[] result = new Long[choices.length];
		for (int i=0; i<choices.length; i++){
			result[i] = ((Double)choices[i]).longValue();
		}
		return result;
	}

    public Double[] getDoubleChoices() {
        Double[] result = new Double[choices.length];
        for (int i=0; i < choices.length; i++) {
            result[i] = (Double)choices[i];
        }
        return result;
    }

	public String getFieldName() {
		return field;
	}

	/**
	 * Appends _enabled to the field name, so brightness gives brightness_enabled.
	 */
	public String getEnabledField(){
		return field+"_enabled";
	}

	public void setChoices(Object[] choices) {
		this.choices = choices;
	}

	public void setFieldName(String fieldName) {
		this.field = fieldName;
	}

	public void setMutability(String mutability) {
		this.mutability = mutability;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRange(Object[] range) {
		this.range = range;
	}

	public Placement getPlacement(){
		return placement;
	}
	
	public static enum Placement{
		NE,
		NW,
		SE,
		SW;
		
		/**
		 * Every constant takes the same suffix. values()[ordinal()] is the constant itself, and
		 * its enum name gives, for example, NE_pressed.
		 */
		public String getDisplayField(){
			String suffix;
			switch(this){
				case NE:
					suffix = "_pressed";
					break;
				case NW:
					suffix = "_pressed";
					break;
				case SE:
					suffix = "_pressed";
					break;
				case SW:
					suffix = "_pressed";
					break;
				default:
					throw new IllegalStateException("No ObjectState field for placement " + this);
			}
			return values()[this.ordinal()]+suffix;
		}
	}
}
