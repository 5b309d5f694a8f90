/*
 * Holds one Hub reference, set by the constructor and publicly mutable.
 */
package com.ralrevik.android.wink.api.events;

import com.ralrevik.android.wink.api.Hub;

public class HubNeedsInternet {
  public Hub mHub;
  public HubNeedsInternet(Hub hub) {
    mHub = hub;
  }

}
