/*
 * Update event carrying a list of cached API elements, the set of type names it covers, and its
 * source. Types come from the explicit argument when one is given; otherwise they are gathered
 * from the elements themselves. Receivers then filter the elements by reference names or by class,
 * and test which types the event covers.
 */
package com.ralrevik.android.wink.api.events;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUpdateEvent extends BaseUpdateEvent {
  public List<? extends CacheableApiElement> mElements;
  public Set<String> mTypes;

  public ListUpdateEvent(List<? extends CacheableApiElement> elements, Iterable<String> types,
                         APIService.Source source) {
    super(source);
    mElements = elements;
    mTypes = new HashSet<String>();
    // Explicit types win. When types is non-null, the elements' own types are ignored, even if
    // types is empty; when both are null, mTypes stays empty.
    if (types != null) {
      for (String type : types) {
        mTypes.add(type);
      }
    }
    else if (elements != null && elements.size() > 0) {
      for (CacheableApiElement element : elements) {
        mTypes.add(element.getType());
      }
    }
  }

  public List<? extends CacheableApiElement> getElements() {
    return mElements;
  }

  public List<? extends CacheableApiElement> getFilteredElements(Collection<String> reference_names) {
    return CacheableApiElement.getFilteredElements(getElements(), reference_names);
  }

  public <T> List<T> getFilteredElements(Collection<String> reference_names, Class<T> valid_class) {
    return CacheableApiElement.getFilteredElements(getElements(), reference_names, valid_class);
  }

  /**
   * Wraps the single name in a one-item list and delegates to the collection overload.
   */
  public List<? extends CacheableApiElement> getFilteredElements(String reference_names) {
    return getFilteredElements(Arrays.asList(reference_names));
  }

  /**
   * Keeps elements whose runtime class is valid_class or a subclass of it. Null elements are
   * skipped, and a null valid_class yields an empty list; mElements itself must be non-null here.
   */
  public <T> List<T> getFilteredElements(Class<T> valid_class) {
    List<T> valid_elements = new ArrayList<T>();
    for (CacheableApiElement element : mElements) {
      if (valid_class != null && element != null && valid_class.isAssignableFrom(element.getClass()))
      {
        valid_elements.add((T)element);
      }
    }
    return valid_elements;
  }

  public Set<String> getTypes() {
    return mTypes;
  }

  public boolean hasType(String type) {
    return mTypes.contains(type);
  }

  /**
   * True when every name in types_check is also in mTypes. For example, {light_bulb} checked
   * against {light_bulb, fan} is true, but the reverse is false; an empty check set is always
   * true.
   */
  public boolean isTypes(Set<String> types_check) {
    return Sets.difference(types_check, mTypes).size() == 0;
  }

}
