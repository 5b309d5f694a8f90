/*
 * Holds one channel's settings as public fields: recipients, linked devices and services, units,
 * location, and route start and stop points. Each coordinate pair is stored as a two-element array
 * built by latLng.
 */
package com.ralrevik.android.wink.api.configuration;

import com.ralrevik.android.wink.api.ApiElement;

public class ChannelConfiguration extends ApiElement {

    public String locale;
    public String timezone;
    public String[] recipient_emails;
    public String[] recipient_phones;
    public String[] recipient_user_ids;
    public String[] wink_device_ids;
    public String[] wink_device_types;
    public String[] linked_service_ids;
    public String[] linked_service_types;
    public String channel_id;
    public UnitConfiguration units;

    public int outlet_index;

    public String transit_mode;

    public String location;
    public double[] lat_lng;

    public String start_location;
    public String stop_location;
    public double[] start_lat_lng;
    public double[] stop_lat_lng;

    public String reading_type;

    public String name;

    public boolean powered;

    public void setLatLong(double lat, double lng) {
        this.lat_lng = latLng(lat, lng);
    }

    public void setStartLatLong(double start_lat, double start_lng) {
        this.start_lat_lng = latLng(start_lat, start_lng);
    }

    public void setStopLatLong(double stop_lat, double stop_lng) {
        this.stop_lat_lng = latLng(stop_lat, stop_lng);
    }

    /**
     * Throws NumberFormatException when channel_id is null or is not a decimal integer.
     */
    public int getChannelType() {
        return Integer.parseInt(channel_id);
    }

    /**
     * Index 0 holds the latitude and index 1 the longitude. The three setters above pass their
     * arguments in this order.
     */
    public static double[] latLng(double lat, double lng) {
        return new double[]{lat, lng};
    }
}
