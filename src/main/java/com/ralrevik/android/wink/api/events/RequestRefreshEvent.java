/*
 * Refresh request whose optional type set starts null; toString renders that set as JSON through
 * GsonSingle.
 */
package com.ralrevik.android.wink.api.events;


import com.ralrevik.android.wink.api.GsonSingle;

import java.util.Set;

public class RequestRefreshEvent {
  public Set<String> mTypes = null;

  public RequestRefreshEvent() {
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RequestRefreshEvent{");
    sb.append(GsonSingle.getInstance().toJson(mTypes)).append('}');
    return sb.toString();
  }
}
