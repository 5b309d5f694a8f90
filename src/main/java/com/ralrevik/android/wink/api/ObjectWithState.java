/*
 * Extends the reading-backed object with a desired_state holding values requested for the device
 * but not yet confirmed. Most display getters check desired_state first and fall back to the last
 * reading, so a pending value is reported in place of the reading, and removing a key from
 * desired_state reverts to the reading. Subclasses decide which fields an automation may set and
 * which to strip when powered is false, and defaultAutomatedDesiredState combines the two into a
 * snapshot. updateDesiredState sends a desired state to the server only when the user is
 * subscribed.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;


import com.ralrevik.android.wink.api.base.TempUtil;

import java.util.List;

public abstract class ObjectWithState extends ObjectWithReading {
  public ObjectState desired_state;

  /**
   * Example: a type of garage_door displays as garage door; null when the type is null.
   */
  public String getDisplayType() { return getType() != null ? getType().replace('_', ' ') : null; }
  public abstract boolean isEffect();
  public abstract boolean isCause();
  public abstract boolean canCauseSelf();
  public abstract List<String> automatedDesiredStateFields(Context context);

  public void setState(String key, Object value) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      desired_state.setValue(key, value);
  }

  /**
   * Converts from the user's preferred unit to Celsius through TempUtil before storing, so
   * temperatures set here are held in Celsius.
   */
  public void setTemperatureState(String key, Double temperature) {
      setState(key, TempUtil.preferredToCelsius(temperature));
  }

  /**
   * Unlike the other mutators, this does not create desired_state first, so it expects one to
   * exist.
   */
  public void clearTransitionaryState(String key) {
    desired_state.remove(key);
  }

  public void clearState() {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      desired_state.clear();
  }

  /**
   * A key present in desired_state marks a pending change; an empty desired_state is created when
   * there is none.
   */
  public boolean getIsInTransitionaryState(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key);
  }

  /**
   * Removes the pending value once the reading's desired_<key>_changed_at exceeds <key>_changed_at
   * by more than 120. Example: values 1000 and 850 differ by 150, so the key is removed; 1000 and
   * 900 differ by 100, so it stays.
   */
  public void clearTransitionaryStateIfExpired(String key) {
    if (getIsInTransitionaryState(key)) {
      Long lastChanged = getLastReading().getLongValue("desired_" + key + "_changed_at");
      Long currentChanged = getLastReading().getLongValue(key + "_changed_at");
      if (lastChanged - currentChanged > 120) {
	desired_state.remove(key);
      }
    }
  }

  public boolean getDisplayBooleanValue(String key) {
  	if (desired_state == null) {
       		desired_state = new ObjectState();
    	}
    	// Presence of the key in desired_state, not its value, decides which source answers.
    	return desired_state.hasField(key) ? desired_state.getBooleanValue(key) : super.getDisplayBooleanValue(key);
	}
	
  public boolean getDisplayBooleanValue(String key, boolean defaultValue) {
    if (desired_state == null) {
      desired_state = new ObjectState();
    }
    return desired_state.hasField(key) ? desired_state.getBooleanValue(key, defaultValue) : super.getDisplayBooleanValue(key, defaultValue);
  }

  public Boolean getDisplayBooleanValueAllowNull(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key) ? desired_state.getBooleanValueAllowNull(key) : super.getDisplayBooleanValueAllowNull(key);
  }

  public double getDisplayDoubleValue(String key) {
    if (desired_state == null) {
      desired_state = new ObjectState();
    }
    return desired_state.hasField(key) ? desired_state.getDoubleValue(key) : super.getDisplayDoubleValue(key);
  }

  public Double getDisplayDoubleValueAllowNull(String key) {
    if (desired_state == null) {
      desired_state = new ObjectState();
    }
    return desired_state.hasField(key) ? desired_state.getDoubleValueAllowNull(key) : super.getDisplayDoubleValueAllowNull(key);
  }
  
  public int getDisplayIntegerValue(String key) {
  	if (desired_state == null) {
       		desired_state = new ObjectState();
    	}
    	return desired_state.hasField(key) ? desired_state.getIntegerValue(key) : super.getDisplayIntegerValue(key);
	}
	
  public long getDisplayLongValue(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key) ? desired_state.getLongValue(key) : super.getDisplayLongValue(key);
  }
  public Long getDisplayLongValueAllowNull(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      // Unlike the other overrides, this chooses by a non-null result rather than hasField, so a
      // key present in desired_state whose value comes back null falls through to the reading.
      Long result = desired_state.getLongValueAllowNull(key);
      return result == null ? super.getDisplayLongValueAllowNull(key) : result;
  }

    public List<String> getDisplayStringArrayValueAllowNull(String key) {
        if (desired_state == null) {
            desired_state = new ObjectState();
        }
        // Also chooses by a non-null result; the array is fetched a second time for the return
        // value.
        List<String> result = desired_state.getArrayValue(key);
        return result != null ? desired_state.getArrayValue(key) : super.getDisplayStringArrayValueAllowNull(key);
    }

  public String getDisplayStringValue(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key) ? desired_state.getStringValue(key) : super.getDisplayStringValue(key);
  }

    public Double getDisplayTemperatureValue (String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key) ? desired_state.getTemperatureValue(key) : super.getDisplayTemperatureValue(key);
  }

    /**
     * Null by default, meaning nothing is stripped; subclasses can return field names to drop from
     * automation states whose powered is false.
     */
    public List<String> automatedPoweredOnlyFields(Context context) {
        return null;
    }

    /**
     * Mutates and returns the same state: when it holds powered set to false, each listed field
     * present in it is removed. Example: with a list containing brightness, {powered:false,
     * brightness:0.5} becomes {powered:false}. automatedPoweredOnlyFields is called twice, so it
     * must return the same list each time.
     */
    public ObjectState sanitizeAutomationState(Context context, ObjectState state) {
        if (state.hasField("powered") && !state.getBooleanValue("powered") && automatedPoweredOnlyFields(context) != null) {
            for (String fieldName : automatedPoweredOnlyFields(context)) {
                if (state.hasField(fieldName)) {
                    state.remove(fieldName);
                }
            }
        }
        return state;
    }
    /**
     * Variant of sanitizeAutomationState that compares each listed field name with profile before
     * removing it.
     */
    public ObjectState sanitizeAutomationStateThermostat(Context context, ObjectState state) {
        if (state.hasField("powered") && !state.getBooleanValue("powered") && automatedPoweredOnlyFields(context) != null) {
            for (String fieldName : automatedPoweredOnlyFields(context)) {
                if (state.hasField(fieldName) && fieldName != "profile") {
                    state.remove(fieldName);
                }
            }
        }
        return state;
    }

    /**
     * Copies each automation field's current display value, desired first and reading otherwise
     * through getDisplayValue, then strips powered-only fields when powered is false; if the
     * subclass returns null the result is an empty state.
     */
    public ObjectState defaultAutomatedDesiredState(Context context) {
        ObjectState defaultState = new ObjectState();

        List<String> fields = automatedDesiredStateFields(context);
        if (fields != null) {
            for (String fieldName : fields) {
                defaultState.setValue(fieldName, getDisplayValue(fieldName));
            }
        }
        return sanitizeAutomationState(context, defaultState);
    }

  public Object getDisplayValue(String key) {
      if (desired_state == null) {
          desired_state = new ObjectState();
      }
      return desired_state.hasField(key) ? desired_state.getValue(key) : super.getDisplayValue(key);
  }

  public ObjectState getDesiredState() {
    if (desired_state == null) {
      desired_state = new ObjectState();
    }
    return desired_state;
  }

    public void setDesiredState(ObjectState desired_state) {
        this.desired_state = desired_state;
    }

    /**
     * Does nothing, and never calls the handler, unless User.isSubscribed; the path comes from the
     * plural type and id, for example locks and 7 give /locks/7/desired_state.
     */
    public void updateDesiredState(Context context, DesiredStateWrapper desiredState, ResponseHandler responseHandler) {
	if (User.isSubscribed) {
	    RestManager.putWithAuth(context,
		    String.format("/%s/%s/desired_state", getPluralType(), getId()),
		    desiredState,
		    responseHandler);
        }
    }

  /**
   * Sends a single key and leaves the local desired_state untouched, so a caller that wants the
   * pending value displayed must also call setState.
   */
  public void updateDesiredState(Context context, String key, Object value, ResponseHandler handler) {
    ObjectState state = new ObjectState();
    state.setValue(key, value);
    updateDesiredState(context, new DesiredStateWrapper(state), handler);
  }

  /**
   * Defaults to false; Member.isRestricted consults it for garage doors.
   */
  public boolean isRestrictedToShortcuts() {
      return false;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder("ObjectWithState{desired_state=");
    b.append(desired_state).append('}');
    return b.toString();
  }
}
