/*
 * Base for update events: it records which APIService.Source produced an update and answers
 * whether that source counts as a server source or as a PubNub push.
 */
package com.ralrevik.android.wink.api.events;

import com.ralrevik.android.wink.api.APIService;

public class BaseUpdateEvent {
  public final APIService.Source mSource;

  public BaseUpdateEvent(APIService.Source source) {
    this.mSource = source;
  }

  public APIService.Source getSource() {
    return mSource;
  }

  /**
   * Counts four sources: REMOTE_PUBNUB, LOCAL_PUBNUB, HUBNUB and REFRESH. Any other source, null
   * included, gives false.
   */
  public boolean isFromServer() {
    return(mSource == APIService.Source.REMOTE_PUBNUB || mSource == APIService.Source.LOCAL_PUBNUB || mSource == APIService.Source.HUBNUB || mSource == APIService.Source.REFRESH);
  }

  /**
   * With require_remote true, only REMOTE_PUBNUB qualifies. Otherwise LOCAL_PUBNUB qualifies too;
   * HUBNUB does not.
   */
  public boolean isPubNub(boolean require_remote) {
    boolean pubnub_response;
    boolean remote = this.mSource == APIService.Source.REMOTE_PUBNUB;
    if (require_remote) {
      pubnub_response = remote;
    }
    else {
      pubnub_response = remote || this.mSource == APIService.Source.LOCAL_PUBNUB;
    }
    return(pubnub_response);
  }

}
