/*
 * Holds the data for one saved speaker favorite, with its service and image.
 */
package com.ralrevik.android.wink.api.speaker;

import com.ralrevik.android.wink.api.ApiElement;

public class Favorite extends ApiElement {
  public String id;
  public String name;
  public String description;
  public Service service;
  public String imageUrl;
}
