/*
 * A feature that can be bought, as returned by the cashier service. supported_feature is the key
 * Cashier uses to match features and purchases, and isWinkPlus compares it with a literal, so a
 * null value gives false.
 */
package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import com.ralrevik.android.wink.api.ApiElement;

public class Feature extends ApiElement {

    public Double price;
    public String provider;
    public String name;
    public String supported_feature;
    public String feature_id;
    public String payment_type;
    public int interval_count;
    public String interval;
    public String description;
    public int trial_period_days;

    public Feature(String supportedFeature) {
        supported_feature = supportedFeature;
    }

    public boolean isWinkPlus() {
        return "wink_plus".equals(supported_feature);
    }

}
