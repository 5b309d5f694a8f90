/*
 * Models a networked speaker device, exposing group coordination, and reading playback actions and
 * metadata from its last reading. Its display name comes from the player_name value when present.
 * It acts only as an automation cause and cannot be renamed or shared. SpeakerHousehold uses
 * isGroupCoordinator to decide whether to show itself.
 */
package com.ralrevik.android.wink.api.speaker;

import android.content.Context;

import com.ralrevik.android.wink.api.WinkDevice;

import java.util.List;

public class Speaker extends WinkDevice {
  public PlaybackMetadata playback_metadata;
  public String speaker_id;
  public String sonos_household_id;

  @Override
  public String getPluralType() {
    return "speakers";
  }

  @Override
  public boolean isNameable() {
    return false;
  }

  @Override
  public String getDeprecatedType() {
    return "speaker";
  }

  @Override
  public String getNavigationType() {
    return "speaker";
  }

  @Override
  public String getDeprecatedId() {
    return speaker_id;
  }

  @Override
  public boolean isCause() {
    return true;
  }

  @Override
  public boolean isEffect() {
    return false;
  }

  @Override
  public boolean canCauseSelf() {
    return false;
  }

  public boolean isGroupCoordinator() {
    return getDisplayBooleanValue("is_group_coordinator");
  }

  public PlaybackActions getPlaybackActions() {
    // Casts whatever the last reading stores under allowed_playback_actions, so that value must
    // already be a PlaybackActions object.
    return (PlaybackActions) getLastReading().getValue("allowed_playback_actions");
  }

  public PlaybackMetadata getPlaybackMetadata() {
    return (PlaybackMetadata) getLastReading().getValue("playback_metadata");
  }

  @Override
  public String getAutomationDisplayName(Context context) {
    // When player_name has no value, the inherited automation name is used instead.
    if (getDisplayStringValue("player_name") != null) {
      return getDisplayStringValue("player_name");
    } else {
      return super.getAutomationDisplayName(context);
    }
  }

  @Override
  public List<String> automatedDesiredStateFields(Context context) {
    return null;
  }

  @Override
  public boolean canBeShared(Context context) {
    return false;
  }
}
