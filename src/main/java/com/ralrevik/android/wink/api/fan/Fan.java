/*
 * Fan device model. It fixes its type names, reports itself as both cause and effect, lists the
 * fields automation may set, and finds a paired light bulb by matching gang id.
 */
package com.ralrevik.android.wink.api.fan;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fan extends WinkDevice {
  public String fan_id;

  @Override
  public String getDeprecatedId() {
    return fan_id;
  }

  @Override
  public boolean canCauseSelf() {
    return(true);
  }

  @Override
  public String getDeprecatedType() {
    return("fan");
  }

  @Override
  public String getPluralType() {
    return "fans";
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
   * Only mode is listed for powered-only automation; the desired-state list adds powered.
   */
  @Override
  public List<String> automatedPoweredOnlyFields(Context context) {
    return (Arrays.asList("mode"));
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return (Arrays.asList("mode", "powered"));
  }

  /**
   * Scans every cached light_bulb element and returns the first one sharing this fan's gang id.
   * Returns null when this fan has no gang id or nothing matches. The cast assumes that
   * retrieveList returns only LightBulb instances for that type.
   */
  public LightBulb getLight() {
    List<String> types = new ArrayList<String>();
    types.add("light_bulb");
    List<LightBulb> light_bulbs = (List<LightBulb>)(List)CacheableApiElement.retrieveList(types);
    for (LightBulb light_bulb : light_bulbs) {
      if (getGangId() != null && getGangId().equals(light_bulb.getGangId())) {
        return light_bulb;
      }
    }
    return null;
  }

}
