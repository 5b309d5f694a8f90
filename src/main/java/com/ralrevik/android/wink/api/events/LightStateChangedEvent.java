/*
 * Wraps one CacheableApiElement passed in at construction; the field is public and not final, so
 * receivers can replace it.
 */
package com.ralrevik.android.wink.api.events;

import com.ralrevik.android.wink.api.CacheableApiElement;

public class LightStateChangedEvent {
  public CacheableApiElement mCacheableApiElement;

  public LightStateChangedEvent(CacheableApiElement cacheableApiElement) {
    mCacheableApiElement = cacheableApiElement;
  }
}
