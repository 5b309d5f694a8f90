/*
 * Refrigerator device model. It fixes its type names and automation fields, and reads fridge and
 * freezer temperatures and set-point limits from display values. It builds threshold-based
 * notification robots for the water filter and for temperatures. It also triggers a firmware
 * update followed by a refetch. Set-point limits fall back to fixed defaults when the device
 * reports none, and the temperature robot's threshold comes from those limits.
 */
package com.ralrevik.android.wink.api.fridge;

import android.content.Context;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.Arrays;
import java.util.List;

public class Fridge extends WinkDevice {

  public String refrigerator_id;
  @Override
  public String getDeprecatedType() {
    return("refrigerator");
  }

  @Override
  public boolean canCauseSelf() {
    return(true);
  }

  @Override
  public boolean isEffect() {
    return(true);
  }

  @Override
  public boolean isCause() {
    return(true);
  }

  /**
   * Looks up the cached refrigerator device with this id; a null lookup passes through the cast as
   * null.
   */
  public static Fridge retrieve(String fridge_id) {
    Fridge fridge = (Fridge)WinkDevice.retrieve("refrigerator", fridge_id);
    return(fridge);
  }

  @Override
  public String getPluralType() {
    return "refrigerators";
  }

  @Override
  public String getDeprecatedId() {
    return refrigerator_id;
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return (Arrays.asList("refrigerator_set_point", "freezer_set_point"));
  }

  /**
   * Builds a cause that fires when water_filter_remaining <= "0.05" (the string Double.toString
   * gives). It passes that cause with this fridge to
   * Robot.retrieveOrCreateNotificationRobotByCause.
   */
  public Robot retrieveOrCreateFilterRobot() {
    String property = "water_filter_remaining";
    String operator = "<=";
    String operand = Double.toString(0.05);
    Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(Condition.createThresholdCause(this, property, operator, operand), this);
    return(robot);
  }

  public boolean isUnknownDevice() {
    return getDisplayBooleanValue("unknown_device", false);
  }

  public Double getCurrentFridgeTemperature() {
    return (getDisplayTemperatureValue("refrigerator_temperature"));
  }

  public Double getFridgeTemperature() {
    return (getDisplayTemperatureValue("refrigerator_set_point"));
  }

  /**
   * Each limit getter uses the reported value when present, else a fixed default: max 5.0 and min
   * 3.0 for the fridge, max -18.0 and min -23.0 for the freezer.
   */
  public double getMaxFridgeTemp() {
    return (getDisplayDoubleValueAllowNull("max_refrigerator_set_point_allowed") != null? getDisplayDoubleValueAllowNull("max_refrigerator_set_point_allowed") : 5.0);
  }

  public double getMinFridgeTemp() {
    return (getDisplayDoubleValueAllowNull("min_refrigerator_set_point_allowed") != null? getDisplayDoubleValueAllowNull("min_refrigerator_set_point_allowed") : 3.0);
  }

  public Double getCurrentFreezerTemperature() {
    return (getDisplayTemperatureValue("freezer_temperature"));
  }

  public Double getFreezerTemperature() {
    return (getDisplayTemperatureValue("freezer_set_point"));
  }

  public double getMaxFreezerTemp() {
    return (getDisplayDoubleValueAllowNull("max_freezer_set_point_allowed") != null? getDisplayDoubleValueAllowNull("max_freezer_set_point_allowed") : -18.0);
  }

  public double getMinFreezerTemp() {
    return (getDisplayDoubleValueAllowNull("min_freezer_set_point_allowed") != null? getDisplayDoubleValueAllowNull("min_freezer_set_point_allowed") : -23.0);
  }

  /**
   * The threshold is the current maximum set point. With no reported limits, the fridge robot
   * fires when refrigerator_temperature > "5.0", and the freezer robot when freezer_temperature >
   * "-18.0".
   */
  public Robot retrieveOrCreateTemperatureRobot(boolean fridge) {
    String property = fridge? "refrigerator_temperature" : "freezer_temperature";
    String operator = ">";
    String operand = Double.toString(fridge? getMaxFridgeTemp() : getMaxFreezerTemp());
    Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(Condition.createThresholdCause(this, property, operator, operand), this);
    return(robot);

  }

  /**
   * A model counts as valid when one is set and the last reported error is not
   * invalid_model_number; a null last_error counts as no error.
   */
  public boolean hasValidModel() {
    String last_error = getDisplayStringValue("last_error");
    return(getModel() != null && !"invalid_model_number".equals(last_error));
  }

  /**
   * POSTs with no body to this device's update_firmware path. On success it refetches the device,
   * persists the fresh copy, and hands it to response. Failures of either the POST or the refetch
   * also go to response, which may be null.
   */
  public void updateFirmware(final Context context, final CacheableApiElement.ResponseHandler response) {
    String path = String.format("/refrigerators/%s/update_firmware", getId());
    RestManager.postWithAuth(context, path, (ApiElement)null, new BaseResponseHandler() {
      @Override
      public void onSuccess(String response_string) {
        // Without a context there is no refetch, and response is never called on a successful
        // POST.
        if (context != null) {
          fetch(context, new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable error, String response_string) {
              if (response != null) {
                response.onFailure(error, response_string);
              }
            }

            @Override
            public void onSuccess(CacheableApiElement element) {
              // Persisting before calling back means the stored copy already holds the fresh state
              // when the caller reacts.
              element.persist(context);
              if (response != null) {
                response.onSuccess(element);
              }
            }
          });
        }
      }

      @Override
      public void onFailure(Throwable error, String response_string) {
        if (response != null) {
          response.onFailure(error, response_string);
        }
      }
    });

  }


}
