/*
 * Narrows activity entries to those whose changed object is a WinkDevice with the fragment's
 * navigation type, then applies the superclass filter to what is left.
 */
package com.ralrevik.android.wink.core;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;

import java.util.ArrayList;
import java.util.List;

public class NavTypeActivityElementFragment extends ActivityElementFragment {

    @Override
    public List<ActivityElement> filteredActivityElements(List<ActivityElement> elements) {
        List<ActivityElement> navTypeElements = new ArrayList<ActivityElement>();
        for (ActivityElement el : elements) {
            CacheableApiElement element = el.getChangedObject();
            // Entries with no changed object, or whose object is not a device, are dropped.
            if (element != null) {
                if ((element instanceof WinkDevice) && ((WinkDevice) element).getNavigationType().equals(mNavigationType)) {
                    navTypeElements.add(el);
                }
            }
        }
        return super.filteredActivityElements(navTypeElements);
    }

}
