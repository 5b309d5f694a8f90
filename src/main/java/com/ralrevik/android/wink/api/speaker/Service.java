package com.ralrevik.android.wink.api.speaker;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * The music service (radio, streaming account...) a speaker favorite plays from.
 */
public class Service extends ApiElement {
  public String id;
  public String name;
}
