/*
 * Models a smoke and carbon monoxide alarm on top of WinkDevice, reading its state from the
 * display values smoke_severity, co_severity, battery, smoke_detected and co_detected.
 * Manufacturer strings decide whether the alarm can be renamed and whether it reports battery
 * percentage, and the warning check combines the detection and battery checks.
 */
package com.ralrevik.android.wink.api.smokealarm;

import android.content.Context;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

/**
 * Class representing a WINK smoke alarm
 */
public class SmokeAlarm extends WinkDevice {
  public String smoke_detector_id;

  @Override
  public boolean isNameable() {
    // Only a "nest" manufacturer blocks renaming; any other value, including null, leaves the
    // alarm nameable.
    return !isNest();
  }

  @Override
  public boolean hasBatteryPercentagePostbacks() {
    // Only "kidde" alarms report no battery percentage; a null manufacturer counts as reporting.
    return !"kidde".equals(getDeviceManufacturer());
  }

  public static SmokeAlarm retrieve(String id) {
    return (SmokeAlarm) WinkDevice.retrieve("smoke_detector", id);
  }

  @Override
  public String getDeprecatedType() {
    return "smoke_detector";
  }

  @Override
  public String getDeprecatedId() {
    return smoke_detector_id;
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

  public boolean hasSmokeEmergency() {
    // Only a severity of exactly 1.0 counts; a value such as 0.5 does not.
    return getDisplayDoubleValue("smoke_severity") == 1.0;
  }

  public boolean hasCOEmergency() {
    return getDisplayDoubleValue("co_severity") == 1.0;
  }

  public boolean hasLowBattery() {
    Double batteryLevel = getDisplayDoubleValueAllowNull("battery");
    // A missing battery reading never counts as low; otherwise any level at or below the shared
    // threshold does.
    return batteryLevel != null && batteryLevel <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD;
  }

  public boolean isSmokeDetected() {
    return getDisplayBooleanValue("smoke_detected");
  }

  public boolean isCarbonMonoxideDetected() {
    return getDisplayBooleanValue("co_detected");
  }

  public boolean isInWarningState() {
    // The severity-based emergency checks are not part of this test.
    return isCarbonMonoxideDetected() || isSmokeDetected() || hasLowBattery();
  }

  public boolean isKidde() {
    return "kidde".equals(getDeviceManufacturer());
  }

  @Override
  public boolean isNest() {
    return "nest".equals(getDeviceManufacturer());
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public String getPluralType() {
    return "smoke_detectors";
  }
}
