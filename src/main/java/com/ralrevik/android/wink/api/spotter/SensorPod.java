/*
 * Models a sensor pod, deriving its navigation type, nameability and the categories a user may
 * assign from its manufacturer and model strings and its capabilities. Some checks call getModel
 * and others read the manufacturer_device_model field directly, so they can draw on different
 * sources. getSupportedCategories walks a fixed order of manufacturer and model rules before
 * falling back to the inherited categories.
 */
package com.ralrevik.android.wink.api.spotter;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class representing a WINK sensor pod
 */
public class SensorPod extends WinkDevice {

  public String sensor_pod_id;

  @Override
  public String getDeprecatedType() {
    return "sensor_pod";
  }

  @Override
  public boolean hasBatteryPercentagePostbacks() {
    // Only "quirky_ge" pods report no battery percentage.
    return !"quirky_ge".equals(getDeviceManufacturer());
  }

  public static SensorPod retrieve(String id) {
    return (SensorPod) WinkDevice.retrieve("sensor_pod", id);
  }

  public static List<SensorPod> retrieveList() {
    // Fetches cached elements of the single type sensor_pod and casts the resulting list.
    return (List<SensorPod>) CacheableApiElement.retrieveList(Collections.singletonList("sensor_pod"));
  }

  @Override
  public String getDeprecatedId() {
    return sensor_pod_id;
  }

  @Override
  public String getNavigationType() {
    // An exact quirky_ge_spotter_v2 model gets its own type, any other model containing "spotter"
    // gets quirky_ge_spotter, and every other pod gets sensor_pod.
    if (isSpotter()) {
      return isSpotterV2() ? "quirky_ge_spotter_v2" : "quirky_ge_spotter";
    }
    return "sensor_pod";
  }

  @Override
  public boolean isCause() {
    return true;
  }

  @Override
  public boolean isEffect() {
    return false;
  }

  @Override
  public boolean canCauseSelf() {
    return false;
  }

  public boolean isSpotter() {
    String model = getModel();
    // This is a substring match, so quirky_ge_spotter and quirky_ge_spotter_v2 both count; a null
    // model does not.
    return model != null && model.contains("spotter");
  }

  public boolean isSpotterV1() {
    // Reads the manufacturer_device_model field, not getModel.
    return "quirky_ge_spotter".equals(manufacturer_device_model);
  }

  public boolean isSpotterV2() {
    return "quirky_ge_spotter_v2".equals(getModel());
  }

  public boolean isRelay() {
    return "wink_relay_sensor".equals(getModel());
  }

  @Override
  public boolean isNameable() {
    // Within this class, ecobee pods are the ones that cannot be renamed.
    return !isEcobee();
  }

  @Override
  public String getCategory(Context context) {
    // Pella tilt sensors are filed as garage door sensors, whatever category is inherited.
    if ("pella_tilt_sensor".equals(manufacturer_device_model)) {
      return "@garage_door_sensors";
    }

    return super.getCategory(context);
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public String getPluralType() {
    return "sensor_pods";
  }

  @Override
  public List<String> getSupportedCategories(Context context) {
    final String deviceManufacturer = getDeviceManufacturer();
    List<String> doorSensorCategories = Arrays.asList("@door_sensors", "@sliding_door_sensors", "@cabinet_sensors", "@window_sensors", "@drawer_sensors");
    // The rules are checked in order and the first manufacturer match decides. For example, a
    // pella pod with any other model skips the capability rule below and gets the inherited list.
    if ("quirky_ge".equals(deviceManufacturer)
      && "quirky_ge_tripper".equals(manufacturer_device_model)) {
      return doorSensorCategories;
    } else if ("pella".equals(deviceManufacturer)) {
      // Other Pella models fall back to the default categories
      if ("pella_deadbolt_sensor".equals(manufacturer_device_model) || "pella_door_sensor".equals(manufacturer_device_model)) {
        return doorSensorCategories;
      }
    } else if ("linear".equalsIgnoreCase(deviceManufacturer)
      && "linear_wadwaz_1".equals(manufacturer_device_model)) {
      // The linear manufacturer is matched case-insensitively, unlike the others.
      return doorSensorCategories;
    } else if (capabilities != null && capabilities.hasField("opened")) {
      if ("andersen".equals(deviceManufacturer)
        && capabilities.hasField("locked")) {
        return super.getSupportedCategories(context);
      } else {
        return doorSensorCategories;
      }
    }
    return super.getSupportedCategories(context);
  }
}
