/*
 * One zone entry within a routine: its id, run duration and position.
 */
package com.ralrevik.android.wink.api.sprinkler;

import com.ralrevik.android.wink.api.ApiElement;

public class RoutineZone extends ApiElement {

  public long duration;
  public String id;
  public int sort_order;
}
