/*
 * Holds address parts as public fields and reduces them to one locality name, falling back from
 * city to town, village, then county.
 */
package com.ralrevik.android.wink.api.winkmicroapi.geocoder;

import androidx.annotation.Keep;

@Keep
public class Address {

    public String city;
    public String town;
    public String village;
    public String state;
    public String county;

    public String getLocality() {
        if (city != null) {
            return city;
        } else if (town != null) {
            return town;
        } else if (village != null) {
            return village;
        } else if (county != null) {
            return county;
        }
        // Gives an empty string, not null, when all four are null; state never feeds the locality.
        return "";
    }

    public String getState() {
        return state;
    }
}
