/*
 * Models a power strip that holds an array of outlets and exposes them as cacheable children, so
 * each outlet can be cached alongside its strip. The strip itself is neither a cause nor an effect
 * and has no automated desired-state fields.
 */
package com.ralrevik.android.wink.api.pivotpower;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class PowerStrip extends WinkDevice {
    public static final String POWER_STRIP = "powerstrip";
    public String powerstrip_id;
    public Outlet[] outlets;

    public static List<PowerStrip> retrieveDevices() {
        // Unchecked cast of the cached list stored under the "powerstrip" key; callers assume that
        // every entry is a PowerStrip.
        return (List<PowerStrip>) CacheableApiElement.retrieveList(POWER_STRIP);
    }

    @Override
    public String getDeprecatedId() {
        return powerstrip_id;
    }

    @Override
    public String getDeprecatedType() {
        return POWER_STRIP;
    }

    @Override
    public String getPluralType() {
        return "powerstrips";
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    @Override
    public boolean hasCacheableChildren() {
        return true;
    }

    @Override
    public List<CacheableApiElement> getCacheableChildren() {
        // The returned list is a view over the outlets array, so outlets must be non-null when
        // this is called.
        return Arrays.asList(outlets);
    }

    /**
     * Matches on outlet_index rather than on id and replaces only the first outlet with that
     * index. If no index matches, the array is left as it was.
     */
    public void setOutlet(Outlet outlet) {
        for (int i = 0; i < outlets.length; ++i) {
            if (outlets[i].outlet_index == outlet.outlet_index) {
                outlets[i] = outlet;
                return;
            }
        }
    }
}
