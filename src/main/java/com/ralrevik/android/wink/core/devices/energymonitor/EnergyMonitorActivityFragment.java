/*
 * Narrows the shared activity feed to energy-monitor events. An entry is kept when its changed
 * object has the energy_monitor type, or is a Gang flagged as an energy gateway. onCreate stores a
 * navigation type covering both kinds in the inherited field.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.os.Bundle;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.core.ActivityElementFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergyMonitorActivityFragment extends ActivityElementFragment {
    @Override
    public List<ActivityElement> filteredActivityElements(List<ActivityElement> activityElements) {
        List<ActivityElement> results = new ArrayList<>();
        for (ActivityElement activity : activityElements) {
            CacheableApiElement object = activity.getChangedObject();
            if (object != null) {
                if (object.isType("energy_monitor") ||
                        (object instanceof Gang && ((Gang)object).isEnergyGateway())) {
                    results.add(activity);
                }
            }
        }
        return results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comma-separated pair naming both object kinds that the filter above accepts.
        mNavigationType = "energy_monitor,gang";
    }
}
