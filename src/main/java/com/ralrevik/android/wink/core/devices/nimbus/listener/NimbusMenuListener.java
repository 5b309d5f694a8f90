package com.ralrevik.android.wink.core.devices.nimbus.listener;

import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.nimbus.CloudClock;

import java.util.List;

/**
 * Told when a Nimbus menu changes the clock or the linked services.
 */
public interface NimbusMenuListener {
    void onClockUpdate(CloudClock element);

    void onServicesUpdate(List<LinkedService> services);
}
