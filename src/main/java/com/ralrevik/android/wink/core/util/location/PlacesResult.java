/*
 * Holds one place search result as public fields; EditLocationFragment reads its description and
 * coordinates when a result is picked.
 */
package com.ralrevik.android.wink.core.util.location;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlacesResult {

    public String description;
    public String reference;
    /**
     * Read as latitude then longitude; boxed, so either the array or an element can be null.
     */
    public Double[] latlng;
    public String address;
    public String city;
    public String state;
    public String postal_code;
    public String country;

    public static final Logger log = LoggerFactory.getLogger(PlacesResult.class);

    @Override
    public String toString() {
        // Arrays.toString prints the coordinate values, and prints "null" for a missing array.
        return "PlacesResult{" +
                "description='" + description + '\'' +
                ", reference='" + reference + '\'' +
                ", latlng=" + Arrays.toString(latlng) +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", postal_code='" + postal_code + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
