/*
 * Holds a URL and a bundle id, stored as given with no checks.
 */
package com.ralrevik.android.wink.api.events;

public class HubFoundEvent {
  public String mUrl;
  public String mBundleId;

  public HubFoundEvent(String url, String bundle_id) {
    mUrl = url;
    mBundleId = bundle_id;
  }

}
