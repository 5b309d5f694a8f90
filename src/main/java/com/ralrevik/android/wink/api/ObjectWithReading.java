/*
 * Base for cached API objects that carry a last reported reading, exposing typed getters that read
 * fields from last_reading. Each getter first replaces a null last_reading with an empty
 * ObjectState and then delegates, so an object without a reading answers with whatever ObjectState
 * returns for an absent key. last_reading carries OmitOnRequest, so RequestExclusionStrategy skips
 * it. ObjectWithState overrides most getters to prefer desired values over this reading.
 */
package com.ralrevik.android.wink.api;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectWithReading extends CacheableApiElement {
  @OmitOnRequest
  public ObjectState last_reading;

  /**
   * Even a read leaves a non-null last_reading behind, since the empty ObjectState is stored on
   * the object.
   */
  public Long getChangedAt(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getChangedAt(key);
  }

  public boolean getDisplayBooleanValue (String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getBooleanValue(key);
  }
  
  /**
   * The second argument is passed straight to ObjectState.getBooleanValue; ObjectWithState
   * overrides this overload and names the parameter defaultValue.
   */
  public boolean getDisplayBooleanValue(String key, boolean hasAutomationState) {
    if (last_reading == null) {
      last_reading = new ObjectState();
    }
    return last_reading.getBooleanValue(key, hasAutomationState);
  }

  public Boolean getDisplayBooleanValueAllowNull(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getBooleanValueAllowNull(key);
  }
  
  public double getDisplayDoubleValue(String key) {
    if (last_reading == null) {
      last_reading = new ObjectState();
    }
    return last_reading.getDoubleValue(key);
  }

  public Double getDisplayDoubleValueAllowNull(String key) {
    if (last_reading == null) {
      last_reading = new ObjectState();
    }
    return last_reading.getDoubleValueAllowNull(key);
  }

    public int getDisplayIntegerValue(String key) {
      if (last_reading == null) {
       last_reading = new ObjectState();
      }
      return last_reading.getIntegerValue(key);
    }
  
  public long getDisplayLongValue(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getLongValue(key);
  }
  public Long getDisplayLongValueAllowNull(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getLongValueAllowNull(key);
  }

  /**
   * Turns a null result into a new empty list; because it calls the overridable nullable variant,
   * a subclass's desired-state lookup applies here too.
   */
  public List<String> getDisplayStringArrayValue(String key) {
      List<String> result = getDisplayStringArrayValueAllowNull(key);
      return result == null ? new ArrayList<String>() : result;
  }

    public List<String> getDisplayStringArrayValueAllowNull(String key) {
        if (last_reading == null) {
            last_reading = new ObjectState();
        }
        return last_reading.getArrayValue(key);
    }

  public String getDisplayStringValue(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getStringValue(key);
  }

  /**
   * Falls back to defaultValue only when the value is null; it goes through the overridable
   * single-argument version, so a subclass's desired value wins here as well.
   */
  public String getDisplayStringValue(String key, String defaultValue) {
    String result = getDisplayStringValue(key);
    return (result != null) ? result : defaultValue;
  }

  public Double getDisplayTemperatureValue (String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getTemperatureValue(key);
  }
  
  public Object getDisplayValue(String key) {
      if (last_reading == null) {
          last_reading = new ObjectState();
      }
      return last_reading.getValue(key);
  }

  /**
   * Unlike the field set through setLastReading, this never returns null.
   */
  public ObjectState getLastReading() {
    if(last_reading == null) {
      last_reading = new ObjectState();
    }
    return last_reading;
  }

  public boolean hasLastReadingField(String fieldName) {
    if (last_reading == null) {
      last_reading = new ObjectState();
    }
    return last_reading.hasField(fieldName);
  }

  public void setLastReading(ObjectState last_reading) {
      this.last_reading = last_reading;
  }

  /**
   * Merges into the existing reading without the lazy creation the getters perform, so
   * last_reading must already be set, for example by an earlier getter or setLastReading.
   */
  public void mergeReading(ObjectState object) {
      last_reading.merge(object, null);
  }

  /**
   * Reads the other object's reading through getLastReading, so a missing reading there becomes an
   * empty state before merging.
   */
  public void mergeReading(ObjectWithReading object) {
      last_reading.merge(object.getLastReading(), null);
  }
}
