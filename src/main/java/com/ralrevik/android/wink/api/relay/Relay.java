/*
 * Relay is a Hub subtype whose copy constructor takes the id, model and name from a given hub and
 * starts with an empty reading.
 */
package com.ralrevik.android.wink.api.relay;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ObjectState;

public class Relay extends Hub {
    public Gang mGang = null;

    public Relay() {
    }

    public Relay(Hub hub) {
        hub_id = hub.hub_id;
        manufacturer_device_model = hub.manufacturer_device_model;
        name = hub.name;
        last_reading = new ObjectState();
    }
}
