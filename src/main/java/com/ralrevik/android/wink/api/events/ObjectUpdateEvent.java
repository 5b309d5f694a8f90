/*
 * Update event for a single cached API element plus its source. The id and type accessors forward
 * to that element, so they need mElement to be non-null.
 */
package com.ralrevik.android.wink.api.events;


import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;

public class ObjectUpdateEvent extends BaseUpdateEvent {
  public CacheableApiElement mElement;

  /**
   * The class argument is not used. The unchecked cast only sets the return type, so a mismatch
   * shows up as a ClassCastException where the caller uses the result.
   */
  public <T> T getElement(Class<T> cast_to_class) {
    return (T)mElement;
  }

  public CacheableApiElement getElement() {
    return mElement;
  }

  public String getId() {
    return mElement.getId();
  }

  public String getType() {
    return mElement.getType();
  }

  public boolean isType(String check_type) {
    return mElement.getType().equals(check_type);
  }

  public ObjectUpdateEvent(CacheableApiElement element, APIService.Source source) {
    super(source);
    mElement = element;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ObjectUpdateEvent{");
    sb.append("mElement=").append(mElement);
    sb.append("source=").append(mSource);
    sb.append('}');
    return sb.toString();
  }

}
