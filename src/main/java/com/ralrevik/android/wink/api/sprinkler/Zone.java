/*
 * Models one watering zone of a sprinkler, tied to its controller by sprinkler_id and listed from
 * the zone cache. It is neither an automation cause nor an effect. Routine reads its
 * active_changed_at and manufacturer id to time a run.
 */
package com.ralrevik.android.wink.api.sprinkler;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

/**
 * Class representing a WINK zone
 */
public class Zone extends WinkDevice {
  public String sprinkler_id;
  public String zone_id;

  public static List<Zone> retrieveList() {
    return (List< Zone > ) CacheableApiElement.retrieveList("zone");
  }

  @Override
  public boolean isCause() {
    return false;
  }

  @Override
  public boolean isEffect() {
    return false;
  }

  @Override
  public boolean canCauseSelf() {
    return false;
  }

  @Override
  public String getDeprecatedType() {
    return "zone";
  }

  @Override
  public String getDeprecatedId() {
    return zone_id;
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public String getPluralType() {
    return "zones";
  }
}
