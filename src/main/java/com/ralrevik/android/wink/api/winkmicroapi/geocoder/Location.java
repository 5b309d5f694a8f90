/*
 * Gson-mapped geocoder location: an address, a description, and coordinates read from the JSON
 * keys "long" and "lat".
 */
package com.ralrevik.android.wink.api.winkmicroapi.geocoder;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Location {
    public Address address;

    public String description;

    @SerializedName("long")
    public Double longitude;

    @SerializedName("lat")
    public Double latitude;

}
