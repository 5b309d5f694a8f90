/*
 * Purchase record from the cashier service, also used through setCancelled and setFeatureId as a
 * partial body for purchase updates. Times are boxed Doubles and status is a free string checked
 * against literals, so an unknown or null status makes every status check false.
 */
package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import com.ralrevik.android.wink.api.ApiElement;

public class Purchase extends ApiElement {

    public Double expires_at;
    public Feature feature;
    public String feature_id;
    public String payment_type;
    public String provider;
    public String purchase_id;
    public Double purchased_at;
    public String status;
    public String user_id;
    public String uuid;
    public Double updated_at;
    public Double created_at;
    public Double trial_expires_at;

    public Double getExpiration() {
        return expires_at;
    }
    public Feature getFeature() {
        return feature;
    }
    public String getFeatureID() {
        return feature_id;
    }
    public String getId() {
        return purchase_id;
    }
    /**
     * Boxed value; getLastPurchase compares it with > to pick the most recent purchase.
     */
    public Double getPurchasedTime() {
        return purchased_at;
    }
    public String getStatus() {
        return status;
    }

    public String getUUID() {
        return uuid;
    }
    public Double getUpdatedAt() { return updated_at; }

    public boolean isCancelled() {
        return "cancelled".equals(status);
    }

    public boolean isExpired() {
        return "expired".equals(status);
    }

    public boolean isValid() {
        return "valid".equals(status);
    }

    /**
     * Changes only the local field; the server sees it only when the object is sent, as
     * cancelPurchase does.
     */
    public void setCancelled() {
        status = "cancelled";
    }

    public void setFeatureId(String purchaseFeatureId) {
        feature_id = purchaseFeatureId;
    }

}
