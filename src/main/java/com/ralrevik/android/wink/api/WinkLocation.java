/*
 * A plain holder for one location sample: coordinates, motion values, accuracy, a timestamp and an
 * optional linked geofence id, sent inside WinkLocationData.
 */
package com.ralrevik.android.wink.api;

public class WinkLocation extends ApiElement {
    public Double altitude;
    public Double[] coordinate;
    public Float confidence;
    public Float bearing;
    public Long timestamp;
    public Integer loitering_interval;
    public Float speed;
    public String geofence_id;
    public String activity_type;
    public Float accuracy;
    public Boolean isFromMockProvider;
}
