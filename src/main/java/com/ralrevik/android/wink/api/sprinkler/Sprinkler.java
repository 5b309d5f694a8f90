/*
 * Models a sprinkler controller and finds its routines and zones by filtering the cached Routine
 * and Zone lists on a sprinkler_id equal to this device's id. recentRoutine builds on
 * activeRoutine and retrieveRoutines. It prefers a running routine and otherwise picks the one
 * activated most recently.
 */
package com.ralrevik.android.wink.api.sprinkler;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class representing a WINK sprinkler
 */
public class Sprinkler extends WinkDevice {
  public String sprinkler_id;

  public static Sprinkler retrieve(String id) {
    return (Sprinkler) WinkDevice.retrieve("sprinkler", id);
  }

  public Routine activeRoutine() {
    List<Routine> routines = Routine.retrieveList();
    for (Routine routine : routines) {
      // Returns the first active routine in cache order, or null when none is active.
      if (getId().equals(routine.sprinkler_id) && routine.getDisplayBooleanValue("active")) {
        return routine;
      }
    }
    return null;
  }

  public Routine recentRoutine() {
    Routine runningRoutine = activeRoutine();
    if (runningRoutine == null) {
      List<Routine> routines = retrieveRoutines();
      if (routines.size() > 0) {
        // Sort on time, most recent first
        Collections.sort(routines, new Comparator< Routine > () {
          @Override
          public int compare(Routine lhs, Routine rhs) {
            // Orders active_changed_at from newest to oldest, so values 100 and 200 put the 200
            // routine at index 0.
            return (lhs.getDisplayLongValue("active_changed_at") < rhs.getDisplayLongValue("active_changed_at")) ? 1 : -1;
          }
        });
        Routine r = routines.get(0);
        // If the newest routine has no active_changed_at value, the method yields null.
        if (r.getDisplayLongValueAllowNull("active_changed_at") != null) {
          return r;
        }
      }
    } else {
      return runningRoutine;
    }
    return null;
  }

  public List<Routine> retrieveRoutines() {
    // Builds a new list, so sorting it in recentRoutine does not reorder the cached list.
    List<Routine> result = new ArrayList<Routine>();
    List<Routine> matches = Routine.retrieveList();
    for (Routine match : matches) {
      if (getId().equals(match.sprinkler_id)) {
        result.add(match);
      }
    }
    return result;
  }

  public List<Zone> retrieveSortedZones() {
    List<Zone> zones = new ArrayList<Zone>();
    List<Zone> matches = Zone.retrieveList();
    for (Zone match : matches) {
      // Disabled zones are left out, and the rest are then sorted by ascending sort_order.
      if (getId().equals(match.sprinkler_id) && match.getDisplayBooleanValue("enabled")) {
        zones.add(match);
      }
    }

    Collections.sort(zones, new Comparator< Zone > () {
      @Override
      public int compare(Zone lhs, Zone rhs) {
        return (lhs.getDisplayIntegerValue("sort_order") > rhs.getDisplayIntegerValue("sort_order")) ? 1 : -1;
      }
    });

    return zones;
  }

  @Override
  public String getDeprecatedType() {
    return "sprinkler";
  }

  @Override
  public String getDeprecatedId() {
    return sprinkler_id;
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
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public String getPluralType() {
    return "sprinklers";
  }
}
