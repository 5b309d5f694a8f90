/*
 * Wraps the list of Favorite entries held by a speaker household.
 */
package com.ralrevik.android.wink.api.speaker;

import com.ralrevik.android.wink.api.ApiElement;

import java.util.List;

public class Favorites extends ApiElement {
  public List<Favorite> items; // These are actually favorites
}
