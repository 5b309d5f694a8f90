/*
 * Models a sprinkler watering routine whose zones value lists zone ids, run durations and sort
 * orders. startTimeForZone lays the zones end to end from the moment the routine became active.
 * secondsRemainingForZone measures a running zone against that zone's own activation time.
 * Sprinkler links routines to itself through sprinkler_id.
 */
package com.ralrevik.android.wink.api.sprinkler;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class representing a WINK routine
 */
public class Routine extends WinkDevice {
  public String sprinkler_id;

  public static List<Routine> retrieveList() {
    return (List< Routine > ) CacheableApiElement.retrieveList("routine");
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

  public long startTimeForZone(final Zone zone) {
    long startTime = 0;

    // An inactive routine yields 0.
    if (getDisplayBooleanValue("active")) {
      startTime = getDisplayLongValue("active_changed_at");
      List<RoutineZone> zoneIds = (List< RoutineZone > ) getDisplayValue("zones");
      // Reorders the list returned by getDisplayValue in place, by ascending sort_order.
      Collections.sort(zoneIds, new Comparator< RoutineZone > () {
        @Override
        public int compare(RoutineZone lhs, RoutineZone rhs) {
          return (lhs.sort_order > rhs.sort_order) ? 1 : -1;
        }
      });

      for (RoutineZone zoneId : zoneIds) {
        if (zoneId.id.equals(zone.getManufacturerId())) {
          return startTime;
        }
        // Each earlier zone's duration pushes the start later. With active_changed_at at 1000 and
        // earlier durations of 300 and 600, the third zone starts at 1900.
        startTime += zoneId.duration;
      }
    }
    // A zone missing from the list also yields 0.
    return 0;
  }

  public long secondsRemainingForZone(Zone zone) {
    List<RoutineZone> zoneIds = (List< RoutineZone > ) getDisplayValue("zones");
    for (RoutineZone zoneId : zoneIds) {
      if (zoneId.id.equals(zone.getManufacturerId())) {
        // The current time is converted to seconds. A 600 duration started 250 seconds ago leaves
        // 350; an overrun goes negative and is clamped to 0 below.
        long secondsRemaining = zoneId.duration - (((System.currentTimeMillis() / 1000) - zone.getDisplayLongValue("active_changed_at")));
        if (secondsRemaining > 0) {
          return secondsRemaining;
        } else {
          return 0;
        }
      }
    }
    return 0;
  }

  @Override
  public String getDeprecatedType() {
    return "routine";
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public String getPluralType() {
    return "routines";
  }
}
