/*
 * Models a household grouping of speakers that holds its favorites and serves only as an
 * automation effect. Whether it is shown depends on the cached speaker list, not on its own state.
 */
package com.ralrevik.android.wink.api.speaker;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

public class SpeakerHousehold extends WinkDevice {
  public String sonos_household_id;
  public Favorites favorites;

  @Override
  public boolean isNameable() {
    return false;
  }

  @Override
  public String getDeprecatedType() {
    return "sonos_household";
  }

  @Override
  public String getPluralType() {
    return "sonos_households";
  }

  @Override
  public String getDeprecatedId() {
    return sonos_household_id;
  }

  @Override
  public boolean isCause() {
    return false;
  }

  @Override
  public boolean isEffect() {
    return true;
  }

  @Override
  public boolean canCauseSelf() {
    return false;
  }

  @Override
  public boolean shouldDisplay() {
    // The double cast turns the untyped cached list into speakers without copying it, so every
    // element is expected to be a Speaker.
    List<Speaker> speakers = (List<Speaker>) (List) CacheableApiElement.retrieveList("speaker");
    for (Speaker speaker : speakers) {
      // One displayed group coordinator is enough to show the household; an empty speaker list
      // yields false.
      if (speaker.isGroupCoordinator() && speaker.shouldDisplay()) {
        return true;
      }
    }

    return false;
  }

  public static boolean hasSonosOnAccount() {
    // True when the cache holds at least one sonos_household entry.
    return CacheableApiElement.retrieveList("sonos_household").size() > 0;
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }
}
